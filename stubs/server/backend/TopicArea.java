/*
 * Serves topics kept in memory: seeded and posted topics pass through topic() into backend.topics,
 * with new posts put first. Reads filter by category and tag, sort the scoring country's topics
 * ahead and return pages of four. A like adds the user's id, and a second like removes it.
 * Settings come from the user's own "settings" and fall back to the seed's, and the
 * time-and-weather reply lists only destinations found in the seed's weathers.
 */
package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.x.socket.SocketUtil;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Topics: a tag's topics by page (fn 1), posting one with its uploaded pictures (fn 336), likes (fn 338); a user's
 * settings (fn 286/352, the seed's "settings" until he saves his own), the hot countries (fn 283) and the time and
 * weather of the user's travel countries (fn 285).
 */
public class TopicArea implements Backend.Area {
    static final int PAGE_SIZE = 4;
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        for (Object o : (BasicDBList) backend.seed.get("topics")) backend.topics.add(topic((BasicDBObject) o));
        backend.funcs.put(1, this::readTopics);
        backend.funcs.put(336, this::postTopic);
        backend.funcs.put(338, this::like);
        backend.funcs.put(283, (session, req) -> ok("readHotCountries").append("values", new ArrayList<>(weathers().keySet())));
        backend.funcs.put(285, this::readTimeWeathers);
        backend.funcs.put(286, (session, req) -> session.user == null ? fail("readUserSetting", "请先登录")
                : ok("readUserSetting").append(req.getString("name"), setting(session, req.getString("name"))));
        backend.funcs.put(352, (session, req) -> {
            if (session.user == null) return fail("writeUserSetting", "请先登录");
            if (!session.user.containsField("settings")) session.user.append("settings", new BasicDBObject());
            ((BasicDBObject) session.user.get("settings")).append(req.getString("name"), JSON.parse(req.getString("value")));
            return ok("writeUserSetting").append("fieldValue", req.getString("value"));
        });
    }

    // the stored form is the one the list shows: picture keys as URLs, the layout mode by their count, the page's URL,
    // the dialogue on it (topic-<author>-<id>-0-0)
    private BasicDBObject topic(BasicDBObject t) {
        BasicDBList pictures = new BasicDBList();
        for (Object key : t.containsField("pictures") ? (List<?>) t.get("pictures") : new BasicDBList()) {
            pictures.add(new BasicDBObject("picture", backend.node.getString("pictureDomain").replace("KEY", key.toString())));
        }
        return t.append("pictures", pictures).append("mode", Math.min(3, pictures.size())).append("likes", new BasicDBList())
                .append("url", "http://" + backend.node.getString("webDomain") + "/#/topic/" + t.getString("id"))
                .append("msgId", "topic-" + t.getLong("userId") + "-" + t.getString("id") + "-0-0");
    }

    private BasicDBObject weathers() {
        return (BasicDBObject) backend.seed.get("weathers");
    }

    private Object setting(Session session, String name) {
        BasicDBObject settings = session.user == null ? null : (BasicDBObject) session.user.get("settings");
        return settings != null && settings.containsField(name) ? settings.get(name) : ((BasicDBObject) backend.seed.get("settings")).get(name);
    }

    // category and tag filter (when given); topics of the scoring country first
    private BasicDBObject readTopics(Session session, BasicDBObject req) {
        String category = req.getString("category", ""), tag = req.getString("tag", ""), country = req.getString("scoreCountry", "");
        List<BasicDBObject> found = new ArrayList<>();
        for (BasicDBObject t : backend.topics) {
            if ((category.isEmpty() || category.equals(t.getString("category"))) && (tag.isEmpty() || tag.equals(t.getString("tag")))) found.add(t);
        }
        found.sort(Comparator.comparing(t -> !country.equals(t.getString("country"))));
        int from = Math.min(found.size(), (req.getInt("pageNumber", 1) - 1) * PAGE_SIZE);
        BasicDBList sliders = new BasicDBList();
        for (Object o : (BasicDBList) backend.seed.get("sliders")) {
            if (category.equals(((BasicDBObject) o).getString("category"))) sliders.add(o);
        }
        return ok("readTopics").append("items", new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))))
                .append("pageCount", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE).append("sliders", sliders);
    }

    // the pictures must have been put to OSS (AliyunNew: <userId>/<key>.<ext>)
    private BasicDBObject postTopic(Session session, BasicDBObject req) {
        if (session.user == null) return fail("postTopic", "请先登录");
        for (Object key : (List<?>) req.get("pictures")) {
            if (!backend.objects.containsKey(Backend.objectKey(backend.node.getString("ossEndPoint") + "/" + key))) return fail("postTopic", "图片未上传");
        }
        String id = SocketUtil.newObjectId();
        backend.topics.add(0, topic(new BasicDBObject("id", id).append("userId", session.userId()).append("category", req.getString("category")).append("tag", req.getString("tag"))
                .append("title", req.getString("title")).append("content", req.getString("html")).append("country", session.user.getString("country"))
                .append("city", session.user.getString("city")).append("pictures", req.get("pictures"))));
        return ok("postTopic").append("id", id);
    }

    // a second like of the same user takes the first back
    private BasicDBObject like(Session session, BasicDBObject req) {
        if (session.user == null) return fail("like", "请先登录");
        for (BasicDBObject t : backend.topics) {
            if (t.getString("id").equals(req.getString("id"))) {
                BasicDBList likes = (BasicDBList) t.get("likes");
                if (!likes.remove((Object) session.userId())) likes.add(session.userId());
                return ok("like").append("count", likes.size());
            }
        }
        return fail("like", "话题不存在");
    }

    private BasicDBObject readTimeWeathers(Session session, BasicDBObject req) {
        BasicDBList items = new BasicDBList();
        for (Object country : (List<?>) setting(session, "destinations")) {
            BasicDBObject weather = (BasicDBObject) weathers().get(country.toString());
            if (weather != null) items.add(new BasicDBObject("country", country).append("timezone", weather.get("timezone")).append("weathers", weather.get("weathers")));
        }
        return ok("readTimeWeathers").append("items", items);
    }
}
