/*
 * Callbacks fired by ChatEmojPageAdapter: one when the delete cell is tapped, one with the tapped
 * emoji.
 */
package org.x.views.chatemoj;

import android.view.View;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * 提供给调用者的回调
 */

public interface OnEmojiconsListener {
    void onEmojiconBackspaceListener(View view);

    void onEmojiconClickedListener(Emojicon emojicon);
}
