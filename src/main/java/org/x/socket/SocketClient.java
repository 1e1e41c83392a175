/*
 * Keeps one shared Netty TCP client for the app's server and turns app actions into request
 * messages. init builds the singleton, its NIO event loop and bootstrap, and must run before
 * anything else, since every method reads the self, ctx, bootstrap or channel it sets. connect and
 * reconnect pick an address and port, open the channel through doConnect, record the outcome in
 * the shared Context and announce it through Notification. Request builders put an "action" field
 * into a BasicDBObject and pass it to send or sendLogin, which write a keyed SocketMsg on a new
 * thread. Picture and voice files are encrypted and uploaded first, and only the upload results
 * are sent.
 */
package org.x.socket;

import android.text.TextUtils;
import android.util.Log;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.bson.BSONObject;
import org.x.conf.Const;
import org.x.conf.Const.ConnectStatus;
import org.x.conf.Const.ContentType;
import org.x.conf.Const.LoginStatus;
import org.x.core.Context;
import org.x.db.RealmDB;
import org.x.event.Notification;
import org.x.event.Notification.Name;

public class SocketClient {

	public static final int IDLE_SECONDS = 180;
	
	/**
	 * Singleton set by init; stays null until init has run.
	 */
	public static SocketClient self;
	public Context ctx;
	protected Bootstrap bootstrap = null;
	/**
	 * Set by doConnect on success and cleared by connect before each attempt; isActive checks both
	 * the reference and the live state.
	 */
	public Channel channel = null;
	protected EventLoopGroup workerGroup = null;
	
	/**
	 * Only used by getTimestamp.
	 */
	public static TimeZone GMTZone = TimeZone.getTimeZone("GMT");
	
	/**
	 * When false, reconnect makes no attempt and only resets the counter; changed through
	 * setAllowReconnect.
	 */
	private boolean mAllowReConnect = true;

	/**
	 * Counts reconnect attempts since the last success; doConnect and close reset it to 0, and
	 * reconnect resets it after the third attempt.
	 */
	public int mReConnectCounter = 0;

	public boolean mAppPauseIsKeepConnect = false;

