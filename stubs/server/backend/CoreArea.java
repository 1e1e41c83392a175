package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.x.socket.SocketUtil;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Server node, accounts (register, SMS codes, login), push token, OSS tokens and uploads, topic tags.
 */
public class CoreArea implements Backend.Area {
    // the texts "sent" by SMS: mobile -> code
    public static final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final Map<String, BasicDBObject> files = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.funcs.put(288, this::readServerNode);
        backend.funcs.put(358, this::updatePushToken);
        backend.funcs.put(370, this::readOssAccessToken);
        backend.funcs.put(318, this::commitFile);
        backend.funcs.put(329, this::checkOss);
        backend.funcs.put(2, this::readTopicTags);
        backend.actions.put("login", this::login);
        backend.actions.put("register", this::register);
        backend.actions.put("sendAuthCode", this::sendAuthCode);
        backend.actions.put("checkAuthCode", this::checkAuthCode);
        backend.actions.put("live", (session, req) -> ok("live"));
    }

    private BasicDBObject readServerNode(Session session, BasicDBObject req) {
        if (req.getBoolean("logout", false)) session.user = null;
        BasicDBObject reply = ok("readServerNode");
        reply.putAll(backend.node.toMap());
        return reply;
    }

    private BasicDBObject login(Session session, BasicDBObject req) {
        BasicDBObject user = backend.user(req.getString("user", ""));
        if (user == null || !user.getString("password").equals(req.getString("password"))) {
            return fail("login", "账号或密码错误");
        }
        session.user = user;
        session.key = SocketUtil.newObjectId();
        backend.sessions.put(req.getString("cookieId"), session);
        BasicDBObject reply = ok("login");
        reply.putAll(backend.node.toMap());
        return reply.append("key", session.key).append("id", user.getLong("id")).append("name", user.getString("name"))
                .append("version", user.getString("role")).append("country", user.getString("country", ""))
                .append("city", user.getString("city", "")).append("db", backend.seed.get("db"));
    }

    private BasicDBObject register(Session session, BasicDBObject req) {
        String mobile = req.getString("mobile");
        if (!verified.contains(mobile)) return fail("register", "请先验证手机号");
        if (backend.user(mobile) != null || backend.user(req.getString("email")) != null) return fail("register", "该账号已注册");
        long id = 1;
        for (Object o : backend.users) id = Math.max(id, ((BasicDBObject) o).getLong("id") + 1);
        backend.users.add(new BasicDBObject("id", id).append("email", req.getString("email")).append("mobile", mobile)
                .append("password", req.getString("password")).append("name", req.getString("userName"))
                .append("sex", req.getInt("sex", 0)).append("role", "客人"));
        backend.objects.put(Backend.objectKey(backend.node.getString("faceDomain") + id + ".jpg"), SocketUtil.decodeBASE64(req.getString("face")));
        return ok("register").append("id", id);
    }

    private BasicDBObject sendAuthCode(Session session, BasicDBObject req) {
        sms.put(req.getString("mobile"), String.valueOf(1000 + random.nextInt(9000)));
        return ok("sendAuthCode");
    }

    private BasicDBObject checkAuthCode(Session session, BasicDBObject req) {
        String mobile = req.getString("mobile");
        if (!req.getString("code", "").equals(sms.get(mobile))) return fail("checkAuthCode", "验证码错误");
        verified.add(mobile);
        return ok("checkAuthCode");
    }

    private BasicDBObject updatePushToken(Session session, BasicDBObject req) {
        if (session.user == null) return fail("updatePushToken", "请先登录");
        session.user.append("getui", req.getString("getui"));
        return ok("updatePushToken");
    }

    private BasicDBObject readOssAccessToken(Session session, BasicDBObject req) {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return ok("readOssAccessToken").append("access_id", "STS." + SocketUtil.newObjectId())
                .append("access_secret", SocketUtil.newObjectId()).append("access_token", SocketUtil.newObjectId())
                .append("expire", gmt.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
    }

    // after the OSS put: {contentType, name, key, type} -> the file, named by its object key
    private BasicDBObject commitFile(Session session, BasicDBObject req) {
        String name = session.userId() + "/" + req.getString("key") + "." + req.getString("type");
        String url = backend.node.getString("ossEndPoint") + "/" + name;
        if (!backend.objects.containsKey(Backend.objectKey(url))) return fail("postUrl", "文件未上传");
        BasicDBObject file = ok("postUrl").append("name", name).append("oss", backend.node.getString("ossEndPoint")).append("url", url)
                .append("file", new BasicDBObject("picture", name));
        files.put(req.getInt("contentType") + "/" + req.getString("name"), file);
        return file;
    }

    private BasicDBObject checkOss(Session session, BasicDBObject req) {
        BasicDBObject file = files.get(req.getInt("contentType") + "/" + req.getString("name"));
        return file != null ? file : fail("checkOss", "文件不存在");
    }

    private BasicDBObject readTopicTags(Session session, BasicDBObject req) {
        BasicDBList items = new BasicDBList();
        for (Object tag : (BasicDBList) backend.seed.get("tags")) {
            items.add(new BasicDBObject("name", tag).append("selected", true));
        }
        return ok("readTopicTags").append("items", items);
    }
}
