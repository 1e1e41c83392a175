// Stand-in for Toasty (GrenderG/Toasty, not on Maven Central): plain toasts; its colours and icons are not drawn.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class Toasty {
    public static Toast normal(Context context, String message, Drawable icon) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, String message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, String message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, String message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * Every setter and apply are ignored; in Toasty they set the colours and text size that later
     * toasts use.
     */
    public static class Config {
        public static Config getInstance() {
            return new Config();
        }

        public Config setErrorColor(int color) {
            return this;
        }

        public Config setInfoColor(int color) {
            return this;
        }

        public Config setSuccessColor(int color) {
            return this;
        }

        public Config setTextSize(int size) {
            return this;
        }

        public void apply() {
        }
    }
}