	public static void init() {
		try {
			self = new SocketClient();
			self.ctx = Context.self;
			
			// One worker group serves every connection this bootstrap opens, including reconnects.
			self.workerGroup = new NioEventLoopGroup();
			
			self.bootstrap = new Bootstrap().channel(NioSocketChannel.class).group(self.workerGroup);
			self.bootstrap.option(ChannelOption.TCP_NODELAY, true);
			// Bounds how long doConnect blocks in awaitUninterruptibly: a host that never answers
			// fails after 13 seconds.
			self.bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 13000);
			
			//for pipeline
			self.bootstrap.handler(new SocketInitializer(self));
		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * connect uses this new port only when the stored IP differs from the current one, or when the
	 * stored port is empty or shorter than four characters. close only marks the status
	 * disconnected when a channel exists, so with no channel and a connected status, connect
	 * returns true without reconnecting.
	 */
	public boolean changePort(int newPort){
		Context.self.serverPort = newPort;
		close();
		return connect();
	}
	
	/**
	 * Blocks the calling thread until the connect future completes. On success it stores the
	 * channel, resets the retry counter and posts "connected". On failure or exception it marks
	 * the status disconnected, posts "connectFail" and returns false.
	 */
	private boolean doConnect(String ip,int port,String showPrompt){
		
		boolean result = false;
		
		if (!Const.DebugMode){
			// showPrompt fills the %1s slot of the progress text: connect passes one verb,
			// reconnect another. DebugMode suppresses this notification.
			Notification.socketChange(Name.Connect, "connecting", new BasicDBObject().append("message", String.format("正在%1s服务器",showPrompt)));
		}
		
		try {

			ChannelFuture future = bootstrap.connect(ip, port).awaitUninterruptibly();
			if (!future.isSuccess()) {
				ctx.connectStatus = ConnectStatus.disconnect;
                Notification.socketChange(Name.Connect, "connectFail", new BasicDBObject().append("message","连接服务器失败"));
            } else {
				ctx.connectStatus = ConnectStatus.connected;
                channel = future.channel();
				mReConnectCounter=0;
                Notification.socketChange(Name.Connect, "connected", new BasicDBObject().append("message","连接服务器成功"));
            }

            result = future.isSuccess();
		}catch (Exception e){
			Log.i("Exception", "connect: "+e.toString());
			ctx.connectStatus = ConnectStatus.disconnect;
			Notification.socketChange(Name.Connect, "connectFail", new BasicDBObject().append("message","连接服务器失败"));
		}

		return result;
	}

	/**
	 * Acts only when a user id is set. Otherwise, when reconnecting is disabled, or after three
	 * attempts, it returns false without connecting.
	 */
	public boolean reconnect(){
		boolean result = false;

        if(ctx.userId!=0){
            if(!mAllowReConnect){
				mReConnectCounter=0;
			}
			else if(mReConnectCounter>=3){
				mReConnectCounter=0;
			}else {
				try {
						// Connected and connecting both count as success here, so a reconnect
						// during an attempt in progress starts no second attempt.
						if (ctx.connectStatus != ConnectStatus.disconnect) {
							result = true;
						}else{
							// Reconnects to the last address connect persisted after a successful
							// connection, not to the configured Context values.
							String ip = RealmDB.byString("serverIP");
							String strPort = RealmDB.byString("serverPort");
							// An empty stored port becomes 0. A non-numeric value throws, which
							// the empty catch turns into a false result.
							strPort = TextUtils.isEmpty(strPort)?"0":strPort;
							int port = Integer.parseInt(strPort);

							// Marked connecting before the blocking call so a concurrent connect
							// returns at once instead of dialing too.
							ctx.connectStatus = ConnectStatus.connecting;
							mReConnectCounter++;
							result = doConnect(ip, port,"自动重连");
						}
				} catch (Exception e) {
				}
			}
        }
		return result;
	}
	/**
	 * Synchronized, so only one caller at a time runs this check-and-set of connectStatus. It
	 * returns true at once if connected and false at once if another attempt is in progress.
	 */
	public synchronized boolean connect() {
		boolean result = false;

		//如果当前已是连接状态--直接返回
		if(ctx.connectStatus==ConnectStatus.connected){
			result = true;
		}
		//正处在连接尝试中，则忽略
		else if (ctx.connectStatus!=ConnectStatus.connecting){

			Context ctx = Context.self;
			// DebugMode always targets the fixed debug server instead of the configured IP.
			String lastSocketIP = RealmDB.byString("serverIP"),currentIP = Const.DebugMode?Const.DebugSocketServer:ctx.serverIP,
					lastSocketPort =RealmDB.byString("serverPort");
			int port = ctx.serverPort;

			// Example: stored IP "a" and current IP "b" use the configured port. The same IP with
			// stored port "8080" reuses 8080. A stored port "80" is shorter than four characters,
			// so the configured port is used.
			if(StringUtils.isEmpty(lastSocketIP)==false && lastSocketIP.equals(currentIP) == false){
				//如果当前地址和上次不一致，则使用配置的端口
				port = ctx.serverPort;
			}else if(StringUtils.isEmpty(lastSocketPort)==false && lastSocketPort.length() >=4 ){
				//如果记录的旧端口是有效的，则使用旧端口
				port = Integer.parseInt(lastSocketPort);
			}else{
				port = ctx.serverPort;
			}

			// Every new connection starts a fresh session: login fails until the server confirms
			// again. With auth false and no private key, send falls back to the public key.
			ctx.connectStatus = ConnectStatus.connecting;
			ctx.loginStatus = LoginStatus.fail;
			ctx.privateKey = null;
			ctx.auth = false;

			channel = null;

			result = doConnect(currentIP,port,"连接");

			// Only an endpoint that actually connected is persisted; reconnect reads these two
			// values.
			if(result){
				RealmDB.put("serverIP",currentIP);
				RealmDB.put("serverPort",String.valueOf(port));
			}
		}

		return result;
	}

	/**
	 * Marks the status disconnected before closing so reconnect will dial again. It then waits for
	 * the close to finish. The channel reference is kept, so isActive depends on the channel's own
	 * state.
	 */
	public void close() {
		mReConnectCounter=0;
		if(channel != null){
			ctx.connectStatus = ConnectStatus.disconnect;
			channel.close().syncUninterruptibly();
		}
	}
	
	public boolean isActive() {
		return channel != null && channel.isActive();
	}


	/**
	 * If the channel is not active, the message is dropped and only a reconnect is attempted;
	 * nothing is queued for later.
	 */
	public void sendLogin(final BasicDBObject oMsg) {

		if(!isActive()){
			reconnect();
		}
		else
		{
			new Thread(new Runnable() {
				@Override
				public void run() {

					SocketMsg msg = new SocketMsg();

					// These fields are appended to the caller's object itself. Every login builder
					// passes a fresh object, so no shared state is changed.
					oMsg.append("versionName", Context.self.versionName);
					oMsg.append("VersionNo", Context.self.versionCode);

					// Login requests always use the public key, because the session key exists
					// only after login.
					msg.write(Const.publicKey, oMsg);

					// The action is attached as the message tag. Only login messages get one.
					msg.tag = oMsg.getString("action");

					channel.writeAndFlush(msg);
				}
			}).start();

		}
	}

	public void send(final BasicDBObject oMsg) {
			
			// As in sendLogin, an inactive channel triggers a reconnect and the message is lost.
			if(!isActive()){
				reconnect();
			}
			else{

				new Thread(new Runnable() {

					@Override
					public void run() {

						SocketMsg msg = new SocketMsg();

						oMsg.append("versionName", Context.self.versionName);
						oMsg.append("VersionNo", Context.self.versionCode);

						String action = oMsg.getString("action", "");
						// "register" and every action starting with "login" (such as "login3") use
						// the public key. Other actions use the private key once auth is true, and
						// the public key before that.
						if(action.equalsIgnoreCase("register") || action.startsWith("login")){
							msg.write(Const.publicKey, oMsg);
						}
						else{
							// auth and privateKey are read when the thread runs, not when send is
							// called, so a login finishing in between changes the key.
							msg.write(Context.self.auth ? Context.self.privateKey : Const.publicKey, oMsg);
						}
						channel.writeAndFlush(msg);
					}
				}).start();
			}
	}

	/**
	 * Sends the bytes as given, with no version fields and no key.
	 */
	public void send(final byte[] pData) {

		if(!isActive()){
			reconnect();
		}
		else{

			new Thread(new Runnable() {
				@Override
				public void run() {

					SocketMsg msg = new SocketMsg();
					msg.write(pData);
					channel.writeAndFlush(msg);
				}
			}).start();

		}
	}

	/**
	 * Runs on the caller's thread and returns null when there is no active channel, so callers
	 * must check for null. Otherwise it returns the write future. The "live" message is keyed like
	 * an ordinary send.
	 */
	public io.netty.channel.ChannelFuture heartbeat(){
		io.netty.channel.ChannelFuture f = null;
		if (!isActive()) {
		}
		else {

			SocketMsg msg = new SocketMsg();
			BasicDBObject oMsg = new BasicDBObject().append("action", "live");
			msg.write(Context.self.auth ? Context.self.privateKey : Const.publicKey, oMsg);
			f = channel.writeAndFlush(msg);

		}

		return f;
	}



	public void register(String userName,String email,String password,int sex,byte[] face) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "register");
		oMsg.append("userName", userName);
		oMsg.append("email", email);
		oMsg.append("password", password);
		oMsg.append("sex", sex);
		// The raw face bytes are sent as BASE64 text in the JSON-style message.
		oMsg.append("face", SocketUtil.encodeBASE64(face));
		
