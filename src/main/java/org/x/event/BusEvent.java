/*
 * Plain event carrier holding a notification name, an integer tag and a payload; the factory
 * methods build it, with tag 0 by default.
 */
package org.x.event;

public class BusEvent {
    public Notification.Name name;
    public int tag;
    public Object data;

    public static BusEvent me(Notification.Name name, Object data) {
        return me(name, 0, data);
    }

    public static BusEvent me(Notification.Name name, int tag, Object data) {
        BusEvent event = new BusEvent();
        event.name = name;
        event.tag = tag;
        event.data = data;
        return event;
    }
}
