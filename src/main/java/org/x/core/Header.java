/*
 * Binds an activity's app bar and toolbar views and reacts to their clicks and scrolling. parse
 * creates a Header and runs init, which looks up the bar views, registers click handlers and sets
 * the toolbar as the support action bar. A layout listener keeps measuring until both heights are
 * non-zero, then tells the render listener once. Scroll offsets then show the title only at one
 * exact offset. enable and disable keep a bitmask of header options and toggle the plus and filter
 * icons.
 */
package org.x.core;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.mikepenz.iconics.view.IconicsImageView;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

import org.x.conf.Const;
import org.x.intf.OnHeaderRenderListener;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.views.UI;

public class Header implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

  public Toolbar toolbar;
  public View bgView;
  public TextView lblTitle;
  public AppCompatEditText edtSearch;
  public IconicsImageView iconFilter;
  public IconicsImageView iconHeaderBack;
  public IconicsImageView iconHeaderPost;
  public IconicsImageView iconPlus;
  public IconicsImageView iconScan;
  public SmoothAppBarLayout appbar;
  public TextView iconPostLabel;
  /**
   * Told through headerRenderFinish once the heights are first measured.
   */
  protected OnHeaderRenderListener listener;
  protected BaseActivity activity;

  /**
   * Passes the activity itself as the render listener. Returns null when the appbar or toolbar id
   * is not found.
   */
  public static Header parse (BaseActivity activity) {
    Header result = new Header();
    result.activity = activity;
    if (!result.init(activity))
      result = null;
    return result;
  }

  protected void registerIconClick (IconicsImageView icon) {
    if (icon != null) {
      icon.setOnClickListener(this);
    }
  }

  /**
   * Returns false if either the appbar or the toolbar is missing. In the second case the appbar
   * listeners are already registered.
   */
  public boolean init (OnHeaderRenderListener listener) {
    boolean initiated = true;
    this.listener = listener;
    appbar = (SmoothAppBarLayout) activity.findViewById(R.id.appbar);
    if (appbar == null) {
      initiated = false;
    }
    else {
      // A layout pass can report a zero height, so the listener stays until measureHeight
      // succeeds, then removes itself so headerRenderFinish fires once.
      appbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout () {
          if (measureHeight()) {
            appbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            listener.headerRenderFinish();
          }
        }
      });

      appbar.addOnOffsetChangedListener(this);

      toolbar = (Toolbar) appbar.findViewById(R.id.toolbar);
      if (toolbar == null) {
        initiated = false;
      }
      else {
        edtSearch = (AppCompatEditText) toolbar.findViewById(R.id.headerSearch);
        lblTitle = (TextView) toolbar.findViewById(R.id.headerTitle);
        iconFilter = (IconicsImageView) toolbar.findViewById(R.id.headerIconFilter);
        iconPlus = (IconicsImageView) toolbar.findViewById(R.id.headerIconPlus);
        registerIconClick(iconPlus);
        iconHeaderBack = (IconicsImageView) toolbar.findViewById(R.id.headerIconBack);
        registerIconClick(iconHeaderBack);
        iconScan = (IconicsImageView) toolbar.findViewById(R.id.headerIconScan);
        registerIconClick(iconScan);
        iconHeaderPost = (IconicsImageView) toolbar.findViewById(R.id.headerIconPost);
        registerIconClick(iconHeaderPost);
        iconPostLabel = (TextView) toolbar.findViewById(R.id.headerPostLabel);
        // The post label is a TextView, so registerIconClick cannot take it.
        if (iconPostLabel != null) iconPostLabel.setOnClickListener(this);
        activity.setSupportActionBar(toolbar);
        // Lets SystemBarHelper adjust the toolbar's height and padding for the status bar.
        SystemBarHelper.setHeightAndPadding(activity, toolbar);
      }
    }
    return initiated;
  }
  /**
   * Zero until measureHeight runs; onOffsetChanged reads these only after hasHeight is true.
   */
  public int appbarHeight = 0;
  public int toolbarHeight = 0;
  public boolean hasHeight = false;

  public boolean measureHeight () {
    appbarHeight = appbar.getHeight();
    // The toolbar height counts the ToolBarHeight dimension plus the status bar height.
    int h = (int)activity.getResources().getDimension(org.x.views.R.dimen.ToolBarHeight);
    h += UI.getStatusBarHeight(activity);
    toolbarHeight = h;
    hasHeight = appbarHeight != 0 && toolbarHeight != 0;
    return hasHeight;
  }

  @Override
  public void onOffsetChanged (AppBarLayout appBarLayout, int verticalOffset) {
    // Offsets arriving before measurement are ignored, since zero heights would make the
    // difference meaningless.
    if (hasHeight) {
      int h = appbar.getCurrentOffset();
      // The title shows only when the offset equals appbarHeight minus toolbarHeight, e.g. 300 -
      // 220 - 80 = 0 shows it, while an offset of 100 gives 120 and hides it.
      h = appbarHeight - h - toolbarHeight;
      lblTitle.setVisibility(h == 0 ? View.VISIBLE: View.GONE);
    }
  }

  public void setTitle (String title) {
    lblTitle.setText(title);
  }

  public void setAlpha (float alpha) {
    bgView.setAlpha(alpha);
  }

  public Header enable (Const.HeaderOption ...items) {
    for (int i = 0; i < items.length; i++) {
      Const.HeaderOption o = items[i];
      // Each option sets the bit at its ordinal, e.g. ordinal 2 gives 1 << 2 = 4.
      long v = 1 << o.ordinal();
      option |= v;
      // Only plus and filter change a view; other options only change the bitmask.
      switch (o) {
        case plus:
          iconPlus.setVisibility(View.VISIBLE);
          break;
        case filter:
          iconFilter.setVisibility(View.VISIBLE);
          break;
      }
    }
    return this;
  }

  public Header disable (Const.HeaderOption ...items) {
    for (int i = 0; i < items.length; i++) {
      Const.HeaderOption o = items[i];

      // Clears the same single bit that enable sets.
      option &= ~(1 << o.ordinal());
      switch (o) {
        case plus:
          iconPlus.setVisibility(View.GONE);
          break;
        case filter:
          iconFilter.setVisibility(View.GONE);
          break;
      }
    }
    return this;
  }
  /**
   * Bitmask of enabled header options, one bit per HeaderOption ordinal.
   */
  protected long option;

  @Override
  public void onClick (View view) {
    // Only the plus and back icons act here: plus opens the activity's popup menu and back
    // finishes the activity.
    if (view == iconPlus) {
      activity.showPopmenu(view);
    }
    else if (view == iconHeaderBack) {
      activity.finish();
    }
  }
}
