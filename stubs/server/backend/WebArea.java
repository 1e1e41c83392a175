/*
 * Serves web-page requests from the seed: hot lists by category, places whose title contains the
 * query, header picture URLs, and the session user's favourite folders. Folders are listed without
 * their items, created with one more than the highest id, or given a picked page that raises their
 * count. Uploaded faces and header pictures go into backend.objects. Every header picture there is
 * the same blank 16×8 PNG, not its own image.
 */
package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.x.socket.SocketUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * What web pages and their menus ask for: hot searches and matching places, header pictures (and the pictures themselves), the face cropped on a
 * page, and the favourite folders (read, create, pick a page into one). Hot searches, matches and header pictures also
 * serve the destination search and the bid header.
 */
public class WebArea implements Backend.Area {
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.funcs.put(15, (session, req) -> ok("readHot").append("items", hots(req.getString("category", ""))));
        backend.funcs.put(5, this::findLocation);
        backend.funcs.put(287, this::readHeadPicture);
        backend.funcs.put(335, this::uploadFace);
        backend.funcs.put(301, (session, req) -> ok("readFavorites").append("items", favorites(session)));
        backend.actions.put("readFavorites", (session, req) -> ok("readFavorites").append("items", favorites(session)));
        backend.funcs.put(302, this::addFavorite);
        backend.funcs.put(307, this::pickToFavorite);
        BasicDBObject headPictures = (BasicDBObject) backend.seed.get("headPictures");
        for (String name : headPictures.keySet()) {
            backend.objects.put(Backend.objectKey(headPictures.getString(name)), picture());
        }
    }

    // a small picture to stand for a header picture
    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private BasicDBList hots(String category) {
        BasicDBList items = (BasicDBList) ((BasicDBObject) backend.seed.get("hots")).get(category);
        return items == null ? new BasicDBList() : items;
    }

    private BasicDBObject findLocation(Session session, BasicDBObject req) {
        BasicDBList items = new BasicDBList();
        for (Object o : hots("location")) {
            if (((BasicDBObject) o).getString("title").contains(req.getString("q", ""))) items.add(o);
        }
        return ok("findLocation").append("items", items);
    }

    private BasicDBObject readHeadPicture(Session session, BasicDBObject req) {
        String picture = ((BasicDBObject) backend.seed.get("headPictures")).getString(req.getString("name", ""));
        return picture == null ? ok("readHeadPicture") : ok("readHeadPicture").append("picture", picture);
    }

    // the face becomes the user's picture on the face domain
    private BasicDBObject uploadFace(Session session, BasicDBObject req) {
        if (session.user == null) return fail("uploadFace", "请先登录");
        backend.objects.put(Backend.objectKey(backend.node.getString("faceDomain") + session.userId() + ".jpg"), SocketUtil.decodeBASE64(req.getString("face")));
        return ok("uploadFace");
    }

    private BasicDBList favorites(Session session) {
        BasicDBList items = new BasicDBList();
        for (Object o : (BasicDBList) backend.seed.get("favorites")) {
            BasicDBObject folder = (BasicDBObject) o;
            if (folder.getLong("userId") == session.userId()) {
                BasicDBObject item = (BasicDBObject) folder.copy();
                item.remove("items");
                items.add(item);
            }
        }
        return items;
    }

    private BasicDBObject addFavorite(Session session, BasicDBObject req) {
        if (session.user == null) return fail("addFavorite", "请先登录");
        String title = req.getString("title", "").trim();
        if (title.isEmpty()) return fail("addFavorite", "请输入锦囊名称");
        BasicDBList folders = (BasicDBList) backend.seed.get("favorites");
        int id = 1;
        for (Object o : folders) id = Math.max(id, ((BasicDBObject) o).getInt("id") + 1);
        folders.add(new BasicDBObject("userId", session.userId()).append("id", id).append("title", title)
                .append("description", req.getString("description", "")).append("count", 0).append("items", new BasicDBList()));
        BasicDBObject reply = ok("addFavorite").append("id", id);
        return req.getBoolean("returnItems", false) ? reply.append("items", favorites(session)) : reply;
    }

    private BasicDBObject pickToFavorite(Session session, BasicDBObject req) {
        for (Object o : (BasicDBList) backend.seed.get("favorites")) {
            BasicDBObject folder = (BasicDBObject) o;
            if (folder.getLong("userId") == session.userId() && folder.getInt("id") == req.getInt("favoriteId")) {
                ((BasicDBList) folder.get("items")).add(new BasicDBObject("title", req.getString("title"))
                        .append("url", req.getString("url")).append("content", req.getString("content")));
                folder.append("count", folder.getInt("count") + 1);
                return ok("pickToFavorite").append("count", folder.getInt("count"));
            }
        }
        return fail("pickToFavorite", "锦囊不存在");
    }
}
