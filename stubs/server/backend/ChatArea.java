package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.x.conf.Const;
import org.x.socket.SocketUtil;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Dialogues: their topic, members, messages (scope 0: all members, else the sender and that member), each member's
 * last read time and tag, the chat mode (open, enablePrivate); the text commands of the chat's "more" menu; the
 * informs and calls of the contacts tab; the weather per city. Seed: "chat" in seed.json (a customer-service account,
 * dialogues, informs, calls, weathers).
 */
public class ChatArea implements Backend.Area {
    private static final List<String> ROLES = Arrays.asList("客人", "商家", "客服");
    private static final String[] KINDS = {"[文字]", "[图片]", "[语音]", "[位置]"};
    private final Map<String, BasicDBObject> dialogues = new LinkedHashMap<>();
    private BasicDBObject seed;
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        seed = (BasicDBObject) backend.seed.get("chat");
        for (Object o : (BasicDBList) seed.get("dialogues")) dialogues.put(((BasicDBObject) o).getString("msgId"), (BasicDBObject) o);
        backend.actions.put("enter", this::enter);
        backend.funcs.put(326, this::chat);
        backend.actions.put("iRead", this::iRead);
        backend.actions.put("say", this::say);
        backend.actions.put("voice", (s, req) -> post(s, req, Const.MsgType.MSG_VOICE, req.get("content")));
        backend.actions.put("picture", (s, req) -> post(s, req, Const.MsgType.MSG_PHOTO, req.get("content")));
        backend.actions.put("map", (s, req) -> post(s, req, Const.MsgType.MSG_LOCATION, req.get("content")));
        backend.actions.put("readDialogues", this::readDialogues);
        backend.actions.put("addChatUserTag", this::addChatUserTag);
        backend.actions.put("byeDialogue", this::byeDialogue);
        backend.actions.put("readInforms", (s, req) -> items(s, req, "informs", "loginId"));
        backend.actions.put("readCalls", (s, req) -> items(s, req, "calls", "userId"));
        backend.funcs.put(319, this::readAccessKey);
        backend.funcs.put(330, this::readDialogue);
        backend.funcs.put(360, this::readCityWeather);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static int role(BasicDBObject user) {
        return ROLES.indexOf(user.getString("role"));
    }

    private BasicDBObject user(long id) {
        for (Object o : backend.users) if (((BasicDBObject) o).getLong("id") == id) return (BasicDBObject) o;
        return null;
    }

    private static BasicDBList members(BasicDBObject dialogue) {
        return (BasicDBList) dialogue.get("members");
    }

    private static boolean member(BasicDBObject dialogue, long id) {
        for (Object o : members(dialogue)) if (((Number) o).longValue() == id) return true;
        return false;
    }

    private static BasicDBObject map(BasicDBObject dialogue, String name) {
        if (!dialogue.containsField(name)) dialogue.put(name, new BasicDBObject());
        return (BasicDBObject) dialogue.get(name);
    }

    private static boolean visible(BasicDBObject msg, long id) {
        long scope = msg.getLong("scope");
        return scope == 0 || scope == id || msg.getLong("userId") == id;
    }

    private static List<BasicDBObject> messages(BasicDBObject dialogue, long id, long after) {
        List<BasicDBObject> list = new ArrayList<>();
        for (Object o : (BasicDBList) dialogue.get("messages")) {
            BasicDBObject msg = (BasicDBObject) o;
            if (visible(msg, id) && msg.getLong("timestamp") > after) list.add(msg);
        }
        return list;
    }

    // the member's dialogue, by msgId; null when there is none or the caller is not a member
    private BasicDBObject dialogue(Session session, String msgId) {
        BasicDBObject dialogue = msgId == null ? null : dialogues.get(msgId);
        return dialogue != null && member(dialogue, session.userId()) ? dialogue : null;
    }

    private static String notice(BasicDBObject dialogue) {
        return dialogue.getBoolean("open", false) ? "聊天模式:完全公开" : "聊天模式:半公开";
    }

    // a new dialogue on the topic, of these members
    private BasicDBObject create(String msgId, int catalog, BasicDBObject topic, BasicDBList members) {
        BasicDBObject dialogue = new BasicDBObject("msgId", msgId).append("catalog", catalog).append("topic", topic)
                .append("members", members).append("accessKey", SocketUtil.newObjectId()).append("messages", new BasicDBList());
        dialogues.put(msgId, dialogue);
        return dialogue;
    }

    // the user and customer service
    private BasicDBList withService(long id) {
        BasicDBList members = new BasicDBList();
        members.add(id);
        for (Object o : backend.users) if ("客服".equals(((BasicDBObject) o).getString("role"))) members.add(((BasicDBObject) o).getLong("id"));
        return members;
    }

