/*
 * Callback receiving a clicked view and its position within a list.
 */
package org.x.intf;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int postion);
}
