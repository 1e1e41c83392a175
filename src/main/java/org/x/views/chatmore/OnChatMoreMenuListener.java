/*
 * Callback that receives the menu item the user tapped in the paged grid.
 */
package org.x.views.chatmore;

public interface OnChatMoreMenuListener {
    void onMenuClickedListener(ChatMoreItemModel menu);
}
