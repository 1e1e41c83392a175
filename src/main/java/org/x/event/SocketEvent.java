/*
 * Socket event posted on the bus; isLoginAction is true for action login or login3.
 */
package org.x.event;

import com.mongodb.BasicDBObject;

public class SocketEvent {
    public String action;
    public Notification.Name name;
    public BasicDBObject data;

    public boolean isLoginAction() {
        return "login".equals(action) || "login3".equals(action);
    }
}
