/*
 * Edits an EditText for an emoji keyboard: input replaces the selection, and backspace simulates a
 * delete key press.
 */
package org.x.views.chatemoj;

import android.view.KeyEvent;
import android.widget.EditText;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class ChatEmojUtil {

    /**
     * 在光标处插入表情, 替换选中的文字
     */
    public static void input(EditText editText, Emojicon emojicon) {
        // -1 (no selection) becomes 0, and min/max orders a backward selection; for example, start
        // 5 and end 2 replaces 2..5.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
