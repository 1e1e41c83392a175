/*
 * Sets up each client socket channel: an idle timer, 4-byte length framing in both directions, an
 * Encoder that serializes SocketMsg and a Handler that parses incoming frames. JSON payloads are
 * decrypted with the key keyFor picks and published through Notification, while idle, disconnect
 * and exception events become heartbeats or notifications.
 */
package org.x.socket;

import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import org.x.conf.Const;
import org.x.core.Context;
import org.x.event.Notification;
import org.x.event.Notification.Name;

/*
 * Frames are length-prefixed (int). Out: type byte, id, tag, to (short-prefixed UTF-8), payload.
 * In: type byte, compress byte, id, tag, device int, payload. Json payloads are easyEncrypt'ed.
 */
public class SocketInitializer extends ChannelInitializer<SocketChannel> {

	protected SocketClient client;

	public SocketInitializer(SocketClient client) {
		this.client = client;
	}

	@Override
	protected void initChannel(SocketChannel ch) {
		// Order matters. Inbound frames pass the decoder, which reads a 4-byte length at offset 0
		// and strips it, before reaching Handler, so Handler gets one whole body. Outbound bytes
		// from Encoder flow back through LengthFieldPrepender, which adds the length.
		ch.pipeline().addLast(
				new IdleStateHandler(0, 0, SocketClient.IDLE_SECONDS),
				new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
				new LengthFieldPrepender(4),
				new Encoder(),
				new Handler());
	}

	// login and register travel under the public key, the rest under the private key once authenticated
	public static String keyFor(String action, boolean auth, String privateKey) {
		// Example: "REGISTER" or "loginByPhone" always use the public key, as does any action
		// before auth; "Login" after auth uses the private key, since startsWith is
		// case-sensitive.
		boolean open = action.equalsIgnoreCase("register") || action.startsWith("login") || !auth;
		return open ? Const.publicKey : privateKey;
	}

	public static void writeString(ByteBuf out, String value) {
		// Null goes out as a zero-length string; readString reads the short back as unsigned.
		byte[] bytes = SocketUtil.toBytes(value == null ? "" : value);
		out.writeShort(bytes.length);
		out.writeBytes(bytes);
	}

	public static String readString(ByteBuf in) {
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readBytes(bytes);
		return SocketUtil.toString(bytes);
	}

	static class Encoder extends MessageToByteEncoder<SocketMsg> {
		@Override
		protected void encode(ChannelHandlerContext ctx, SocketMsg msg, ByteBuf out) {
			// Enum ordinals are the wire values, so reordering the DataType or Compress constants
			// changes the protocol.
			out.writeByte(msg.type.ordinal());
			writeString(out, msg.id);
			writeString(out, msg.tag);
			writeString(out, msg.to);
			out.writeBytes(msg.bytes);
		}
	}

	class Handler extends SimpleChannelInboundHandler<ByteBuf> {
		@Override
		protected void channelRead0(ChannelHandlerContext channel, ByteBuf in) {
			Const.DataType type = Const.DataType.values()[in.readByte()];
			Const.Compress compress = Const.Compress.values()[in.readByte()];
			// Java evaluates arguments left to right, so the first string read is the id, the
			// second is the tag, and then comes the device int.
			SocketResponse response = new SocketResponse(type, readString(in), readString(in), in.readInt());
			// Copied out because SimpleChannelInboundHandler releases the ByteBuf after
			// channelRead0 returns.
			byte[] bytes = new byte[in.readableBytes()];
			in.readBytes(bytes);
			response.read(compress, bytes);
			if (response.type == Const.DataType.json) {
				Context ctx = client.ctx;
				// The tag serves as the action for keyFor, so receiving follows the same public or
				// private key rule as sending.
				String content = SocketUtil.easyDecrypt(keyFor(response.tag, ctx.auth, ctx.privateKey), response.content);
				BasicDBObject data = (BasicDBObject) JSON.parse(content);
				String action = data.getString("action");
				// changePort wins whatever xeach says; otherwise xeach true gives SocketData, and
				// false or missing gives Error.
				Name name = "changePort".equals(action) ? Name.ChangePort : data.getBoolean("xeach", false) ? Name.SocketData : Name.Error;
				Notification.socketChange(name, action, data);
			}
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext channel, Object evt) throws Exception {
			if (evt instanceof IdleStateEvent) {
				client.heartbeat();
			} else {
				super.userEventTriggered(channel, evt);
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext channel) throws Exception {
			// Only the change from connected to disconnect raises Reconnect, so repeated closes
			// and closes of a channel that never connected stay silent.
			if (client.ctx.connectStatus == Const.ConnectStatus.connected) {
				client.ctx.connectStatus = Const.ConnectStatus.disconnect;
				Notification.socketChange(Name.Reconnect, "disconnect", new BasicDBObject("message", "与服务器断开连接"));
			}
			super.channelInactive(channel);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext channel, Throwable cause) {
			// super is not called, so the exception stops here after being reported as an Error
			// with xeach false.
			Notification.socketChange(Name.Error, "caught", new BasicDBObject("xeach", false).append("message", cause.toString()));
		}
	}
}
