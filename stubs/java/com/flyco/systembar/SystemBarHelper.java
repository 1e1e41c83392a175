// Stands in for FlycoSystemBar's SystemBarHelper: a see-through status bar over the content, dark status bar icons,
// views grown by the status bar's height, and whether the ROM is MIUI 6+ or Flyme 4+ (read from the device).
package com.flyco.systembar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemBarHelper {
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	/**
	 * Unlike the library, no Android version is checked first, so window.setStatusBarColor, which
	 * exists only from API 21, is called on any device.
	 */
	public static void immersiveStatusBar(Activity activity, float alpha) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.argb((int) (alpha * 255), 0, 0, 0));
		addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/**
	 * Only the standard light-status-bar flag (API 23) is set; no MIUI- or Flyme-specific dark
	 * mode is tried here.
	 */
	public static void setStatusBarDarkMode(Activity activity) {
		addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	private static void addSystemUiFlags(Activity activity, int flags) {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
	}

	public static void setPadding(Context context, View view) {
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
	}

	public static void setHeightAndPadding(Context context, View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params.height > 0)
			params.height += getStatusBarHeight(context);
		setPadding(context, view);
	}

	public static boolean isMIUI6Later() {
		try {
			String code = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.miui.ui.version.code");
			return !code.isEmpty() && Integer.parseInt(code) >= 4;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFlyme4Later() {
		Matcher flyme = Pattern.compile("Flyme\\D*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY);
		return flyme.find() && Integer.parseInt(flyme.group(1)) >= 4;
	}
}