    // on first entry: a user's consult dialogue (consult-<userId>-0-0-0) with customer service, a topic's with its author
    private BasicDBObject open(String msgId) {
        if (msgId.matches("consult-\\d+-0-0-0")) {
            long id = Long.parseLong(msgId.split("-")[1]);
            return user(id) == null ? null : create(msgId, 0, new BasicDBObject("id", String.valueOf(id)).append("type", "consult").append("title", "咨询客服"), withService(id));
        }
        for (BasicDBObject topic : backend.topics) {
            if (!msgId.equals(topic.getString("msgId"))) continue;
            BasicDBList members = new BasicDBList();
            members.add(topic.getLong("userId"));
            return create(msgId, 0, new BasicDBObject("id", topic.getString("id")).append("type", "topic").append("title", topic.getString("title")), members);
        }
        return null;
    }

    // by msgId (joining it, as an invited friend does), or by topic: the caller's dialogue on it, else a new one with customer service
    private synchronized BasicDBObject enter(Session session, BasicDBObject req) {
        if (session.user == null) return fail("enter", "请先登录");
        long me = session.userId();
        BasicDBObject dialogue = dialogues.get(req.getString("msgId", ""));
        if (!req.containsField("msgId")) {
            for (BasicDBObject d : dialogues.values()) {
                BasicDBObject topic = (BasicDBObject) d.get("topic");
                if (topic.getString("id").equals(req.getString("topicId")) && member(d, me)) dialogue = d;
            }
            if (dialogue == null) {
                dialogue = create(req.getString("type") + "-" + (dialogues.size() + 1), req.getInt("catalog", 0),
                        new BasicDBObject("id", req.getString("topicId")).append("type", req.getString("type")).append("title", req.getString("topicParam")), withService(me));
            }
        } else if (dialogue == null) {
            dialogue = open(req.getString("msgId", ""));
        }
        if (dialogue == null) return fail("enter", "该聊天不存在");
        if (!member(dialogue, me)) members(dialogue).add(me);
        map(dialogue, "reads").put(String.valueOf(me), now());
        BasicDBList contacts = new BasicDBList();
        for (Object o : members(dialogue)) {
            BasicDBObject user = user(((Number) o).longValue());
            contacts.add(new BasicDBObject("userId", user.getLong("id")).append("userName", user.getString("name"))
                    .append("role", role(user)).append("notice", "与" + user.getString("name") + "私聊"));
        }
        BasicDBObject reply = ok("enter").append("msgId", dialogue.getString("msgId")).append("userId", me)
                .append("accessKey", dialogue.getString("accessKey")).append("topic", dialogue.get("topic")).append("contacts", contacts)
                .append("enablePrivate", dialogue.getBoolean("enablePrivate", true)).append("notice", notice(dialogue));
        if (req.getBoolean("readMessages", false)) {
            BasicDBList items = new BasicDBList();
            items.addAll(messages(dialogue, me, req.getLong("timestamp", 0)));
            reply.append("messages", new BasicDBObject("items", items));
        }
        return reply;
    }

    // fn 326: the dialogue of a request, its customer's and mine
    private synchronized BasicDBObject chat(Session session, BasicDBObject req) {
        if (session.user == null) return fail("chat", "请先登录");
        String msgId = "require-" + req.getString("requireId");
        BasicDBObject dialogue = dialogues.get(msgId);
        if (dialogue == null) {
            for (Object o : (BasicDBList) backend.seed.get("requires")) {
                BasicDBObject require = (BasicDBObject) o;
                if (!require.getString("id").equals(req.getString("requireId"))) continue;
                BasicDBList members = new BasicDBList();
                members.add(require.getLong("userId"));
                dialogue = create(msgId, 0, new BasicDBObject("id", require.getString("id")).append("type", "require").append("title", require.getString("title")), members);
            }
        }
        if (dialogue == null) return fail("chat", "需求不存在");
        if (!member(dialogue, session.userId())) members(dialogue).add(session.userId());
        return ok("chat").append("msgId", msgId);
    }

    private synchronized BasicDBObject iRead(Session session, BasicDBObject req) {
        BasicDBObject dialogue = dialogue(session, req.getString("id"));
        if (dialogue != null) map(dialogue, "reads").put(String.valueOf(session.userId()), now());
        return null;
    }

