// Stand-in for HiPermission (me.weyye.hipermission, not on Maven Central). There is no user to ask: it reports each
// permission as the system holds it (granted: onGuarantee, else onDeny), then onFinish, then onClose.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private List<PermissonItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public HiPermission permissions(List<PermissonItem> items) {
        this.items = new ArrayList<>(items);
        return this;
    }

    /**
     * animStyle and style return the builder unchanged here; HiPermission applies them to its
     * permission dialog.
     */
    public HiPermission animStyle(int style) {
        return this;
    }

    public HiPermission style(int style) {
        return this;
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        items.clear();
        items.add(new PermissonItem(permission, permission, 0));
        checkMutiPermission(callback);
    }

    public void checkMutiPermission(PermissionCallback callback) {
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).Permission;
            if (checkPermission(context, permission)) {
                callback.onGuarantee(permission, i);
            } else {
                callback.onDeny(permission, i);
            }
        }
        callback.onFinish();
        callback.onClose();
    }
}
