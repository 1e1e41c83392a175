package backend;

import com.mongodb.BasicDBObject;

/**
 * WeChat sign-in (socket login3 {site, code}): the code stands for one WeChat user, whose first sign-in opens a
 * customer account; the reply is that of a login.
 */
public class WeixinArea implements Backend.Area {
    @Override
    public void register(Backend backend) {
        backend.actions.put("login3", (session, req) -> {
            String account = req.getString("site") + ":" + req.getString("code");
            synchronized (backend.users) {
                if (backend.user(account) == null) {
                    long id = 1;
                    for (Object o : backend.users) id = Math.max(id, ((BasicDBObject) o).getLong("id") + 1);
                    backend.users.add(new BasicDBObject("id", id).append("email", account).append("password", account)
                            .append("name", "微信用户").append("role", "客人"));
                }
            }
            BasicDBObject login = new BasicDBObject(req).append("user", account).append("password", account);
            return backend.actions.get("login").handle(session, login).append("action", "login3");
        });
    }
}
