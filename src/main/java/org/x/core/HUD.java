/*
 * Shows a progress HUD and toast messages from any thread. init stores the context, sets global
 * toast colours and text size, and creates a handler; initHUD builds the progress dialog for the
 * current activity. Each public show method acts directly when Util.isMainThread says so.
 * Otherwise it posts a message with a WHAT_ code that the handler turns into the same dialog or
 * toast call. Both init and initHUD must run before any show method, since all of them dereference
 * instance and the off-thread paths use handler.
 */
package org.x.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mikepenz.iconics.IconicsDrawable;

import es.dmoral.toasty.Toasty;

import org.x.conf.HIFont;

public class HUD {
  /**
   * Set only by init; used as the context for every toast and for the info icon.
   */
  protected static Context context;
  public static Handler handler;
  public static KProgressHUD instance;
  public static void init (Context ctx) {
    context = ctx;
    Toasty.Config.getInstance()
        .setErrorColor(Color.parseColor("#FF3D00"))
        .setInfoColor(Color.parseColor("#333333"))
        .setSuccessColor(Color.parseColor("#218052"))
        .setTextSize(16)
        .apply();

    // The no-argument Handler binds to the looper of the thread that calls init, so queued work
    // runs on that thread.
    handler = new Handler () {
      @Override
      public void handleMessage (Message msg) {
        switch (msg.what) {
          case WHAT_LOADING :
            // String.valueOf turns a null obj into the text "null" rather than throwing.
            instance.setLabel(String.valueOf(msg.obj));
            instance.show();
            break;
          case WHAT_HIDE:
            instance.dismiss();
            break;
          case WHAT_PROGRESS:
            // Shows the dialog first so a progress update is visible even when no loading call
            // came before it.
            if (!instance.isShowing()) {
              instance.show();
            }
            instance.setProgress(msg.arg1);
            break;
          case WHAT_TOAST_INFO:
            instance.dismiss();
            // The queued info path builds a white 16 px icon and uses a normal toast, while the
            // main-thread path in showInfo calls Toasty.info.
            Drawable icon = new IconicsDrawable(context, HIFont.Icon.ic_info).sizePx(16).color(Color.WHITE);
            Toasty.normal(context, String.valueOf(msg.obj), icon).show();
            break;
          case WHAT_TOAST_ERROR:
            instance.dismiss();
            Toasty.error(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT, true).show();
            break;
          case WHAT_TOAST_SUCCESS:
            instance.dismiss();
            Toasty.success(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT, true).show();
            break;
        }
      }
    };
  }
  /**
   * The activity the current instance was built for; a new dialog is created only when a different
   * activity is passed.
   */
  private static Activity mCurrAttachActivity = null;
  public static void initHUD (Activity activity) {
    if (activity == null) {
      return ;
    }
    // Passing the same activity again keeps the existing dialog, so its label and progress carry
    // over.
    if (mCurrAttachActivity == null || mCurrAttachActivity != activity) {
      mCurrAttachActivity = activity;
      instance = KProgressHUD.create(activity)
          .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
          .setCancellable(true)
          .setDimAmount(0.5f);
    }
  }
  /**
   * Does nothing when instance.isInValid() is true. On the main thread it dismisses the dialog
   * before the toast so the spinner does not stay over it. Otherwise the message text rides in
   * msg.obj.
   */
  public static void showInfo (final String message) {
    if(!instance.isInValid()){
      if (Util.isMainThread()) {
        instance.dismiss();
        Toasty.info(context, message, Toast.LENGTH_SHORT, true).show();
      }
      else {
        Message msg = new Message();
        msg.what = HUD.WHAT_TOAST_INFO;
        msg.obj = message;
        HUD.handler.sendMessage(msg);
      }
    }
  }

  public static void showError (String message) {
    if(!instance.isInValid()){
      if (Util.isMainThread()) {
        instance.dismiss();
        Toasty.error(context, message, Toast.LENGTH_SHORT, true).show();
      }
      else {
        Message msg = new Message();
        msg.what = HUD.WHAT_TOAST_ERROR;
        msg.obj = message;
        HUD.handler.sendMessage(msg);
      }
    }
  }
  public static void showSuccess (String message) {
    if(!instance.isInValid()){
      if (Util.isMainThread()) {
        instance.dismiss();
        Toasty.success(context, message, Toast.LENGTH_SHORT, true).show();
      }
      else {
        Message msg = new Message();
        msg.what = HUD.WHAT_TOAST_SUCCESS;
        msg.obj = message;
        HUD.handler.sendMessage(msg);
      }
    }
  }

  /**
   * Unlike the show methods, this does not check isInValid before dismissing.
   */
  public static void hide () {
    if (Util.isMainThread()) {
      instance.dismiss();
    }
    else {
      HUD.handler.sendEmptyMessage(HUD.WHAT_HIDE);
    }
  }

  /**
   * The value travels in msg.arg1 on the queued path and reaches setProgress unchanged.
   */
  public static void showProgress (int value) {
    if (Util.isMainThread()) {
      if (!instance.isShowing()) {
        instance.show();
      }
      instance.setProgress(value);
    }
    else {
      Message msg = new Message();
      msg.what = HUD.WHAT_PROGRESS;
      msg.arg1 = value;
      HUD.handler.sendMessage(msg);
    }
  }

  /**
   * Message codes; each one matches exactly one case in the handler built by init.
   */
  protected static final int WHAT_HIDE = 0;
  protected static final int WHAT_LOADING = 1;
  protected static final int WHAT_PROGRESS = 2;
  protected static final int WHAT_TOAST_INFO = 3;
  protected static final int WHAT_TOAST_ERROR = 4;
  protected static final int WHAT_TOAST_SUCCESS = 5;

  /**
   * Uses a fixed default label.
   */
  public static void loading () {
    loading("加载中...");
  }
  public static void loading (String content) {
    if (!instance.isInValid()) {
      if (Util.isMainThread()) {
        instance.setLabel(content);
        instance.show();
      }
      else {
        Message msg = new Message();
        msg.what = HUD.WHAT_LOADING;
        msg.obj = content;
        HUD.handler.sendMessage(msg);
      }
    }
  }
}
