// Stand-in for HiPermission's PermissonItem (me.weyye.hipermission, not on Maven Central); no dialog shows its name and icon.
package me.weyye.hipermission;

public class PermissonItem {
    public final String Permission;

    public PermissonItem(String permission, String permissionName, int permissionIconRes) {
        Permission = permission;
    }
}
