// Stands in for the share library's (com.obratec.share.library) toasts.
package com.obratec.share.library.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, @StringRes int resId, boolean isShort) {
        if (context != null) {
            String message = null;
            try {
                message = context.getString(resId);
            } catch (Exception e) {
                message = null;
            }
            if (!TextUtils.isEmpty(message)) {
                showToast(context, message, isShort);
            }
        }
    }

    public static void showToast(Context context, String message, boolean isShort) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }
}
