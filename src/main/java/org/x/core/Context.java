/*
 * Holds the app-wide session in one mutable object reachable through the static self field: login
 * state, user identity, server URL templates, cached settings and device details. The constructor
 * only records the Android context and app version, and initEnviroment must run next to create the
 * chat object, device id and display values that fillUser and other callers rely on. fillUser and
 * fillServerNode copy a login response into fields, and the URL helpers then build addresses from
 * those templates. Small values are persisted through RealmDB, while favorites, destinations and
 * push-token state are refreshed by asynchronous ServiceFactory calls whose callbacks write back
 * into this object.
 */
package org.x.core;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.bson.types.ObjectId;
import org.x.conf.Const;
import org.x.conf.Fields;
import org.x.db.AliyunNew;
import org.x.db.Chat;
import org.x.db.RealmDB;
import org.x.event.Notification;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketClient;
import org.x.socket.SocketUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Context {
    /**
     * Points to the most recently constructed instance; the constructor assigns it, and code here
     * such as fillUser and the push-token callback reads state through it.
     */
    public static Context self = null;
    public android.content.Context appContext = null;

    public String email = null;
    public String password = null;
    public long userId = 0;
    public String userName = null;
    public String city;
    public String country;

    public String ossEndPoint = null;

    public int userMsgCount = 0;

    public String privateImageDomain = null;
    public String pictureDomain = null;
    public String pictureThumb = null;
    public String pictureShot = null;
    public String imageDomain = null;
    public String faceDomain = null;
    public String domain = null;
    public String webDomain = null;
    public String localWebDomain = null;
    public String restDomain = null;
    public String fileDomain = null;
    /**
     * Starts empty and is replaced by the "key" value of fillUser's login response.
     */
    public String privateKey = "";

    public boolean auth = false;
    /**
     * Generated once when the instance is built and kept for its lifetime; logout does not
     * regenerate it.
     */
    public String cookieId = SocketUtil.newId();

    /**
     * Numeric form of the package version name, filled by the constructor; stays 1.0 when the
     * package lookup fails.
     */
    public float versionCode = 1.0f;
    public String versionName = null;

    /**
     * One player per instance, reused by playSound for every sound, so a new sound stops the one
     * still playing.
     */
    protected MediaPlayer mediaPlayer = new MediaPlayer();

    public int statusbarHeight = 0;

    public Resources appResources = null;

    //TCP
    public String serverIP = null;
    public int serverPort = 0;

    public BasicDBObject dashboard;

    //portlet
    public BasicDBObject portLet;

    //imei
    public String imei;
    public int credit;

    public BasicDBObject upgrade;
    public String onesignal;

    public BasicDBList shares;
    public BasicDBList phones;

    public long licence;

    public String mGTClientId;

    /**
     * Created lazily by fillUserSetting; updateDestinations works on this same list, so
     * fillUserSetting has to have run once before it.
     */
    public ArrayList<String> mDestinations;

    //Version
    public BasicDBObject dbVersion = null;

    public boolean isFromChina;

    //Chat info
    public Chat chat = null;

    //Third Login
    public String login3Site = null;
    public boolean isThirdLogin = false;

    //Login Info
    public Const.LoginStatus loginStatus = Const.LoginStatus.fail;

    public BasicDBObject login3User = null;

    /**
     * Filled by readFavorite, counted by incFavorite and emptied by clearFavorites.
     */
    public BasicDBList favorites = new BasicDBList();

    /**
     * Records the context and version only; initEnviroment must be called afterwards before chat,
     * resources or imei are used.
     */
    public Context(android.content.Context pContext) {
        self = this;
        appContext = pContext;
        versionCode = readtAppVersionName();
    }

    /**
     * Must run once after construction and before fillUser, which calls chat.init() on the object
     * created here.
     */
    public void initEnviroment() {
        chat = new Chat(this);
        localIP = SocketUtil.getLocalIP();
        localIPBytes = localIP.getBytes();
        localNameBytes = SocketUtil.getLocalName().getBytes();
        imei = RealmDB.byString(Fields.IMEI);
        // A device id is generated only when none was stored, then persisted, so the same id
        // survives restarts.
        if (StringUtils.isEmpty(imei)) {
            imei = ObjectId.get().toString();
            RealmDB.put(Fields.IMEI, imei);
        }

        appResources = appContext.getResources();
        // The status bar height is estimated as 25 dp rounded up: at density 3.0 it is 75 px, at
        // 2.625 it is 65.625 and becomes 66.
        statusbarHeight = (int) Math.ceil(25 * appResources.getDisplayMetrics().density);
    }

    //网络相关
    public String localIP = null;
    public byte[] localNameBytes = null;
    public byte[] localIPBytes = null;
    public Const.ConnectStatus connectStatus = Const.ConnectStatus.disconnect;

    /**
     * Stays true until a push-token upload succeeds, so updatePushToken can skip repeat uploads.
     */
    public boolean isItRefPushToken = true;

    /**
     * Zero means no sound: playSound ignores id 0, so playMsg is silent until setNewMsgSoundId is
     * called.
     */
    public int NewMsgSoundRawId = 0;

    /**
     * Packs the URL templates, user identity, region flag and device width and height into one
     * JSON document and returns it Base64-encoded, so it can be passed as a single string.
     */
    public String base64User() {
        BasicDBObject oUser = new BasicDBObject();
        oUser.append("domain", domain);
        oUser.append("faceDomain", faceDomain);
        oUser.append("imageDomain", imageDomain);
        oUser.append("pictureDomain", pictureDomain);
        oUser.append("pictureShot", pictureShot);
        oUser.append("pictureThumb", pictureThumb);
        oUser.append("privateImageDomain", privateImageDomain);

        oUser.append("userId", userId);
        oUser.append("userName", userName);

        oUser.append("isFromChina", isFromChina);

        int[] size = Util.getDeviceSize(appContext);
        oUser.append("w", size[0]);
        oUser.append("h", size[1]);

        String content = oUser.toString();

        // UTF-8 keeps non-ASCII user names intact; the fallback uses the platform default charset
        // only if the UTF-8 encoding call throws.
        try {
            content = SocketUtil.encodeBASE64(content.getBytes("UTF-8"));
        } catch (Exception e) {
            content = SocketUtil.encodeBASE64(content.getBytes());
        }

        return content;
    }

    /**
     * Resets the session in memory, tells listeners the unread count is now 0, closes the shared
     * socket client and deletes the stored "login" record; SocketClient.self must exist when this
     * runs.
     */
    public void logout() {
        loginStatus = Const.LoginStatus.fail;
        auth = false;
        userId = 0l;
        // The placeholder name assigned here is the same literal that isCustomer compares
        // versionName against.
        userName = "客人";
        userMsgCount = 0;
        email = "";
        password = "";
        login3Site = null;
        isThirdLogin = false;
        clearFavorites();
        // userMsgCount is zeroed above first so the broadcast carries 0.
        Notification.broadcast(Notification.Name.NewMsgCount, userMsgCount);
        SocketClient.self.close();
        RealmDB.delete("login");
    }

    /**
     * Applies a successful login response: credentials and role first, then the stored unread
     * count, server settings via fillServerNode, chat initialization and an asynchronous
     * destinations fetch.
     */
    public void fillUser(BasicDBObject result) {
        loginStatus = Const.LoginStatus.ok;
        auth = true;
        privateKey = result.getString("key");
        userId = result.getLong("id");
        userName = result.getString("name");
        versionName = result.getString("version");
        country = result.getString("country", "");
        city = result.getString("city", "");
        try {
            // The unread count is stored as a string keyed by user id, e.g. unreadMsgCount_42; a
            // missing or non-numeric value makes parseInt throw, and the count then keeps its
            // previous value.
            userMsgCount = Integer.parseInt(RealmDB.byString("unreadMsgCount_" + self.userId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        dbVersion = (BasicDBObject) result.get("db");

        // fillServerNode reads country, city and version again from the same object without the
        // empty-string defaults used above, so its values are the ones kept.
        fillServerNode(result);
        chat.init();
        // The response is applied only when its body has a true "xeach" flag; failures are ignored
        // and leave destinations as they were.
        ServiceFactory.readUserSetting("destinations").enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                if (response.body() != null && response.body().getBoolean("xeach", false)) {
                    fillUserSetting(response.body());
                }
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable throwable) {
            }
        });
    }

    /**
     * Copies server-supplied URL templates and settings into fields. Dashboard and portlet are
     * also cached locally as strings; serverIP and serverPort, upgrade, shares and phones are
     * replaced only when their key is present, so earlier values survive a response that omits
     * them.
     */
    public void fillServerNode(BasicDBObject o) {
        domain = o.getString("domain");
        webDomain = o.getString("webDomain");
        localWebDomain = o.getString("localWebDomain");
        restDomain = o.getString("restDomain");
        fileDomain = o.getString("fileDomain");
        faceDomain = o.getString("faceDomain");
        imageDomain = o.getString("imageDomain");
        privateImageDomain = o.getString("privateImageDomain");

        pictureDomain = o.getString("pictureDomain");
        pictureShot = o.getString("pictureShot");
        pictureThumb = o.getString("pictureThumb");

        dashboard = (BasicDBObject) o.get("dashboard");
        if (dashboard != null) {
            writeLocalDashboard(dashboard.toString());
        }
        portLet = (BasicDBObject) o.get("portlet");
        if (portLet != null) {
            writeLocalPortlet(portLet.toString());
        }
        if (o.containsField("serverIP")) {
            serverIP = o.getString("serverIP");
            serverPort = o.getInt("serverPort");
        }


        if (o.containsField("upgrade")) {
            upgrade = (BasicDBObject) o.get("upgrade");
        }

        country = o.getString("country");
        city = o.getString("city");

        versionName = o.getString("version");
        ossEndPoint = o.getString("ossEndPoint");

        isFromChina = o.getBoolean("isFromChina");

        onesignal = o.getString("onesignal");

        if (o.containsField("shares")) {
            shares = (BasicDBList) o.get("shares");
        }
        if (o.containsField("phones")) {
            phones = (BasicDBList) o.get("phones");
        }
        // licence and credit fall back to 0 when absent.
        licence = o.getLong("licence", 0);
        credit = o.getInt("credit", 0);
    }


    /**
     * Replaces the destination list with the response's "destinations" array; BasicDBList extends
     * ArrayList, so a parsed array passes the cast.
     */
    public void fillUserSetting(BasicDBObject o) {
        if (mDestinations == null) {
            mDestinations = new ArrayList<String>();
        }
        mDestinations.clear();
        mDestinations.addAll((ArrayList<String>) o.get("destinations"));
    }
    /**
     * Replaces the contents of the list fillUserSetting created, keeping the same list object.
     */
    public void updateDestinations(ArrayList<String> value) {
        mDestinations.clear();
        mDestinations.addAll(value);
    }
    /**
     * Increments "count" on the first favorite whose id matches, editing that object in place;
     * items without an id count as id 0, and nothing changes when no item matches.
     */
    public void incFavorite(int id) {
        for (int i = 0; i < favorites.size(); i++) {
            BasicDBObject item = (BasicDBObject) favorites.get(i);
            if (item.getInt("id", 0) == id) {
                item.append("count", item.getInt("count") + 1);
                break;
            }
        }
    }
    /**
     * An empty country gives the bare name; the one country literal checked here shows the city
     * instead, e.g. userName@city, and any other country gives userName@country, e.g.
     * userName@France.
     */
    public String userTitle() {
        if (TextUtils.isEmpty(country)) {
            return userName;
        } else if (country.equals("中国")) {
            return userName + "@" + city;
        } else {
            return userName + "@" + country;
        }
    }

    /**
     * Reads from the "db" object set by fillUser, so it needs a login response first.
     */
    public int dbVersion() {
        return dbVersion.getInt("version");
    }

    /**
     * Appends the id and a .jpg suffix to the template, e.g. template F/ and id 42 give F/42.jpg.
     */
    public String faceUrl(long userId) {
        return faceDomain + userId + ".jpg";
    }

    /**
     * Templates carry a KEY placeholder and every occurrence is replaced by the picture name, e.g.
     * P/KEY.png with abc gives P/abc.png.
     */
    public String pictureUrl(String picture) {
        return pictureDomain.replaceAll("KEY", picture);
    }

    /**
     * Uses a fixed icon host, independent of the server templates.
     */
    public String iconUrl(String href) {
        return "http://i.appcdn.example/" + href;
    }

    public String pictureShotUrl(String image) {
        return pictureShot.replaceAll("KEY", image);
    }

    public String pictureThumbUrl(String image) {
        return pictureThumb.replaceAll("KEY", image);
    }

    public String appIcon(String folderName, String iconName) {
        return "http://i.appcdn.example/app/icons/" + folderName + "/" + iconName + ".png";
    }

    /**
     * Same path scheme as appIcon but on a fixed local host and port.
     */
    public String localAppIcon(String folderName, String iconName) {
        return "http://localhost:20136/app/icons/" + folderName + "/" + iconName + ".png";
    }


    public String imageUrl(String image) {
        return imageDomain.replaceAll("KEY", image);
    }

    public String privateImageUrl(String image) {
        return privateImageDomain.replaceAll("KEY", image);
    }

    public String url(String href) {
        return "http://" + domain + "/" + href;
    }

    public void writeAccessKey(String msgId, String accessKey) {
        RealmDB.put(msgId + "-access", accessKey);
    }

    /**
     * Checks the local cache first; on a miss it asks the server through a call that returns its
     * result directly, then caches the key. A null server result returns null and caches nothing,
     * so the next call asks again.
     */
    public String readAccessKey(String msgId) {
        String key = RealmDB.byString(msgId + "-access");
        if (StringUtils.isEmpty(key)) {
            BasicDBObject oResult = ServiceFactory.readAccessKey(msgId);
            if (oResult == null) {
                key = null;
            } else {
                key = oResult.getString("accessKey");
                RealmDB.put(msgId + "-access", key);
            }
        }
        return key;
    }

    public void writeLocalDashboard(Object value) {
        RealmDB.put("dashboard", value.toString());
    }

    public String readLocalDashboard() {
        return RealmDB.byString("dashboard");
    }

    public void writeLocalPortlet(Object value) {
        RealmDB.put("portlet", value.toString());
    }

    public String readLocalPortlet() {
        return RealmDB.byString("portlet");
    }

    /**
     * True until anything is stored under this key; the stored text is not parsed, so any
     * non-empty value disables the tip.
     */
    public boolean enableGuideOfferTip() {
        String content = RealmDB.byString("ShowGuideOfferTip");
        return StringUtils.isEmpty(content);
    }

    public void disableGuideOfferTip() {
        RealmDB.put("ShowGuideOfferTip", "false");
    }

    /**
     * Stops any sound in progress, resets the player to idle so a new data source may be set, then
     * loads the raw resource by id and plays it; id 0 does nothing and any exception is printed
     * and swallowed.
     */
    public void playSound(int soundRawId) {
        try {
            if (soundRawId != 0) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(appContext, Uri.parse("android.resource://org.x.mobile/" + soundRawId));
                // prepare() is synchronous, so the sound is fully loaded on the calling thread
                // before start().
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer pMp) {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playMsg() {
        playSound(NewMsgSoundRawId);
    }

    /**
     * Each call hands this instance to AliyunNew.init and returns its result.
     */
    public AliyunNew aliyun() {
        return AliyunNew.init(this);
    }

    /**
     * Failures to start, such as no matching activity, are printed and swallowed. Starting from a
     * context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK on the intent.
     */
    public void startActivity(Intent intent) {
        try {
            appContext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Converts dp to px and truncates: 10 dp at density 2.625 gives 26.25, returned as 26.
     */
    public int toPx(int dp) {
        Resources resources = appContext.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    //version
    public float readtAppVersionName() {
        // Parses the package version name as a float, e.g. 1.5 gives 1.5f; if the package lookup
        // fails the default 1.0 is returned.
        float value = 1.0f;
        PackageManager mPackageManager = appContext.getPackageManager();
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(appContext.getPackageName(), 0);
            value = Float.valueOf(mPackageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setNewMsgSoundId(int soundRawId) {
        NewMsgSoundRawId = soundRawId;
    }

    /**
     * Role checks compare versionName, set from the login response, against fixed literals; an
     * empty versionName counts as customer and as none of the other roles.
     */
    public boolean isCustomer() {
        return TextUtils.isEmpty(versionName) ? true : "客人".equals(versionName);
    }

    public boolean isCustomerService() {
        return TextUtils.isEmpty(versionName) ? false : "客服".equals(versionName);
    }

    public boolean isEmployee() {
        return TextUtils.isEmpty(versionName) ? false : "员工".equals(versionName);
    }

    public boolean isProvider() {
        return TextUtils.isEmpty(versionName) ? false : "商家".equals(versionName);
    }

    /**
     * Uploads the push client id only for a signed-in user whose token still needs refreshing; a
     * success with a true "xeach" flag clears the flag, while any failure leaves it set so a later
     * call retries.
     */
    public void updatePushToken() {
        if (userId != 0 && isItRefPushToken && !TextUtils.isEmpty(mGTClientId)) {
            ServiceFactory.updatePushToken(mGTClientId).enqueue(new Callback<BasicDBObject>() {
                @Override
                public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                    if (response.isSuccessful()) {
                        BasicDBObject result = response.body();
                        if (result != null && result.getBoolean("xeach", false)) {
                            self.isItRefPushToken = false;
                        }
                    }
                }
                @Override
                public void onFailure(Call<BasicDBObject> call, Throwable throwable) {
                }
            });
        }
    }

    /**
     * Fetches favorites asynchronously and appends the returned items to the current list;
     * clearFavorites, called by logout, is what empties it.
     */
    public void readFavorite() {
        if (favorites == null) {
            favorites = new BasicDBList();
        }
        ServiceFactory.readFavorites().enqueue(new Callback<BasicDBObject>() {
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                if (response.isSuccessful()) {
                    BasicDBObject oResult = response.body();
                    if (oResult != null && oResult.getBoolean("xeach", false)) {
                        BasicDBList items = (BasicDBList) oResult.get("items");
                        favorites.addAll(items);
                    }
                }
            }

            public void onFailure(Call<BasicDBObject> call, Throwable t) {
            }
        });
    }

    public void clearFavorites() {
        if (favorites != null) {
            favorites.clear();
        }
    }
}
