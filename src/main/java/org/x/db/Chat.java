/*
 * Keeps the logged-in user's chat state: the local database, the cached dialogue rows and the
 * handlers that want new messages. handleMsg and clearDialogNew use db, so init must run before
 * them. handleMsg stores each message in a table for its dialogue and raises that dialogue's
 * unread count, unless it is the dialogue marked open through ChatEntity.touch. It then posts the
 * message to every registered handler. clearDialogNew takes a dialogue's count back out of the
 * user's total.
 */
package org.x.db;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.event.Notification;
import org.x.event.OssEvent;

/**
 * The chat state of the logged-in user: the local database, the dialogues, and the screens that listen for messages.
 */
public class Chat {
    public static final int MSG_ARRIVED = 53;

    protected Context ctx;
    public DBHelper db;
    public ArrayList<BasicDBObject> dialogues = new ArrayList<>();
    public long maxDialogueTimestamp = 0;
    public String currentMsgId;
    /**
     * A concurrent map keyed by screen name; adding under a name already present replaces that
     * screen's handler.
     */
    protected Map<String, ChatEntity> listeners = new ConcurrentHashMap<>();

    public Chat(Context ctx) {
        this.ctx = ctx;
    }

    public void init() {
        // Closes the helper left by an earlier init before getting one again.
        if (db != null) db.close();
        db = DBHelper.getInstance(ctx);
        dialogues.clear();
        dialogues.addAll(db.qureyDialogues(String.valueOf(ctx.userId)));
        // Taken from the first dialogue the query returns, or 0 when there is none.
        maxDialogueTimestamp = dialogues.isEmpty() ? 0 : dialogues.get(0).getLong("timestamp");
    }

    public ChatEntity addListener(String name, Handler handler) {
        ChatEntity entity = new ChatEntity(handler);
        listeners.put(name, entity);
        return entity;
    }

    public void removeListener(String name) {
        listeners.remove(name);
    }

    public long maxChatTime(String msgId) {
        String value = RealmDB.byString(msgId + "@" + ctx.userId);
        // The last chat time is stored as a string under msgId@userId. A missing or empty value
        // gives 0, and a non-numeric one throws NumberFormatException.
        return StringUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    public void clearDialogNew(String msgId) {
        for (BasicDBObject dialogue : dialogues) {
            if (msgId.equals(dialogue.getString("msgId"))) {
                // Subtracts the dialogue's unread count from the total before zeroing it, then
                // broadcasts the new total.
                ctx.userMsgCount -= dialogue.getInt("new", 0);
                dialogue.append("new", 0);
                db.updateDialogue(dialogue);
                Notification.broadcast(Notification.Name.NewMsgCount, ctx.userMsgCount);
            }
        }
    }

    // stores a message (say, voice, picture, map) and tells the listening screens; an unseen one counts as new
    public void handleMsg(boolean loading, BasicDBObject oMsg, OssEvent event) {
        String msgId = oMsg.getString("msgId");
        // The table name is the msgId with its dashes removed, so a-b-c becomes abc.
        String table = msgId.replaceAll("-", "");
        db.initTable(table);
        db.insertChatMsg(loading, table, oMsg, event);

        // Only messages from others, in a dialogue other than the open one, count as new. Each
        // matching dialogue adds one to its own count and one to the user total.
        if (oMsg.getBoolean("isFromMsg", false) && !msgId.equals(currentMsgId)) {
            for (BasicDBObject dialogue : dialogues) {
                if (msgId.equals(dialogue.getString("msgId"))) {
                    dialogue.append("new", dialogue.getInt("new", 0) + 1).append("timestamp", oMsg.getLong("timestamp"));
                    if (oMsg.getInt("msgType", 0) == Const.MsgType.MSG_TEXT.ordinal()) dialogue.append("message", oMsg.getString("content"));
                    db.updateDialogue(dialogue);
                    Notification.broadcast(Notification.Name.NewMsgCount, ++ctx.userMsgCount);
                }
            }
        }

        Bundle data = new Bundle();
        data.putBoolean("isLoading", loading);
        // The message travels as a JSON string, and the same Bundle is attached to the Message
        // sent to each handler.
        data.putString("msg", oMsg.toString());
        for (ChatEntity entity : listeners.values()) {
            Message msg = entity.handler.obtainMessage(MSG_ARRIVED);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    public class ChatEntity {
        protected Handler handler;

        ChatEntity(Handler handler) {
            this.handler = handler;
        }

        public void touch(String msgId) {
            currentMsgId = msgId;
        }
    }
}
