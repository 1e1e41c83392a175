// Stand-in for KProgressHUD (com.kaopiz:kprogresshud, not on Maven Central): a dialog with a spinner and a label.
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {SPIN_INDETERMINATE}

    private final Activity activity;
    private final Dialog dialog;
    private final TextView label;
    private final ProgressBar bar;

    private KProgressHUD(Activity activity) {
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        bar = new ProgressBar(activity);
        label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        layout.addView(bar);
        layout.addView(label);
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
    }

    public static KProgressHUD create(Activity activity) {
        return new KProgressHUD(activity);
    }

    public KProgressHUD setStyle(Style style) {
        bar.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        return this;
    }

    /**
     * Turns the bar determinate and sets its value; in KProgressHUD a spinner-style HUD has no
     * determinate view, so a progress value there changes nothing.
     */
    public void setProgress(int progress) {
        bar.setIndeterminate(false);
        bar.setProgress(progress);
    }

    public KProgressHUD show() {
        if (!isInValid() && !dialog.isShowing()) dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    // the activity it was made for is gone
    public boolean isInValid() {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
