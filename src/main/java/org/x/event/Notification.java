/*
 * Posts app events on the default EventBus: a BusEvent for named notifications, a SocketEvent for
 * socket changes and a bare BasicDBObject for web searches, so subscribers receive them by
 * parameter type. Posting returns at once. Besides posting, broadcast with a tag for NewMsgCount
 * also saves the unread count in RealmDB.
 */
package org.x.event;

import com.mongodb.BasicDBObject;

import org.greenrobot.eventbus.EventBus;
import org.x.core.Context;
import org.x.db.RealmDB;

public class Notification {

    public static void broadcast(Name name, int tag, Object data) {
        BusEvent event = new BusEvent();
        event.name = name;
        event.tag = tag;
        event.data = data;
        EventBus.getDefault().post(event);
    }

    /**
     * For NewMsgCount the tag is saved as text under a key ending in the user id, but only while
     * the user id is above 0; e.g. user 7 with tag 3 stores "3" under unreadMsgCount_7. Every name
     * is then posted with a null payload.
     */
    public static void broadcast(Name name, int tag) {
        switch (name) {
            case NewMsgCount:
                if (Context.self.userId > 0) {
                    RealmDB.put("unreadMsgCount_" + Context.self.userId, "" + tag);
                }
                break;
            default:
                break;
        }
        broadcast(name, tag, null);
    }

    public static void socketChange(Name name, String action, BasicDBObject data) {
        SocketEvent event = new SocketEvent();
        event.name = name;
        event.action = action;
        event.data = data;
        EventBus.getDefault().post(event);
    }

    /**
     * Success becomes tag 1 and failure tag 0 under DoneUpgrade, with the error message as the
     * payload.
     */
    public static void upgradeChange(boolean isOk, String errorMessage) {
        BusEvent event = BusEvent.me(Name.DoneUpgrade, isOk ? 1 : 0, errorMessage);
        EventBus.getDefault().post(event);
    }

    /**
     * Progress overload: the tag carries the percent under DoUpgrade.
     */
    public static void upgradeChange(int percent, String errorMessage) {
        BusEvent event = BusEvent.me(Name.DoUpgrade, percent, errorMessage);
        EventBus.getDefault().post(event);
    }

    /**
     * Unlike broadcast(name, tag), this posts NewMsgCount without saving the count.
     */
    public static void NewMsgChange(int count) {
        BusEvent event = BusEvent.me(Name.NewMsgCount, count, null);
        EventBus.getDefault().post(event);
    }

    /**
     * Posted as a raw BasicDBObject with action webSearch, so it goes to subscribers taking
     * BasicDBObject, not BusEvent.
     */
    public static void postWebSearch(String keyword, String value) {
        BasicDBObject objects = new BasicDBObject();
        objects.append("action", "webSearch")
                .append("keyword", keyword)
                .append("param", value);
        EventBus.getDefault().post(objects);
    }
    /**
     * 事件
     */
    public enum Name {
        NewMsgCount,
        DoUpgrade,
        DoneUpgrade,
        Connect,
        ChangePort,
        SocketData,
        Reconnect,
        Success,
        Error,
        ReReadChatList,
        KeepSocketConnect,
    }
}
