package backend;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import static backend.Backend.ok;

/**
 * The dashboard's portlet layout (the server node's "portlet", fn 16, its hashcode made from its content) and the
 * destination search: hot searches by category (fn 15) and places matching what is typed (fn 5).
 */
public class DashboardArea implements Backend.Area {
    @Override
    public void register(Backend backend) {
        BasicDBObject portlet = (BasicDBObject) backend.node.get("portlet");
        portlet.put("hashcode", Integer.toHexString(portlet.get("portlets").toString().hashCode()));
        backend.funcs.put(16, (session, req) -> {
            portlet.put("hashcode", Integer.toHexString(portlet.get("portlets").toString().hashCode()));
            return ok("readPortlet").append("hashcode", portlet.get("hashcode")).append("portlets", portlet.get("portlets"));
        });
        backend.funcs.put(15, (session, req) -> {
            Object items = ((BasicDBObject) backend.seed.get("hot")).get(req.getString("category"));
            return ok("readHot").append("items", items != null ? items : new BasicDBList());
        });
        backend.funcs.put(5, (session, req) -> {
            BasicDBList items = new BasicDBList();
            String continent = req.getString("continent", "");
            for (Object o : (BasicDBList) backend.seed.get("places")) {
                BasicDBObject place = (BasicDBObject) o;
                if (place.getString("title").contains(req.getString("q")) && (continent.isEmpty() || continent.equals(place.getString("continent")))) {
                    items.add(place);
                }
            }
            return ok("findLocation").append("items", items);
        });
    }
}