    // a command of the "more" menu answers with a form message; other texts are messages
    private synchronized BasicDBObject say(Session session, BasicDBObject req) {
        BasicDBObject dialogue = dialogue(session, req.getString("msgId"));
        if (dialogue == null) return fail("say", "您不在该聊天中");
        BasicDBObject user = session.user, topic = (BasicDBObject) dialogue.get("topic");
        String content = req.getString("content", "");
        BasicDBObject form;
        switch (content) {
            case "me":
                form = new BasicDBObject("type", "list").append("sections", new BasicDBList() {{
                    add(new BasicDBObject("title", user.getString("name")).append("shot", backend.node.getString("faceDomain") + user.getLong("id") + ".jpg")
                            .append("fields", new BasicDBList() {{
                                add(new BasicDBObject("label", "身份").append("value", user.getString("role")));
                                add(new BasicDBObject("label", "所在地").append("value", user.getString("country", "") + user.getString("city", "")));
                            }}));
                }});
                content = "[名片]" + user.getString("name");
                break;
            case "req":
                if (!topic.containsField("note")) return fail("say", "该聊天没有需求");
                form = new BasicDBObject("type", "info").append("title", "需求:" + topic.getString("title")).append("value", topic.getString("note"));
                content = "[需求]" + topic.getString("title");
                break;
            case "price":
                int price = topic.getInt("price", 0);
                form = new BasicDBObject("type", "info").append("title", "报价:" + topic.getString("title"))
                        .append("value", price > 0 ? topic.getString("currency", "¥") + price : "尚未报价");
                content = "[报价]" + topic.getString("title");
                break;
            case "open":
            case "close":
            case "private1":
            case "private0":
                if (role(user) != 2) return fail("say", "只有客服可以设置聊天模式");
                String name = content.startsWith("private") ? "enablePrivate" : "open";
                boolean value = content.equals("open") || content.equals("private1");
                dialogue.put(name, value);
                form = new BasicDBObject("type", "setting").append("name", name).append("value", String.valueOf(value));
                content = name.equals("open") ? notice(dialogue) : value ? "允许私聊" : "禁止私聊";
                break;
            case "bye":
                form = new BasicDBObject("type", "setting").append("name", "bye").append("value", String.valueOf(user.getLong("id")));
                content = user.getString("name") + "退出了聊天";
                break;
            default:
                return post(session, req, Const.MsgType.MSG_TEXT, content);
        }
        long sendtime = req.getLong("sendtime", 0);
        echo(session, req, "say", String.valueOf(sendtime), sendtime);
        post(session, new BasicDBObject(req).append("scope", 0), Const.MsgType.MSG_TEXT, content, form);
        if ("bye".equals(form.getString("name"))) leave(dialogue, user.getLong("id"));
        return null;
    }

    private BasicDBObject post(Session session, BasicDBObject req, Const.MsgType type, Object content) {
        BasicDBObject dialogue = dialogue(session, req.getString("msgId"));
        if (dialogue == null) return fail(req.getString("action"), "您不在该聊天中");
        post(session, req, type, content, null);
        return null;
    }

    // stores the message, echoes the sender's send time back to it, and pushes the message to the members who see it
    private synchronized void post(Session session, BasicDBObject req, Const.MsgType type, Object content, BasicDBObject form) {
        BasicDBObject dialogue = dialogues.get(req.getString("msgId"));
        BasicDBObject user = session.user;
        String action = type == Const.MsgType.MSG_TEXT ? "say" : req.getString("action");
        BasicDBObject msg = new BasicDBObject("id", SocketUtil.newObjectId()).append("msgId", dialogue.getString("msgId"))
                .append("userId", user.getLong("id")).append("userName", user.getString("name")).append("role", role(user))
                .append("scope", req.getLong("scope", 0)).append("msgType", type.ordinal()).append("content", content).append("timestamp", now());
        if (form != null) msg.append("form", form.toString());
        ((BasicDBList) dialogue.get("messages")).add(msg);
        map(dialogue, "reads").put(String.valueOf(user.getLong("id")), now());
        if (form == null) echo(session, req, action, msg.get("id"), msg.getLong("timestamp"));
        for (Session other : backend.sessions.values()) {
            long id = other.userId();
            if ((other != session || form != null) && member(dialogue, id) && visible(msg, id)) {
                other.push(new BasicDBObject(msg).append("action", action).append("xeach", true)
                        .append("from", new BasicDBObject("userId", msg.get("userId")).append("role", msg.get("role"))));
            }
        }
    }

    // tells the sender its message, known by its send time, is sent
    private static void echo(Session session, BasicDBObject req, String action, Object id, long timestamp) {
        session.push(ok(action).append("echo", true).append("msgId", req.getString("msgId")).append("userId", session.userId())
                .append("id", id).append("timestamp", timestamp).append("sendtime", req.getLong("sendtime", 0)).append("sendState", 0));
    }

    private static void leave(BasicDBObject dialogue, long id) {
        members(dialogue).removeIf(o -> ((Number) o).longValue() == id);
    }

