/*
 * Static UI helpers used across activities: typed view lookup, display metrics, icon-font
 * drawables, Glide image-loading variants, soft keyboard control, a window dim overlay, and
 * bottom-sheet menus for sharing and favorites. Several methods only forward to Util or
 * SystemBarHelper. The dim helpers share state through the decor view's overlay: applyDim adds a
 * layer and clearDim removes every overlay drawable.
 */
package org.x.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flyco.systembar.SystemBarHelper;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.mikepenz.iconics.IconicsDrawable;
import com.mongodb.BasicDBObject;
import com.obratec.share.library.bean.ShareEntity;

import org.x.conf.Const;
import org.x.conf.HIFont;
import org.x.core.Util;
import org.x.intf.OnPictureListener;

public class UI {

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * dip2px and dpToPx both forward to the same Util conversion.
     */
    public static int dip2px(Context context, float dp) {
        return Util.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return Util.dpToPx(context, dp);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getStatusBarHeight(Context context) {
        return SystemBarHelper.getStatusBarHeight(context);
    }

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /**
     * True for null, empty or whitespace-only text, because trim strips leading and trailing
     * characters up to the space character.
     */
    public static boolean checkStrIsEmpty(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }

    public static Drawable fontIcon(Context context, HIFont.Icon icon) {
        // actionBar() sizes the icon for an action bar.
        return new IconicsDrawable(context, icon).actionBar();
    }

    public static Drawable fontIcon(Context context, HIFont.Icon icon, int sizeDp, int color) {
        return new IconicsDrawable(context, icon).sizeDp(sizeDp).color(color);
    }

    public static String localWebUri(String uri) {
        return Util.localWebUri(uri);
    }

    public static String localAppIcon(String url) {
        return Util.localAppIcon(url);
    }

    public static BasicDBObject parseMailto(String value) {
        return Util.parseMailto(value);
    }

    // --------------------------------------------------------------------
    // - 图片
    // --------------------------------------------------------------------
    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        // The same resource serves as placeholder and error image, so a failed load keeps the
        // placeholder look.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadImageFitCenter(Context context, String url, ImageView view) {
        Glide.with(context).load(url).fitCenter().into(view);
    }

    public static void loadImageSkipCache(Context context, String url, ImageView view) {
        skipCache(context, url).into(view);
    }

    public static void loadImageSkipCache(Context context, String url, ImageView view, int placeholder) {
        skipCache(context, url).placeholder(placeholder).error(placeholder).into(view);
    }

    private static DrawableRequestBuilder<String> skipCache(Context context, String url) {
        // Bypasses both the memory and disk caches, so each call fetches the URL again, for
        // example for an image that changes behind a fixed address.
        return Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    public static void loadImage(Context context, final int index, final String url, final ImageView view, final OnPictureListener listener) {
        // A SimpleTarget receives the drawable instead of the view. The view may therefore be
        // null, and the listener still gets the loaded picture with its index and url.
        Glide.with(context).load(url).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                if (view != null) view.setImageDrawable(resource);
                listener.loadedPicture(index, url, resource);
            }
        });
    }

    // --------------------------------------------------------------------
    // - 软键盘, 遮罩
    // --------------------------------------------------------------------
    public static void hideSoftKey(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view, the decor view's token is used, so hiding still works when
        // nothing has focus.
        imm.hideSoftInputFromWindow((focus != null ? focus : getRootView(activity)).getWindowToken(), 0);
    }

    public static void showSoftKey(View view) {
        // Focus comes first because the input method only shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showDialogSoftKey(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows: calling it while the keyboard is up hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void applyDim(float dimAmount, Activity activity) {
        ViewGroup root = (ViewGroup) getRootView(activity);
        Drawable dim = new ColorDrawable(Color.BLACK);
        // The dim covers the root's size at call time; a later resize leaves it at the old bounds.
        dim.setBounds(0, 0, root.getWidth(), root.getHeight());
        // dimAmount maps 0..1 onto alpha 0..255; for example, 0.4 gives 102.
        dim.setAlpha((int) (255 * dimAmount));
        // Each call adds another layer, so repeated calls stack darker until clearDim.
        root.getOverlay().add(dim);
    }

    public static void clearDim(Activity activity) {
        ((ViewGroup) getRootView(activity)).getOverlay().clear();
    }

    // --------------------------------------------------------------------
    // - 分享, 收藏
    // --------------------------------------------------------------------
    public static void showShareDialog(Activity activity, BasicDBObject data, BottomSheetListener listener) {
        // The PopupMenu serves only as a Menu factory for the bottom sheet and is never shown.
        Menu menu = new PopupMenu(activity, getRootView(activity)).getMenu();
        // Items sit in the share group with ids equal to icon ordinals, so the listener tells the
        // four targets apart by group and id.
        int group = Const.MenuGroup.share.ordinal();
        menu.add(group, HIFont.Icon.ic_weixin_friend.ordinal(), 0, "微信好友").setIcon(fontIcon(activity, HIFont.Icon.ic_weixin_friend));
        menu.add(group, HIFont.Icon.ic_weixin_circle.ordinal(), 1, "朋友圈").setIcon(fontIcon(activity, HIFont.Icon.ic_weixin_circle));
        menu.add(group, HIFont.Icon.ic_weibo.ordinal(), 2, "新浪微博").setIcon(fontIcon(activity, HIFont.Icon.ic_weibo));
        menu.add(group, HIFont.Icon.ic_qq.ordinal(), 3, "QQ").setIcon(fontIcon(activity, HIFont.Icon.ic_qq));
        new BottomSheet.Builder(activity).setTitle("分享到").setMenu(menu).setData(data).setListener(listener).show();
    }

    public static void showFavoriteDialog(Activity activity, BasicDBObject data, BottomSheetListener listener) {
        Menu menu = new PopupMenu(activity, getRootView(activity)).getMenu();
        int group = Const.MenuGroup.favorite.ordinal();
        // Reads the shared favorites list on org.x.core.Context.self; each entry's list index
        // becomes its menu order.
        for (int i = 0; i < org.x.core.Context.self.favorites.size(); i++) {
            BasicDBObject item = (BasicDBObject) org.x.core.Context.self.favorites.get(i);
            boolean add = item.getBoolean("add", false);
            // An entry flagged add gets id Integer.MAX_VALUE and the create icon, so the listener
            // can tell it apart from entries carrying their stored id.
            menu.add(group, add ? Integer.MAX_VALUE : item.getInt("id"), i, item.getString("title"))
                    .setIcon(fontIcon(activity, add ? HIFont.Icon.ic_create : HIFont.Icon.ic_favorite));
        }
        new BottomSheet.Builder(activity).setTitle("收藏到锦囊").setMenu(menu).setData(data).setListener(listener).show();
    }

    public static ShareEntity createShareEntity(BasicDBObject data) {
        // Title and content come from pageTitle and pageContent, and Util.shareWebUri turns
        // pageUri into the shared link.
        ShareEntity entity = new ShareEntity(data.getString("pageTitle"), data.getString("pageContent"));
        entity.setUrl(Util.shareWebUri(data.getString("pageUri")));
        return entity;
    }
}
