package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Requests to bid on (seed "requires"; each keeps its bids by provider id: joinStatus, quote, dialogue), the price
 * screen's settings (seed "bidPrice"), the providers' availability calendars (d<day of year>: {state, day, month}).
 * joinStatus: 1 taken, 2 quote refused, 3 quote sent, 4 deal. No header pictures are kept: the app shows its own.
 */
public class BidArea implements Backend.Area {
    private static final int PAGE_SIZE = 3;
    private final Map<Long, BasicDBObject> calendars = new ConcurrentHashMap<>();
    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        backend.funcs.put(306, this::readBids);
        backend.funcs.put(327, this::bidNow);
        backend.funcs.put(312, this::readBidPriceDetail);
        backend.funcs.put(311, this::writeBidPrice);
        backend.funcs.put(309, (session, req) -> {
            if (session.user == null) return fail("readCalendar", "请先登录");
            BasicDBObject reply = ok("readCalendar");
            reply.putAll(calendar(session).toMap());
            return reply;
        });
        backend.funcs.put(310, (session, req) -> {
            if (session.user == null) return fail("writeCalendar", "请先登录");
            for (String key : req.keySet()) {
                if (key.matches("d\\d+")) calendar(session).put(key, req.get(key));
            }
            return ok("writeCalendar");
        });
    }

    private BasicDBObject calendar(Session session) {
        return calendars.computeIfAbsent(session.userId(), id -> new BasicDBObject());
    }

    private BasicDBObject require(BasicDBObject req) {
        for (Object o : (BasicDBList) backend.seed.get("requires")) {
            if (((BasicDBObject) o).getLong("id") == req.getLong("requireId")) return (BasicDBObject) o;
        }
        return null;
    }

    private static BasicDBObject bid(BasicDBObject require, Session session) {
        return (BasicDBObject) ((BasicDBObject) require.get("bids")).get(String.valueOf(session.userId()));
    }

    private static boolean isFull(BasicDBObject require, Session session) {
        return bid(require, session) == null && ((BasicDBObject) require.get("bids")).size() >= require.getInt("maxBids");
    }

    // pending: every request; take: those I bid on, counted by state
    private BasicDBObject readBids(Session session, BasicDBObject req) {
        boolean take = "take".equals(req.getString("scope"));
        BasicDBList items = new BasicDBList();
        int open = 0, pending = 0, accept = 0, deny = 0;
        for (Object o : (BasicDBList) backend.seed.get("requires")) {
            BasicDBObject require = (BasicDBObject) o, bid = bid(require, session);
            if (bid == null && !isFull(require, session) && !require.getBoolean("deal") && !require.getBoolean("expired")) open++;
            if (take && bid == null) continue;
            int joinStatus = bid == null ? 0 : bid.getInt("joinStatus");
            if (joinStatus == 4) accept++;
            else if (joinStatus == 2) deny++;
            else if (bid != null) pending++;
            BasicDBObject item = new BasicDBObject(require);
            item.removeField("bids");
            items.add(item.append("isFull", isFull(require, session)).append("iBid", bid != null).append("joinStatus", joinStatus));
        }
        int page = req.getInt("pageNumber");
        BasicDBList aggs = new BasicDBList();
        aggs.add(new BasicDBObject("name", "pending").append("count", pending));
        aggs.add(new BasicDBObject("name", "accept").append("count", accept));
        aggs.add(new BasicDBObject("name", "deny").append("count", deny));
        return ok("readBids").append("tip", open + "个需求等待抢单").append("totalCount", items.size())
                .append("pageCount", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE).append("aggs", aggs)
                .append("items", items.subList(Math.min(items.size(), (page - 1) * PAGE_SIZE), Math.min(items.size(), page * PAGE_SIZE)));
    }

    // a quote sent: deal, to the check page; else the request taken, to the price screen; customer service takes
    // nothing and checks the request's page
    private BasicDBObject bidNow(Session session, BasicDBObject req) {
        BasicDBObject require = require(req);
        if (require == null) return fail("bidNow", "需求不存在");
        if (session.user != null && "客服".equals(session.user.getString("role"))) return ok("bidNow").append("deal", false).append("id", require.getLong("id"));
        BasicDBObject bid = bid(require, session);
        if (bid != null && bid.containsField("quote")) return ok("bidNow").append("deal", true).append("id", bid.getInt("quoteId"));
        if (require.getBoolean("deal")) return fail("bidNow", "已经成交，不能再抢了!");
        if (isFull(require, session)) return fail("bidNow", "来晚了，已经被抢走了!");
        if (bid == null) ((BasicDBObject) require.get("bids")).put(String.valueOf(session.userId()), new BasicDBObject("joinStatus", 1));
        return ok("bidNow").append("deal", false);
    }

    // the request's days from its departure, the price settings, and my quote where I sent one
    private BasicDBObject readBidPriceDetail(Session session, BasicDBObject req) throws Exception {
        BasicDBObject require = require(req);
        if (require == null) return fail("readBidPriceDetail", "需求不存在");
        BasicDBObject bid = bid(require, session);
        BasicDBObject quote = bid == null ? null : (BasicDBObject) bid.get("quote");
        BasicDBObject reply = ok("readBidPriceDetail");
        reply.putAll(((BasicDBObject) backend.seed.get("bidPrice")).toMap());
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(require.getString("deptDate")));
        BasicDBList days = new BasicDBList();
        for (int i = 0; i < require.getInt("day"); i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            BasicDBObject day = quote == null ? new BasicDBObject() : (BasicDBObject) ((BasicDBList) quote.get("days")).get(i);
            days.add(new BasicDBObject(day).append("month", c.get(Calendar.MONTH) + 1).append("day", c.get(Calendar.DAY_OF_MONTH)));
        }
        reply.append("days", days).append("day", require.getInt("day")).append("person", require.getInt("person"))
                .append("requireId", require.getLong("id")).append("requireName", require.getString("title"))
                .append("userId", session.userId())
                .append("userName", session.user == null ? null : session.user.getString("name"));
        if (quote != null) {
            reply.append("commission", new BasicDBObject((BasicDBObject) reply.get("commission")).append("rate", quote.getDouble("commissionRate")));
            for (String info : new String[]{"hotel", "airticket", "ticket", "train"}) {
                reply.append(info + "s", quote.get(info + "s")).append(info + "Price", quote.get(info + "Price"));
            }
        }
        return (BasicDBObject) ints(reply);
    }

    // longs written as ints: the app reads this reply with Gson, which takes no {"$numberLong": ...}
    @SuppressWarnings("unchecked")
    private static Object ints(Object o) {
        if (o instanceof Long) return ((Long) o).intValue();
        if (o instanceof Map) ((Map<String, Object>) o).replaceAll((key, value) -> ints(value));
        if (o instanceof List) ((List<Object>) o).replaceAll(BidArea::ints);
        return o;
    }

    private BasicDBObject writeBidPrice(Session session, BasicDBObject req) {
        BasicDBObject require = require(req);
        if (require == null) return fail("writeBidPrice", "需求不存在");
        if (isFull(require, session)) return fail("writeBidPrice", "来晚了，已经被抢走了!");
        int quoteId = require.getInt("id") * 1000 + (int) session.userId();
        ((BasicDBObject) require.get("bids")).put(String.valueOf(session.userId()),
                new BasicDBObject("joinStatus", 3).append("quote", req).append("quoteId", quoteId));
        return ok("writeBidPrice").append("id", quoteId);
    }
}
