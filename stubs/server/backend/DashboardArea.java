package backend;

import com.mongodb.BasicDBObject;

import static backend.Backend.ok;

/**
 * The dashboard's portlet layout (seed "portlet", on the server node and by fn 16; its hashcode made from its content).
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
    }
}
