/*
 * Talks to TestEnv's backend through SocketClient.self. It covers connecting, a refused and then
 * an accepted login, heartbeat, the push token update, SMS-code registration, and a say that keeps
 * its send time. TestEnv.next waits for the reply event to a named command, and the tests read
 * connection and user state from the Context that boot returns.
 */
package org.x.socket;

import android.os.Looper;

import com.mongodb.BasicDBObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.TestEnv;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.event.Notification.Name;
import org.x.event.SocketEvent;

import backend.CoreArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketClientTest {
    /**
     * This is the Context from TestEnv.boot, which the tests read for connectStatus, userId,
     * userName and the push-token flag.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = TestEnv.boot();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.stop();
    }

    @Test
    public void logsInAfterAWrongPasswordAndTalksUnderThePrivateKey() throws Exception {
        assertTrue(SocketClient.self.connect());
        assertEquals(Const.ConnectStatus.connected, ctx.connectStatus);

        SocketClient.self.login("guest@travelapp.example", "654321");
        // A refused login comes back as an Error event carrying the server's message.
        SocketEvent refused = TestEnv.next("login");
        assertEquals(Name.Error, refused.name);
        assertEquals("账号或密码错误", refused.data.getString("message"));

        TestEnv.login("guest@travelapp.example", "123456");
        assertEquals(1, ctx.userId);
        assertTrue(ctx.isCustomer());
        // After login the context also holds the domain the server returns.
        assertEquals("www.travelapp.example", ctx.domain);

        SocketClient.self.heartbeat();
        assertEquals(Name.SocketData, TestEnv.next("live").name);

        ctx.mGTClientId = "getui-1";
        ctx.updatePushToken();
        // The loop polls at most 100 times with 50 ms sleeps, about 5 seconds in all. It idles the
        // main looper on each pass so callbacks posted there can clear isItRefPushToken.
        for (int i = 0; i < 100 && ctx.isItRefPushToken; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ctx.isItRefPushToken);
        assertEquals("getui-1", TestEnv.backend.user("guest@travelapp.example").getString("getui"));
    }

    @Test
    public void registersWithTheSmsCodeThenLogsIn() throws Exception {
        SocketClient.self.connect();
        // The phone fields are copied into a new BasicDBObject for each request. This keeps
        // countryName out of the code check and the code out of the base object.
        BasicDBObject phone = new BasicDBObject("deviceId", ctx.imei).append("countryCode", "86").append("mobile", "13900000009");
        SocketClient.self.sendAuthCode(new BasicDBObject(phone).append("countryName", "中国"));
        assertEquals(Name.SocketData, TestEnv.next("sendAuthCode").name);
        // CoreArea.sms holds the code the backend issued for this mobile number.
        SocketClient.self.checkAuthCode(new BasicDBObject(phone).append("code", CoreArea.sms.get("13900000009")));
        assertEquals(Name.SocketData, TestEnv.next("checkAuthCode").name);

        SocketClient.self.register(new BasicDBObject("email", "new@travelapp.example").append("password", "pw2017")
                .append("userName", "新游客").append("sex", 1).append("mobile", "13900000009")
                .append("face", SocketUtil.encodeBASE64(new byte[]{1, 2, 3})));
        assertEquals(Name.SocketData, TestEnv.next("register").name);

        TestEnv.login("new@travelapp.example", "pw2017");
        assertEquals("新游客", ctx.userName);
    }

    // a message that carries only its send time goes out under it
    @Test
    public void saysAMessageThatCarriesOnlyItsSendTime() throws Exception {
        TestEnv.login("guest@travelapp.example", "123456");
        SocketClient.self.say(new BasicDBObject("msgId", "consult-1-0-0-0").append("scope", 0L).append("content", "你好").append("sendtime", 42L));
        // The send time 42 given by the caller reaches the backend unchanged.
        assertEquals(42L, TestEnv.next("say").data.getLong("sendtime"));
    }
}
