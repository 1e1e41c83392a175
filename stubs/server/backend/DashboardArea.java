package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import static backend.Backend.ok;

/**
 * The dashboard's portlet layout (seed "portlet", on the server node and by fn 16; its hashcode made from its content)
 * and the destination search: hot searches by category (fn 15), places among the hot locations matching what is typed
 * (fn 5). Hot searches and matches are shared with the web pages' search: the first area to register them serves them.
 */
public class DashboardArea implements Backend.Area {
    @Override
    public void register(Backend backend) {
        BasicDBObject portlet = (BasicDBObject) backend.seed.get("portlet");
        portlet.put("hashcode", Integer.toHexString(portlet.get("portlets").toString().hashCode()));
        backend.node.append("portlet", portlet);
        backend.funcs.put(16, (session, req) -> {
            portlet.put("hashcode", Integer.toHexString(portlet.get("portlets").toString().hashCode()));
            return ok("readPortlet").append("hashcode", portlet.get("hashcode")).append("portlets", portlet.get("portlets"));
        });
        BasicDBObject hots = (BasicDBObject) backend.seed.get("hots");
        backend.funcs.putIfAbsent(15, (session, req) -> ok("readHot").append("items", hots.containsField(req.getString("category", ""))
                ? hots.get(req.getString("category", "")) : new BasicDBList()));
        backend.funcs.putIfAbsent(5, (session, req) -> {
            BasicDBList items = new BasicDBList();
            for (Object o : (BasicDBList) hots.get("location")) {
                if (((BasicDBObject) o).getString("title").contains(req.getString("q", ""))) items.add(o);
            }
            return ok("findLocation").append("items", items);
        });
    }
}
