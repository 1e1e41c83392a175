/*
 * Serves the signed-in user's lists from the seed's userLists. rows() keeps the rows with the
 * session's userId whose fields equal every request parameter not in COMMON. The portal counts,
 * list buttons, pages of three, picture edits, comments and pay replies all read through it, and
 * they change the rows in place. The WeChat pay reply has a fixed appId and partnerId and a
 * prepayId built from the order number. Its paySign is only the order number's hash code, while
 * WeChat Pay signs the parameters with a key.
 */
package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.x.core.Util;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * My portal (its counts from the lists), the server-driven user lists (orders, comments, pictures) with their rows'
 * pictures and comments, feedback, scan codes, and the pay requests of an order (Alipay and WeChat Pay prepay).
 */
public class UserArea implements Backend.Area {
    static final int PAGE_SIZE = 3;
    // fields of every /module request, not filters of a list
    private static final List<String> COMMON = Arrays.asList("funcIndex", "moduleName", "cookieId", "device", "versionNo",
            "versionName", "remoteAppServer", "name", "pageNumber");
    private Backend backend;
    private BasicDBObject lists;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        lists = (BasicDBObject) backend.seed.get("userLists");
        backend.users.addAll((BasicDBList) backend.seed.get("staff"));
        backend.funcs.put(313, this::readUserPortal);
        backend.funcs.put(315, this::readUserList);
        backend.funcs.put(317, this::updatePictures);
        backend.funcs.put(359, this::suggest);
        backend.funcs.put(356, this::scan);
        backend.actions.put("addComment", this::addComment);
        backend.paths.put("/alipay", exchange -> Backend.reply(exchange, 200, pay(exchange, true)));
        backend.paths.put("/weixinPay", exchange -> Backend.reply(exchange, 200, pay(exchange, false)));
    }

    // the user's rows of a list whose fields match the filters
    private BasicDBList rows(Session session, String name, BasicDBObject filters) {
        BasicDBList result = new BasicDBList();
        BasicDBObject list = (BasicDBObject) lists.get(name);
        for (Object o : list == null ? new BasicDBList() : (BasicDBList) list.get("rows")) {
            BasicDBObject row = (BasicDBObject) o;
            boolean match = row.getLong("userId") == session.userId();
            for (String key : filters.keySet()) match &= COMMON.contains(key) || filters.getString(key).equals(row.getString(key));
            if (match) result.add(row);
        }
        return result;
    }

    private BasicDBObject row(Session session, String name, String id) {
        for (Object o : rows(session, name, new BasicDBObject())) {
            if (id.equals(((BasicDBObject) o).getString("id"))) return (BasicDBObject) o;
        }
        return null;
    }

    private int count(Session session, String uri) {
        BasicDBObject params = Util.parseUriParam(uri);
        return rows(session, params.getString("name", ""), params).size();
    }

    private BasicDBObject readUserPortal(Session session, BasicDBObject req) {
        if (session.user == null) return fail("readUserPortal", "请先登录");
        BasicDBObject portal = (BasicDBObject) ((BasicDBObject) backend.seed.get("portal")).copy();
        for (Object v : (BasicDBList) portal.get("views")) {
            for (Object o : (BasicDBList) ((BasicDBObject) v).get("items")) {
                BasicDBObject item = (BasicDBObject) o;
                item.append("count", "go".equals(item.getString("action")) ? count(session, item.getString("uri")) : 0);
            }
        }
        return ok("readUserPortal").append("userName", session.user.getString("name")).append("buttons", portal.get("buttons"))
                .append("views", portal.get("views"));
    }

    private BasicDBObject readUserList(Session session, BasicDBObject req) {
        if (session.user == null) return fail("readUserList", "请先登录");
        BasicDBList all = rows(session, req.getString("name", ""), req), items = new BasicDBList();
        int page = Integer.parseInt(req.getString("pageNumber", "1"));
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) items.add(all.get(i));
        BasicDBList buttons = new BasicDBList();
        for (String name : lists.keySet()) {
            String uri = "name=" + name;
            buttons.add(new BasicDBObject("name", name).append("label", ((BasicDBObject) lists.get(name)).getString("label"))
                    .append("count", count(session, uri)).append("uri", uri));
        }
        return ok("readUserList").append("items", items).append("pageCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE)
                .append("buttons", buttons);
    }

    // {id, type, pictures}: the row's pictures become those sent, less the ones marked deleted
    private BasicDBObject updatePictures(Session session, BasicDBObject req) {
        for (Object o : rows(session, "pictures", new BasicDBObject())) {
            BasicDBObject row = (BasicDBObject) o, edit = (BasicDBObject) row.get("editPicture");
            if (!edit.getString("id").equals(req.getString("id")) || !edit.getString("type").equals(req.getString("type"))) continue;
            BasicDBList pictures = new BasicDBList();
            for (Object p : (BasicDBList) req.get("pictures")) {
                if (!((BasicDBObject) p).getBoolean("delete", false)) pictures.add(p);
            }
            row.append("pictures", pictures);
            return ok("updatePictures").append("pictures", pictures.copy());
        }
        return fail("updatePictures", "相册不存在");
    }

    private BasicDBObject addComment(Session session, BasicDBObject req) {
        BasicDBObject row = row(session, "comments", req.getString("id", ""));
        if (row == null) return fail("addComment", "订单不存在");
        row.append("content", req.getString("content")).append("comment", new BasicDBObject("edit", false)).append("buttons", new BasicDBList());
        return ok("addComment").append("id", row.getString("id"));
    }

    private BasicDBObject suggest(Session session, BasicDBObject req) {
        if (req.getString("content", "").trim().isEmpty()) return fail("suggest", "请输入意见");
        ((BasicDBList) backend.seed.get("feedback")).add(new BasicDBObject("userId", session.userId()).append("content", req.getString("content"))
                .append("version", req.getString("version")).append("h5version", req.getString("h5version"))
                .append("build", req.getString("build")).append("device", req.getString("device")));
        return ok("suggest");
    }

    private BasicDBObject scan(Session session, BasicDBObject req) {
        BasicDBObject code = (BasicDBObject) ((BasicDBObject) backend.seed.get("scanCodes")).get(req.getString("content", ""));
        if (code == null) return fail("scan", "无法识别的二维码");
        BasicDBObject reply = ok("scan");
        reply.putAll(code.toMap());
        return reply;
    }

    // POST /alipay|/weixinPay?orderNo=…: an unpaid order of the caller gets its pay request
    private BasicDBObject pay(HttpExchange exchange, boolean alipay) throws java.io.IOException {
        String orderNo = "";
        for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
            if (param.startsWith("orderNo=")) orderNo = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8.name());
        }
        BasicDBObject order = row(backend.session(exchange.getRequestHeaders().getFirst("cookieId")), "orders", orderNo);
        String error = order == null ? "订单不存在" : "已支付".equals(order.getString("status")) ? "订单已支付" : null;
        if (alipay) {
            return error != null ? fail("pay", error) : ok("pay").append("payInfo", "out_trade_no=\"" + orderNo
                    + "\"&subject=\"" + order.getString("title") + "\"&total_fee=\"" + order.getString("price") + "\"");
        }
        if (error != null) return new BasicDBObject("isSuccess", "N").append("failReason", error);
        return new BasicDBObject("isSuccess", "Y").append("appId", "wx-app").append("partnerId", "1900000001")
                .append("prepayId", "wx" + orderNo).append("nonceStr", Long.toHexString(System.nanoTime()))
                .append("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)).append("paySign", Integer.toHexString(orderNo.hashCode()));
    }
}
