/*
 * A horizontally scrolling strip shows a weather icon and text first, then one tappable item per
 * contact, then a group item and an invite button. Items are appended by addItem and end. Each
 * item's index in mItems is its position for selection and badges, so the weather views and the
 * invite button have no position. Tapping an unselected item asks the change listener, and the
 * selection moves only if there is no listener or it returns true. selecteItem then sets the old
 * item to half opacity and makes the new one fully opaque.
 */
package org.x.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.x.views.UI;
import org.x.views.widget.TextDrawable;

/**
 * 聊天头部的联系人栏: 目的地天气与当地时间、每个联系人(私聊)、最后一项群聊、邀请好友。
 * 选中项不透明，其余半透明；切换前问监听者是否允许。
 */
public class TransparentIndicator extends HorizontalScrollView {

    public interface IAnimTabsItemViewChangeListener {
        boolean onChange(TransparentIndicator tabsView, int currentPosition, int oldPosition);
    }

    public interface OnAddFriendListener {
        void onAddFriendClicked();
    }

    private final LinearLayout mStrip;
    private final ImageView mWeatherIcon;
    private final TextView mWeather;
    /**
     * mItems and mBadges grow together in addItemView, so the same index names an item and its red
     * dot.
     */
    private final List<View> mItems = new ArrayList<>();
    private final List<View> mBadges = new ArrayList<>();
    /**
     * Stays -1 until something is selected; selecteItem skips dimming while it is negative.
     */
    private int mSelected = -1;
    private StringSignature mSignature;
    private IAnimTabsItemViewChangeListener mChangeListener;
    private OnAddFriendListener mAddFriendListener;

    public TransparentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        mStrip.setGravity(Gravity.CENTER_VERTICAL);
        addView(mStrip);
        mWeatherIcon = new ImageView(context);
        mWeather = new TextView(context);
        mStrip.addView(mWeatherIcon, new LinearLayout.LayoutParams(UI.dip2px(context, 24), UI.dip2px(context, 24)));
        mStrip.addView(mWeather);
    }

    public void setStringSignature(StringSignature signature) {
        mSignature = signature;
    }

    public void setOnAnimTabsItemViewChangeListener(IAnimTabsItemViewChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnAddFriendListener(OnAddFriendListener listener) {
        mAddFriendListener = listener;
    }

    /**
     * The avatar loads from faceUrl through Glide with the set signature. Until it loads, or if
     * loading fails, it shows a square with the initials in upper case on a color that BizType
     * picks from userId.
     */
    public void addItem(long userId, String faceUrl, String initials, String userName, int userRole, int newCount) {
        Context context = getContext();
        ImageView avatar = new ImageView(context);
        Drawable initialsDrawable = TextDrawable.builder().beginConfig().bold().textColor(Color.WHITE).toUpperCase().endConfig()
                .buildRect(initials, BizType.getInstance().getColor(userId));
        Glide.with(context).load(faceUrl).signature(mSignature).placeholder(initialsDrawable).error(initialsDrawable).dontAnimate().into(avatar);
        addItemView(avatar, userName, newCount);
    }

    /**
     * 联系人之后加上群聊与邀请好友
     */
    public void end() {
        // Call once, after the last addItem. The group item takes the next position, equal to
        // getCount() before this call. The invite button is added straight to the strip, so it has
        // no position and can never be selected.
        TextView group = new TextView(getContext());
        group.setText("群");
        group.setGravity(Gravity.CENTER);
        group.setTextColor(Color.WHITE);
        group.setBackgroundColor(0xFF3DBE8B);
        addItemView(group, "群聊", 0);

        TextView addFriend = new TextView(getContext());
        addFriend.setText("+邀请");
        addFriend.setPadding(UI.dip2px(getContext(), 8), 0, UI.dip2px(getContext(), 8), 0);
        addFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddFriendListener != null) mAddFriendListener.onAddFriendClicked();
            }
        });
        mStrip.addView(addFriend);
    }

    /**
     * Puts the face in a 36dp frame with an 8dp red dot at its top end, shown only when newCount
     * is above 0, and places the label under it. The item starts at half opacity, the unselected
     * look.
     */
    private void addItemView(View face, String label, int newCount) {
        Context context = getContext();
        int size = UI.dip2px(context, 36);
        FrameLayout faceFrame = new FrameLayout(context);
        faceFrame.addView(face, new FrameLayout.LayoutParams(size, size));
        View badge = new View(context);
        badge.setBackgroundColor(Color.RED);
        badge.setVisibility(newCount > 0 ? VISIBLE : GONE);
        faceFrame.addView(badge, new FrameLayout.LayoutParams(UI.dip2px(context, 8), UI.dip2px(context, 8), Gravity.END | Gravity.TOP));

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(UI.dip2px(context, 6), 0, UI.dip2px(context, 6), 0);
        item.addView(faceFrame);
        TextView name = new TextView(context);
        name.setText(label);
        name.setSingleLine(true);
        item.addView(name);
        item.setAlpha(0.5f);

        // Read before the add, so it equals the index the item gets in mItems; the first item gets
        // 0.
        final int position = mItems.size();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected item does nothing and never reaches the listener.
                if (position != mSelected && (mChangeListener == null || mChangeListener.onChange(TransparentIndicator.this, position, mSelected))) {
                    selecteItem(position);
                }
            }
        });
        mItems.add(item);
        mBadges.add(badge);
        mStrip.addView(item);
    }

    public int getCount() {
        return mItems.size();
    }

    public void selecteItem(int position) {
        // Out-of-range positions are ignored, so callers may pass -1 or an index beyond the list.
        if (position < 0 || position >= mItems.size()) return;
        if (mSelected >= 0) mItems.get(mSelected).setAlpha(0.5f);
        mSelected = position;
        mItems.get(position).setAlpha(1f);
    }

    /**
     * Shows or hides the red dot by the same rule as addItemView; the count itself is never
     * displayed.
     */
    public void updateItemNew(int position, int newCount) {
        if (position < 0 || position >= mBadges.size()) return;
        mBadges.get(position).setVisibility(newCount > 0 ? VISIBLE : GONE);
    }

    /**
     * 目的地城市、天气图标与当地时间
     */
    public void setWeather(String city, String icon, String timeZone) {
        // The clock text is set once from the current time in timeZone and does not update on its
        // own. TimeZone.getTimeZone falls back to GMT for an ID it does not recognize.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        mWeather.setText(city + " " + format.format(new Date()));
        Glide.with(getContext()).load(icon).dontAnimate().into(mWeatherIcon);
    }
}
