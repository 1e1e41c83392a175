package backend;

import com.mongodb.BasicDBObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The dynamic form (GET /DataForm/readStyle, /DataForm/read?formName&formHash&recordId): the style and the forms of
 * seed.json "form"; a read answers the form's pages and the values stored under the record asked for.
 */
public class FormArea implements Backend.Area {
    @Override
    public void register(Backend backend) {
        BasicDBObject form = (BasicDBObject) backend.seed.get("form");
        backend.paths.put("/DataForm/readStyle", exchange -> Backend.reply(exchange, 200, new BasicDBObject("success", true)
                .append("result", new BasicDBObject((BasicDBObject) form.get("style")).append("xeach", true))));
        backend.paths.put("/DataForm/read", exchange -> {
            Map<String, String> query = query(exchange);
            BasicDBObject found = (BasicDBObject) ((BasicDBObject) form.get("forms")).get(query.get("formName"));
            BasicDBObject result = found == null ? Backend.fail("read", "无此表单")
                    : new BasicDBObject("xeach", true).append("schema", new BasicDBObject("pages", found.get("pages")))
                    .append("record", ((BasicDBObject) found.get("records")).get(query.get("recordId")));
            Backend.reply(exchange, 200, new BasicDBObject("success", true).append("result", result));
        });
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }
}