    // a dialogue as the message list shows it to one member: the other side, the last message, how many are new
    private BasicDBObject row(BasicDBObject dialogue, long me) {
        BasicDBObject topic = (BasicDBObject) dialogue.get("topic");
        List<BasicDBObject> list = messages(dialogue, me, 0);
        BasicDBObject last = list.isEmpty() ? null : list.get(list.size() - 1), other = null;
        BasicDBList users = new BasicDBList();
        for (Object o : members(dialogue)) {
            BasicDBObject user = user(((Number) o).longValue());
            users.add(new BasicDBObject("userId", user.getLong("id")).append("userName", user.getString("name")));
            if (other == null && user.getLong("id") != me) other = user;
        }
        if (other == null) other = user(me);
        int fresh = 0;
        for (BasicDBObject msg : messages(dialogue, me, map(dialogue, "reads").getLong(String.valueOf(me), 0))) {
            if (msg.getLong("userId") != me) fresh++;
        }
        String message = last == null ? "" : last.getInt("msgType") == 0 ? last.getString("content") : KINDS[last.getInt("msgType")];
        return new BasicDBObject("msgId", dialogue.getString("msgId")).append("type", topic.getString("type")).append("catalog", dialogue.getInt("catalog", 0))
                .append("topicId", topic.getString("id")).append("topicType", topic.getString("type")).append("topicValue", topic.getString("note", ""))
                .append("title", topic.getString("title")).append("message", message).append("timestamp", last == null ? 0 : last.getLong("timestamp"))
                .append("currency", topic.getString("currency", "¥")).append("tags", "").append("price", topic.getInt("price", 0))
                .append("userId", other.getLong("id")).append("userName", other.getString("name")).append("userRole", other.getString("role"))
                .append("userTag", map(dialogue, "tags").getString(String.valueOf(me), "")).append("new", fresh).append("scope", 0)
                .append("id", topic.getString("id")).append("users", users);
    }

    private synchronized BasicDBObject readDialogues(Session session, BasicDBObject req) {
        BasicDBList items = new BasicDBList();
        for (BasicDBObject dialogue : dialogues.values()) {
            if (!member(dialogue, session.userId())) continue;
            BasicDBObject row = row(dialogue, session.userId());
            if (row.getLong("timestamp") > req.getLong("timestamp", 0)) items.add(row);
        }
        return ok("readDialogues").append("items", items);
    }

    private synchronized BasicDBObject addChatUserTag(Session session, BasicDBObject req) {
        BasicDBObject dialogue = dialogue(session, req.getString("msgId"));
        if (dialogue == null) return fail("addChatUserTag", "您不在该聊天中");
        map(dialogue, "tags").put(String.valueOf(session.userId()), req.getString("userTag"));
        return ok("addChatUserTag").append("msgId", req.getString("msgId")).append("userId", req.getLong("userId"))
                .append("userTag", req.getString("userTag")).append("position", req.getInt("position", 0));
    }

    private synchronized BasicDBObject byeDialogue(Session session, BasicDBObject req) {
        BasicDBObject dialogue = dialogue(session, req.getString("msgId"));
        if (dialogue != null) leave(dialogue, session.userId());
        return null;
    }

    // the caller's informs or calls of the seed, newer than the timestamp asked
    private BasicDBObject items(Session session, BasicDBObject req, String name, String owner) {
        BasicDBList items = new BasicDBList();
        for (Object o : (BasicDBList) seed.get(name)) {
            BasicDBObject item = (BasicDBObject) o;
            if (item.getLong(owner) == session.userId() && item.getLong("timestamp") > req.getLong("timestamp", 0)) items.add(item);
        }
        return ok(req.getString("action")).append("items", items);
    }

    private synchronized BasicDBObject readAccessKey(Session session, BasicDBObject req) {
        BasicDBObject dialogue = dialogue(session, req.getString("msgId"));
        return dialogue == null ? fail("readAccessKey", "您不在该聊天中") : ok("readAccessKey").append("accessKey", dialogue.getString("accessKey"));
    }

    private synchronized BasicDBObject readDialogue(Session session, BasicDBObject req) {
        BasicDBObject dialogue = dialogue(session, req.getString("msgId"));
        if (dialogue == null) return fail("readDialogue", "您不在该聊天中");
        BasicDBObject reply = ok("readDialogue");
        reply.putAll(row(dialogue, session.userId()).toMap());
        return reply;
    }

    private BasicDBObject readCityWeather(Session session, BasicDBObject req) {
        BasicDBObject weather = (BasicDBObject) ((BasicDBObject) seed.get("weathers")).get(req.getString("city"));
        if (weather == null || !weather.getString("country").equals(req.getString("country"))) return fail("readCityWeather", "没有该城市的天气");
        BasicDBObject reply = ok("readCityWeather");
        reply.putAll(weather.toMap());
        return reply;
    }
}
