/*
 * Base callback carrying permission items; onCallback does nothing by default.
 */
package org.x.intf;

import java.util.List;

import me.weyye.hipermission.PermissonItem;

public abstract class CallbackIntf {
    public List<PermissonItem> mCheckPermissionitems = null;
    public void onCallback() {

    }
}
