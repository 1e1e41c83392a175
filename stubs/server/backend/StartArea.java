package backend;

import com.mongodb.BasicDBObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * The start and the account screens beyond CoreArea: the server node names the newest version (seed "upgrade"); a
 * forgotten password (fn 4) is mailed to the account.
 */
public class StartArea implements Backend.Area {
    // the mails "sent": address as typed -> password
    public static final Map<String, String> mails = new ConcurrentHashMap<>();

    @Override
    public void register(Backend backend) {
        backend.node.append("upgrade", backend.seed.get("upgrade"));
        backend.funcs.put(4, (session, req) -> {
            String account = req.getString("email", "");
            BasicDBObject user = backend.user(account);
            if (user == null) return fail("forgetPassword", "该账号未注册");
            mails.put(account, user.getString("password"));
            return ok("forgetPassword");
        });
    }
}
