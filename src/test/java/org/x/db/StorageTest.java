/*
 * Checks the local stores against a booted TestEnv context. These are RealmDB key values, search
 * history and the saved login account, plus the chat DBHelper's dialogues, messages, informs and
 * calls. The chat test inserts a dialogue row, feeds an incoming message through handleMsg, and
 * reads back the stored message, the dialogue's new count and the user message total. The informs
 * test asks the server through SocketClient, then takes the reply with TestEnv.next before storing
 * its first item.
 */
package org.x.db;

import com.mongodb.BasicDBList;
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
import org.x.socket.SocketClient;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageTest {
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
    public void realmKeepsValuesSearchRecordsAndTheLoginAccount() {
        RealmDB.put("serverPort", "9000");
        assertEquals("9000", RealmDB.byString("serverPort"));

        // Writing 东京 twice with different queries still leaves two records. The one at index 0
        // carries the later query.
        RealmDB.writeSearchRecords("1", "东京", "{}", "SearchActivity");
        RealmDB.writeSearchRecords("1", "大阪", "{}", "SearchActivity");
        RealmDB.writeSearchRecords("1", "东京", "{\"value\":\"JP\"}", "SearchActivity");
        List<SearchRecord> records = RealmDB.readSearchRecords("SearchActivity");
        assertEquals(2, records.size());
        assertEquals("{\"value\":\"JP\"}", records.get(0).getQuery());
        // Records are kept per activity name, so another activity reads an empty list.
        assertTrue(RealmDB.readSearchRecords("WebSearchActivity").isEmpty());
        RealmDB.clearSearchRecords("SearchActivity");
        assertTrue(RealmDB.readSearchRecords("SearchActivity").isEmpty());

        RealmDB.writeLoginAccount("guest@travelapp.example", "123456");
        BasicDBObject account = (BasicDBObject) RealmDB.readLoginAccount().get("account");
        assertEquals("guest@travelapp.example", account.getString("user"));
        // Logging out clears the saved account, so the read returns null.
        ctx.logout();
        assertNull(RealmDB.readLoginAccount());
    }

    @Test
    public void chatStoresAMessageAndCountsItAsNewUntilTheDialogueIsOpen() throws Exception {
        TestEnv.login("guest@travelapp.example", "123456");
        // The row starts with new set to 0. Dialogue lookups take the login id as the string "1"
        // together with the msgId.
        ctx.chat.db.insertDialogue(new BasicDBObject("msgId", "require-7").append("id", "t7").append("type", "require").append("title", "东京五日游")
                .append("timestamp", 1000L).append("price", 0).append("userId", 2L).append("userName", "嗨导游")
                .append("new", 0).append("catalog", 0).append("scope", 0));
        assertEquals("t7", ctx.chat.db.qureyDialogue("1", "require-7").getString("id"));
        ctx.chat.init();

        long sent = System.currentTimeMillis();
        ctx.chat.handleMsg(false, new BasicDBObject("msgId", "require-7").append("id", "m1").append("userId", 2L)
                .append("userName", "嗨导游").append("role", 1).append("msgType", Const.MsgType.MSG_TEXT.ordinal())
                .append("content", "你好").append("scope", 0).append("timestamp", sent), null);

        // After handleMsg, the message reads back once with isFromMsg true. The dialogue's new
        // count and ctx.userMsgCount both go from 0 to 1, and maxChatTime returns the message's
        // own timestamp.
        List<BasicDBObject> messages = ctx.chat.db.qureyChat("require7", "require-7", 0, 0);
        assertEquals(1, messages.size());
        assertEquals("你好", messages.get(0).getString("content"));
        assertTrue(messages.get(0).getBoolean("isFromMsg"));
        assertEquals(sent, ctx.chat.maxChatTime("require-7"));
        assertEquals(1, ctx.chat.db.qureyDialogue("1", "require-7").getInt("new"));
        assertEquals(1, ctx.userMsgCount);

        // Opening the dialogue clears both counts back to 0.
        ctx.chat.clearDialogNew("require-7");
        assertEquals(0, ctx.chat.db.qureyDialogue("1", "require-7").getInt("new"));
        assertEquals(0, ctx.userMsgCount);
    }

    // the contacts tab's informs and calls as the server sends them: read back as stored, a notice sent again replaces
    // its row, a call deleted is gone
    @Test
    public void informsAndCallsReadBackAsStored() throws Exception {
        TestEnv.login("guest@travelapp.example", "123456");
        DBHelper db = ctx.chat.db;
        SocketClient.self.readInforms(0);
        // The reply's items list supplies the inform the server sent.
        BasicDBObject inform = (BasicDBObject) ((BasicDBList) TestEnv.next("readInforms").data.get("items")).get(0);
        // The loginId of 1 is what lets queryInforms("1", id) find this row.
        db.insertInform(inform.append("loginId", 1L));
        // Inserting the same inform again with a later timestamp replaces its row: one row
        // remains, holding the new timestamp.
        assertTrue(db.insertInform(new BasicDBObject(inform).append("timestamp", 1700000900000L)));
        List<BasicDBObject> informs = db.queryInforms("1", inform.getString("id"));
        assertEquals(1, informs.size());
        assertEquals(1700000900000L, informs.get(0).getLong("timestamp"));

        SocketClient.self.readCalls(0);
        // The first call from the readCalls reply is stored as received.
        db.insertCall((BasicDBObject) ((BasicDBList) TestEnv.next("readCalls").data.get("items")).get(0));
        BasicDBObject call = db.qureyCalls("1").get(0);
        assertEquals("¥", call.getString("currency"));
        assertEquals("require", call.getString("type"));
        // A call is deleted by its callId and timestamp together; the delete returns true and
        // leaves the list empty.
        assertTrue(db.deleteCall(call.getString("callId"), call.getLong("timestamp")));
        assertTrue(db.qureyCalls("1").isEmpty());
    }
}