		send(oMsg);
	}
	
	public void register(BasicDBObject oReq) {
		BasicDBObject oMsg = new BasicDBObject();
		oMsg.append("action", "register");
		// Entries from oReq are copied after the action. An "action" key in oReq would replace it;
		// the same holds for every builder that uses putAll.
		oMsg.putAll((BSONObject) oReq);
		send(oMsg);
	}
	
	public void login(String email, String password) {

		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "login");
		// The email is sent under the key "user", the same key loginBackground uses.
		oMsg.append("user", email);
		oMsg.append("password", password);
		oMsg.append("cookieId", Context.self.cookieId);
		
		sendLogin(oMsg);
	}
	
	public void login(BasicDBObject oReq) {

		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "login");
		oMsg.append("cookieId", Context.self.cookieId);
		// cookieId is set first, so a cookieId in oReq takes precedence.
		oMsg.putAll((BSONObject) oReq);
		
		sendLogin(oMsg);
	}
	
	public void login3(String site, String code) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		// Third-party login: site names the provider and code is its credential.
		oMsg.append("action", "login3");
		oMsg.append("site", site);
		oMsg.append("code", code);
		oMsg.append("cookieId", Context.self.cookieId);
		
		sendLogin(oMsg);
	}
	
	public void login3(BasicDBObject oReq) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "login3");
		oMsg.append("cookieId", Context.self.cookieId);
		oMsg.putAll((BSONObject) oReq);
		
		sendLogin(oMsg);
	}
	
	public void byeDialogue(BasicDBObject oReq){
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "byeDialogue");
		oMsg.putAll((BSONObject) oReq);
		
		send(oMsg);
	}
	
	public void addFriendDialogue(BasicDBObject oReq){
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "addFriendDialogue");
		oMsg.putAll((BSONObject) oReq);
		
		send(oMsg);
	}
	
	public void enter(String type,int catalog,String id,String topicId,String topicParam, boolean readMessages, boolean readContact, long timestamp) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "enter");
		oMsg.append("code", "connect");
		oMsg.append("type", type);
		oMsg.append("catalog", catalog);
		oMsg.append("id", id);
		oMsg.append("topicId", topicId);
		oMsg.append("topicParam", topicParam);
		oMsg.append("cookieId", Context.self.cookieId);
		oMsg.append("readMessages", readMessages);
		oMsg.append("readContact", readContact);
		oMsg.append("timestamp", timestamp);
		
		send(oMsg);
	}
	
	public void enter(String msgId, boolean readMessages, boolean readContact, long timestamp) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "enter");
		oMsg.append("msgId", msgId);
		oMsg.append("cookieId", Context.self.cookieId);
		oMsg.append("readMessages", readMessages);
		oMsg.append("readContact", readContact);
		oMsg.append("timestamp", timestamp);
		
		send(oMsg);
	}
	
	public void enter(BasicDBObject oReq) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "enter");
		oMsg.putAll((BSONObject) oReq);
		
		send(oMsg);
	}
	
	/**
	 * A scope of 0 is the default for plain messages.
	 */
	public void say (String msgId,String content,long sendtime) {say(msgId,0L,content,sendtime);}
	public void say (String msgId,long scope,String content,long sendtime) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "say");
		oMsg.append("scope", scope);
		oMsg.append("msgId", msgId);
		oMsg.append("content", content);
		oMsg.append("sendtime", sendtime);
		
		send(oMsg);
	}
	
	public void say (BasicDBObject oReq) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "say");
		//优先使用sendtime，没有时使用timestamp
		oMsg.append("sendtime", oReq.containsField("sendtime") ? oReq.getLong("sendtime") : oReq.getLong("timestamp"));
		oMsg.putAll((BSONObject) oReq);
		
		send(oMsg);
	}

	public void sendLocation(BasicDBObject location,long sendtime){
		// No copy is made: the caller's location object is changed and sent.
		BasicDBObject oMsg = location;
		oMsg.append("action","map");
		oMsg.append("sendtime", sendtime);

		send(oMsg);
	}

	
	public void sendAuthCode (String deviceId,String countryName,String countryCode, String mobile) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "sendAuthCode");
		oMsg.append("deviceId", deviceId);
		oMsg.append("countryName", countryName);
		oMsg.append("countryCode", countryCode);
		oMsg.append("mobile", mobile);
		
		send(oMsg);
	}
	
	public void sendAuthCode(BasicDBObject oReq) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "sendAuthCode");
		oMsg.putAll((BSONObject) oReq);
		
		send(oMsg);
	}
	
	public void checkAuthCode (String deviceId,String countryCode, String mobile,String code) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "checkAuthCode");
		oMsg.append("deviceId", deviceId);
		oMsg.append("countryCode", countryCode);
		oMsg.append("mobile", mobile);
		oMsg.append("code", code);
		
		send(oMsg);
	}
	
	public void checkAuthCode (BasicDBObject oReq) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "checkAuthCode");
		oMsg.putAll((BSONObject) oReq);
		
		send(oMsg);
	}
	
	public void readDialogues (long timestamp) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "readDialogues");
		oMsg.append("timestamp", timestamp);
		
		send(oMsg);
	}
	
	public void readDialogues (BasicDBObject o) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "readDialogues");
		oMsg.putAll((BSONObject) o);
		
		send(oMsg);
	}
	
	public void readInforms (long timestamp) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "readInforms");
		oMsg.append("timestamp", timestamp);
		
		send(oMsg);
	}
	
	public void readInforms (BasicDBObject o) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "readInforms");
		oMsg.putAll((BSONObject) o);
		
		send(oMsg);
	}
	
	public void readCalls (long timestamp) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "readCalls");
		oMsg.append("timestamp", timestamp);
		
		send(oMsg);
	}
	
	public void readCalls (BasicDBObject o) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "readCalls");
		oMsg.putAll((BSONObject) o);
		
		send(oMsg);
	}
	
	public void iRead(String type,String id){
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "iRead");
		oMsg.append("type", type);
		oMsg.append("id", id);
		
		send(oMsg);
	}
	
	public void iRead(BasicDBObject o){
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "iRead");
		oMsg.putAll((BSONObject) o);
		
		send(oMsg);
	}
	
	public void call(long userId,String userName,String type,int catalog,String shortId,String topicId,String topicParam) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "call");
		oMsg.append("userId", userId);
		oMsg.append("userName", userName);
		oMsg.append("type", type);
		oMsg.append("catalog", catalog);
		oMsg.append("id", shortId);
		oMsg.append("topicId", topicId);
		oMsg.append("topicParam", topicParam);

		send(oMsg);
	}
	
	public void addChatUserTag(String msgId,long userId,String userTag, int position) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "addChatUserTag");
		oMsg.append("msgId", msgId);
		oMsg.append("userId", userId);
		oMsg.append("userTag", userTag);
		oMsg.append("position", position);
		send(oMsg);
	}
	
	public void addChatUserTag(BasicDBObject o) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "addChatUserTag");
		oMsg.putAll((BSONObject) o);
		
		send(oMsg);
	}
	
	public void addContact(long userId,String userName,String group,String tag) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "addContact");
		oMsg.append("userId",userId);
		oMsg.append("userName",userName);
		oMsg.append("tag", tag);
		oMsg.append("group", group);
		
		send(oMsg);
	}
	
	public void addContact(BasicDBObject o) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "addContact");
		oMsg.putAll((BSONObject) o);
		
		send(oMsg);
	}
	
	public void join(String msgId,long[] users) {
		
		BasicDBObject oMsg = new BasicDBObject();
		
		oMsg.append("action", "join");
		oMsg.append("msgId", msgId);
		BasicDBList oUsers = new BasicDBList();
		oMsg.append("users", oUsers);
		
			// Each id becomes {findMode:"userId", findValue:id}; for users {7, 9} the list holds
			// two such entries.
			for(int i=0; i<users.length; i++){
				BasicDBObject oUser = new BasicDBObject();
				oUser.append("findMode", "userId");
				oUser.append("findValue", users[i]);
				oUsers.add(oUser);
			}
		
		send(oMsg);
	}
	
	
	/**
	 * Epoch milliseconds do not depend on a zone, so setting GMT does not change the result: it
	 * equals the current instant.
	 */
	public  long getTimestamp(){
		Calendar calendar = new GregorianCalendar();
        Date trialTime = new Date();
        calendar.setTime(trialTime);
        calendar.setTimeZone(GMTZone);
        
        return calendar.getTimeInMillis();
        
	}
	
	public void sendPicture(BasicDBObject oReq) {

		long sendtime = oReq.containsField("sendtime") ? oReq.getLong("sendtime") : oReq.getLong("timestamp");

		// content must be a BasicDBList of local file paths, which the other overload reads from
		// disk.
		sendPicture(oReq.getString("msgId"), oReq.getLong("scope"), sendtime, (BasicDBList) oReq.get("content"));
	}
	
		public void sendPicture(String msgId,long scope,long sendtime,BasicDBList files) {

			//取本地存储的密钥
			String ak = Context.self.readAccessKey(msgId);

			// Without a stored access key for this conversation, nothing is uploaded or sent.
			if(!StringUtils.isEmpty(ak)) {

				BasicDBList content = new BasicDBList();
				String name;
				byte[] bytes;

				// Each file is read, encrypted with the conversation key and uploaded as a private
				// image under its short name. Files that fail encryption or upload are skipped, so
				// the message can carry fewer entries than requested.
				for (int i = 0; i < files.size(); i++) {

					name = files.get(i).toString();
					bytes = SocketUtil.readBytes(name);

					try {
						bytes = SocketUtil.encryptCloud(ak, bytes);
					} catch (Exception e) {
						continue;
					}

					BasicDBObject oFile = Context.self.aliyun().uploadEntry(ContentType.privateimage, SocketUtil.shortFileName(name), bytes);

					if (oFile != null) {
						// The "xeach" entry of the upload result is removed before the result goes
						// into the message.
						oFile.remove("xeach");
						content.add(oFile);
					}
				}

				// The message is sent only if at least one upload succeeded.
				if (content.size() != 0) {
					BasicDBObject oMsg = new BasicDBObject();

					oMsg.append("action", "picture");
					oMsg.append("scope", scope);
					oMsg.append("msgId", msgId);
					oMsg.append("content", content);
					oMsg.append("sendtime", sendtime);

					send(oMsg);
				}
			}
		}
	
		public void sendVoice(BasicDBObject oReq) {

			long sendtime = oReq.containsField("sendtime") ? oReq.getLong("sendtime") : oReq.getLong("timestamp");
			
			// content here is a single local file path, not a list.
			sendVoice(oReq.getString("msgId"), oReq.getLong("scope"), sendtime,oReq.getLong("duration"), oReq.getString("content"));
		}

		/**
		 * The path is used both to read the file and as the upload name, unlike pictures, which
		 * upload under the short name. A read or encryption failure ends the call and sends
		 * nothing.
		 */
		public void sendVoice(String msgId,long scope,long sendtime,long duration,String name) {
			
			//取本地存储的密钥
			String ak = Context.self.readAccessKey(msgId);

			if(!StringUtils.isEmpty(ak)) {

				BasicDBObject oMsg = new BasicDBObject();

				oMsg.append("action", "voice");
				oMsg.append("scope", scope);
				oMsg.append("msgId", msgId);
				oMsg.append("duration", duration);

				byte[] bytes;
				try {
					bytes = SocketUtil.readBytes(name);
					bytes = SocketUtil.encryptCloud(ak, bytes);
				} catch (Exception e) {
					return;
				}

				BasicDBObject oFile = Context.self.aliyun().uploadEntry(ContentType.privatevoice, name, bytes);

				if (oFile != null) {
					// The message carries only the duration and the "oss" and "name" fields of the
					// upload result.
					BasicDBObject oUrl = new BasicDBObject();

					oUrl.append("duration", duration);
					oUrl.append("oss", oFile.getString("oss"));
					oUrl.append("name", oFile.getString("name"));

					oMsg.append("content", oUrl);
					oMsg.append("sendtime", sendtime);

					send(oMsg);
				}
			}
		}
	
	/**
	 * Splits a query string into pairs and keeps only those with exactly two parts. Example:
	 * "a=1&b&c=2=3&d=" gives {a:"1"}. "b" has one part, "c=2=3" has three, and split drops the
	 * empty value of "d=", leaving one part.
	 */
	protected BasicDBObject getParams(String url) {

		BasicDBObject map = new BasicDBObject();

		String[] values = url.split("\\&");
		String[] param;

		for (int i = 0; i < values.length; i++) {

			param = values[i].split("\\=");

			if(param.length==2){
				map.append(param[0], param[1]);
			}
		}

		return map;
	}

	/**
	 * Replays the stored login, then blocks for up to 30 seconds, polling loginStatus every 100
	 * ms, and returns true as soon as it is ok. If the channel is inactive, sendLogin only
	 * reconnects, so the poll can run out and return false.
	 */
	public boolean loginBackground() {

		if(Context.self.login3User != null) {

			BasicDBObject oReq = new BasicDBObject();
			// A saved third-party user is replayed through login3 together with its site.
			oReq.append("site",Context.self.login3Site);
			oReq.putAll((BSONObject) Context.self.login3User);
			login3(oReq);
		}else{

			// Otherwise the stored "login" JSON must hold email and password; these become the
			// user and password fields.
			String content = RealmDB.byString("login");
			BasicDBObject item = (BasicDBObject) JSON.parse(content);

			BasicDBObject oReq = new BasicDBObject();
			oReq.append("user", item.getString("email"));
			oReq.append("password", item.getString("password"));
			login(oReq);
		}

		long timestamps = System.currentTimeMillis();
		boolean result = false;
		while (System.currentTimeMillis()-timestamps <= 30*1000 && !result){

			try {
				// An interrupt is ignored and polling goes on until the deadline or a successful
				// login.
				Thread.sleep(100);
			} catch (InterruptedException e) {

			}

			if(Context.self.loginStatus == LoginStatus.ok){
				result = true;
			}
			else{
				result = false;
			}
		}

		return result;
	}

	public static void main(String[] args) {}

	/**
	 * Passing false makes later reconnect calls return false without dialing; connect is not
	 * affected.
	 */
	public void setAllowReconnect(boolean allow){
		mAllowReConnect = allow;
	}

}
