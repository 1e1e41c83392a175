package backend;

import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.iq80.snappy.Snappy;
import org.x.conf.Const;
import org.x.socket.SocketInitializer;
import org.x.socket.SocketUtil;

/**
 * A client of the stand-in: one socket connection (or an HTTP caller known by its cookieId) and the user logged in on it.
 * Frames and keys are those of org.x.socket.SocketInitializer, seen from the other end.
 */
public class Session {
    public final Backend backend;
    public BasicDBObject user;
    public String key = Const.publicKey;
    private Socket socket;
    private DataOutputStream out;

    Session(Backend backend) {
        this.backend = backend;
    }

    public long userId() {
        return user == null ? 0 : user.getLong("id");
    }

    void serve(Socket socket) {
        this.socket = socket;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            push(Backend.ok("connected"));
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                ByteBuf buf = Unpooled.wrappedBuffer(frame);
                Const.DataType type = Const.DataType.values()[buf.readByte()];
                SocketInitializer.readString(buf);
                SocketInitializer.readString(buf);
                SocketInitializer.readString(buf);
                byte[] payload = new byte[buf.readableBytes()];
                buf.readBytes(payload);
                if (type == Const.DataType.json) handle(decrypt(SocketUtil.toString(payload)));
            }
        } catch (IOException e) {
            close();
        }
    }

    // the client encrypts with its private key once logged in, and with the public key before and for login/register
    private BasicDBObject decrypt(String content) {
        try {
            Object o = JSON.parse(SocketUtil.easyDecrypt(key, content));
            if (o instanceof BasicDBObject) return (BasicDBObject) o;
        } catch (RuntimeException e) {
            // not the private key
        }
        return (BasicDBObject) JSON.parse(SocketUtil.easyDecrypt(Const.publicKey, content));
    }

    private void handle(BasicDBObject req) {
        String action = req.getString("action");
        Backend.Handler handler = backend.actions.get(action);
        try {
            BasicDBObject reply = handler == null ? Backend.fail(action, "action " + action + " is not served") : handler.handle(this, req);
            if (reply != null) push(reply);
        } catch (Exception e) {
            e.printStackTrace();
            push(Backend.fail(action, e.toString()));
        }
    }

    public synchronized void push(BasicDBObject msg) {
        if (out == null) return;
        String action = msg.getString("action");
        byte[] payload = SocketUtil.toBytes(SocketUtil.easyEncrypt(SocketInitializer.keyFor(action, user != null, key), msg.toString()));
        Const.Compress compress = payload.length > 1024 ? Const.Compress.snappy : Const.Compress.none;
        if (compress == Const.Compress.snappy) payload = Snappy.compress(payload);
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(Const.DataType.json.ordinal());
        buf.writeByte(compress.ordinal());
        SocketInitializer.writeString(buf, SocketUtil.newId());
        SocketInitializer.writeString(buf, action);
        buf.writeInt(0);
        buf.writeBytes(payload);
        try {
            out.writeInt(buf.readableBytes());
            out.write(buf.array(), buf.arrayOffset() + buf.readerIndex(), buf.readableBytes());
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
