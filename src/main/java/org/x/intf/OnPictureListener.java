/*
 * Callback receiving a loaded drawable together with its index and key.
 */
package org.x.intf;

import android.graphics.drawable.Drawable;

public interface OnPictureListener {
    void loadedPicture(int index, String key, Drawable drawable);
}
