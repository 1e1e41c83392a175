/*
 * Binds each portlet of a ProtletModel to one full-screen dashboard row in a list adapter. Each
 * row has a parallax ViewPager of tabbed pages, a title and search icon, an ad banner over the
 * first page, and a bottom bar of up to four model-driven buttons plus a fixed account button.
 * Tapping a model button fills the activity's shared folder layout with up to two grids built from
 * that button's folders and shows it above the button; tapping a grid item opens an H5 page or a
 * chat. Rows share adapter state: the open button, a click debounce time and a top padding
 * measured once from the tab layout. A one-time guide overlay is shown on the first portlet and
 * remembered in RealmDB.
 */
package org.x.dashboard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gplibrary.weight.GridDotPager;
import com.gplibrary.weight.GridPager;

import java.util.ArrayList;
import java.util.List;

import org.x.conf.HIFont;
import org.x.core.Context;
import org.x.db.RealmDB;
import org.x.mobile.App;
import org.x.mobile.DashboardActivity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.mobile.SearchActivity;
import org.x.model.ProtletModel;
import org.x.model.ProtletModel.PortletsBean;
import org.x.model.ProtletModel.PortletsBean.ButtonsBean;
import org.x.model.ProtletModel.PortletsBean.ButtonsBean.FoldersBean;
import org.x.model.ProtletModel.PortletsBean.ButtonsBean.FoldersBean.ItemsBean;
import org.x.user.UserPortalActivity;
import org.x.util.image.BitmapDecodeTool;
import org.x.util.v4_utils.ViewPagerItem;
import org.x.util.v4_utils.ViewPagerItemAdapter;
import org.x.util.v4_utils.ViewPagerItems;
import org.x.views.ParallaxViewPager;
import org.x.views.UI;
import org.x.views.widget.GradientTextView;
import org.x.views.widget.GuideHelper;
import org.x.views.widget.ZoomTabLayout;

/**
 * Each row is a dashboard_content_l view whose ViewHolder is reused, so every getView call rebinds
 * all page data and bottom buttons from scratch.
 */
public class AdapterL extends BaseAdapter {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Action tags passed to bottomBtnClickListener; only this one is checked, and any other value
     * takes the folder path.
     */
    private final String BOTTOM_BTN_ACTION_SETTING = "personal_settings";

    private final String BOTTOM_BTN_ACTION_OTHER = "other";

    private DashboardActivity mActivity;
    private Context ctx;
    private LayoutInflater inflater;
    private ProtletModel mProtletModel;
    private Drawable mBottomBtnBg;

    /**
     * Static so the static ViewHolder can size the ad layout; each new adapter overwrites them in
     * readWindowPixels.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;

    /**
     * Time of the last accepted folder item click; 0 means none yet, which always lets the first
     * click through.
     */
    private long mPreClickTime = 0l;

    /**
     * Inner button of the bottom button whose folder is open now, or null when no folder is open.
     */
    private LinearLayout mCurrClickBottonBtn;

    /**
     * Cached top padding for the view pager; 0 means it has not been measured yet.
     */
    private int mViewPagerPadding = 0;

    /**
     * readWindowPixels must run here, before getView builds any ViewHolder, because the holder
     * reads the static screen sizes. The folder listener is registered only if the activity's
     * folder layout already exists at this point.
     */
    public AdapterL(DashboardActivity activity, Context ctx, ProtletModel model) {
        mActivity = activity;
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(activity);
        this.mProtletModel = model;
        setFolderHideOrShowListener();
        mBottomBtnBg = mActivity.getDrawable(R.drawable.dash_blur_bg);

        readWindowPixels();
    }

    /**
     * Stores the full display size in pixels, e.g. 1080 and 1920, for the ad layout sizing in
     * ViewHolder.
     */
    private void readWindowPixels() {
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @Override
    public int getCount() {
        // Returns 0 for both a null and an empty portlet list, so an empty model shows no rows.
        return mProtletModel.getPortlets() != null && mProtletModel.getPortlets().size() > 0
                ? mProtletModel.getPortlets().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Not bounds- or null-checked; callers must pass a position below getCount.
        return mProtletModel.getPortlets().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.dashboard_content_l, null);
            holder = new ViewHolder(view, mActivity);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        initPageData(holder, i);
        initBottomBtn(holder, i);
        return view;
    }

    /**
     * Once the folder view hides, clearing the open button makes the next tap on that same button
     * open its folder again instead of hiding it.
     */
    private void setFolderHideOrShowListener() {
        if (mActivity.mFolderLayout != null) {
            mActivity.mFolderLayout.setOnLayoutChangedListener(new Layout.OnLayoutChangedListener() {

                @Override
                public void onLayoutShowOrHide(boolean isShow) {
                    if (!isShow) {
                        if (null != mCurrClickBottonBtn) {

                            mCurrClickBottonBtn = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the views of one row. The five bottom button holders are kept in fixed order; index 4
     * is the account button and the only one with a message-count view.
     */
    static class ViewHolder {
        ParallaxViewPager mDashViewPager;

        ImageButton mDasgSearchIc;

        TextView mDashTitleLabel;

        ZoomTabLayout mDashTabLayout;

        LinearLayout mBottomBtnLayout;

        LinearLayout mDashAdsLayout;

        GradientTextView mDashAdsTitle;

        TextView mDashAdsDesc;

        List<BottomButtonHolder> mBottomBtnHolder;

        public ViewHolder(View view, Activity activity) {
            mDashViewPager = (ParallaxViewPager) UI.findView(view, R.id.dash_viewpager);
            // Starts with a small default background until the portlet image loaded in
            // initPageData replaces it.
            mDashViewPager.setScaleType(1);
            mDashViewPager.setBackground(getBitmap(activity));
            // After the first layout pass has sized the pager, a non-zero current page is applied
            // again; the listener removes itself so this runs only once per holder.
            mDashViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mDashViewPager.getCurrentItem() > 0) {
                                mDashViewPager.setCurrentItem(mDashViewPager.getCurrentItem());
                            }
                            mDashViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
            mDasgSearchIc = (ImageButton) UI.findView(view, R.id.dash_search_ic);
            mDashTitleLabel = (TextView) UI.findView(view, R.id.dash_title_lable);
            mDashTabLayout = (ZoomTabLayout) UI.findView(view, R.id.dash_tab_layout);
            mBottomBtnLayout = (LinearLayout) UI.findView(view, R.id.dash_bottom_btn_layout);
            mDashAdsLayout = (LinearLayout) UI.findView(view, R.id.dash_ads_layout);
            mDashAdsTitle = (GradientTextView) UI.findView(view, R.id.dash_ads_title);
            mDashAdsDesc = (TextView) UI.findView(view, R.id.dash_ads_desc);
            // The ad block is 75% of the screen wide and starts 70% down it, e.g. 810 px wide and
            // 1344 px from the top on a 1080x1920 display.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDashAdsLayout
                    .getLayoutParams();
            lp.width = (int) (mScreenWidth * 0.75f);
            lp.topMargin = (int) (mScreenHeight * 0.7f);
            mDashAdsLayout.setLayoutParams(lp);

            mBottomBtnHolder = new ArrayList();
            BottomButtonHolder bottomBtn = new BottomButtonHolder();
            bottomBtn.mDashBottomBtnParent = (FrameLayout) UI.findView(view, R.id.dash_bottom_btn_parent1);
            bottomBtn.mDashBottomBtn = (LinearLayout) UI.findView(view, R.id.dash_bottom_btn1);
            bottomBtn.mDashBottomBtnImg = (ImageView) UI.findView(view, R.id.dash_bottom_btn1_img);
            bottomBtn.mDashBottomBtnLabel = (TextView) UI.findView(view, R.id.dash_bottom_btn1_label);
            mBottomBtnHolder.add(bottomBtn);

            BottomButtonHolder bottomBtn1 = new BottomButtonHolder();
            bottomBtn1.mDashBottomBtnParent = (FrameLayout)UI.findView(view, R.id.dash_bottom_btn_parent2);
            bottomBtn1.mDashBottomBtn = (LinearLayout) UI.findView(view, R.id.dash_bottom_btn2);
            bottomBtn1.mDashBottomBtnImg = (ImageView) UI.findView(view, R.id.dash_bottom_btn2_img);
            bottomBtn1.mDashBottomBtnLabel = (TextView) UI.findView(view, R.id.dash_bottom_btn2_label);
            mBottomBtnHolder.add(bottomBtn1);

            BottomButtonHolder bottomBtn2 = new BottomButtonHolder();
            bottomBtn2.mDashBottomBtnParent = (FrameLayout)UI.findView(view, R.id.dash_bottom_btn_parent3);
            bottomBtn2.mDashBottomBtn = (LinearLayout) UI.findView(view, R.id.dash_bottom_btn3);
            bottomBtn2.mDashBottomBtnImg = (ImageView) UI.findView(view, R.id.dash_bottom_btn3_img);
            bottomBtn2.mDashBottomBtnLabel = (TextView) UI.findView(view, R.id.dash_bottom_btn3_label);
            mBottomBtnHolder.add(bottomBtn2);

            BottomButtonHolder bottomBtn3 = new BottomButtonHolder();
            bottomBtn3.mDashBottomBtnParent = (FrameLayout)UI.findView(view, R.id.dash_bottom_btn_parent4);
            bottomBtn3.mDashBottomBtn = (LinearLayout) UI.findView(view, R.id.dash_bottom_btn4);
            bottomBtn3.mDashBottomBtnImg = (ImageView) UI.findView(view, R.id.dash_bottom_btn4_img);
            bottomBtn3.mDashBottomBtnLabel = (TextView) UI.findView(view, R.id.dash_bottom_btn4_label);
            mBottomBtnHolder.add(bottomBtn3);

            BottomButtonHolder bottomBtn4 = new BottomButtonHolder();
            bottomBtn4.mDashBottomBtnParent = (FrameLayout)UI.findView(view, R.id.dash_bottom_btn_parent5);
            bottomBtn4.mDashBottomBtn = (LinearLayout) UI.findView(view, R.id.dash_bottom_btn5);
            bottomBtn4.mDashBottomBtnImg = (ImageView) UI.findView(view, R.id.dash_bottom_btn5_img);
            bottomBtn4.mDashBottomBtnLabel = (TextView) UI.findView(view, R.id.dash_bottom_btn5_label);
            bottomBtn4.mDashBottomMsgCount = (TextView) UI.findView(view, R.id.dash_bottom_msgcount);
            mBottomBtnHolder.add(bottomBtn4);
        }

        /**
         * The second decode uses a sample size of 16, so each side shrinks about sixteenfold, e.g.
         * a 1600x2560 image becomes 100x160, which keeps this placeholder cheap in memory.
         */
        private Bitmap getBitmap(Activity activity) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_dash_window_default, options);
            options.inSampleSize = 16;
            options.inJustDecodeBounds = false;
            bp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_dash_window_default, options);
            return bp;
        }
    }

    /**
     * Shows up to four model buttons and then sets up the fixed fifth one. With two model buttons,
     * holders 0 and 1 are filled and shown, holders 2 and 3 are hidden, and holder 4 is the
     * account button; buttons past the fourth in the list are ignored.
     */
    private void initBottomBtn(final ViewHolder holder, int position) {
        List<ButtonsBean> buttonsList = mProtletModel.getPortlets().get(position).getButtons();
        int i = 0;
        for (; i < 4; i++) {
            if (i < buttonsList.size()) {
                ButtonsBean btnBean = buttonsList.get(i);
                UI.loadImageFitCenter(mActivity, UI.localAppIcon(btnBean.getIcon()), holder.mBottomBtnHolder.get(i).mDashBottomBtnImg);
                holder.mBottomBtnHolder.get(i).mDashBottomBtnLabel.setText(btnBean.getTitle());
                hideOrShowBottomBtn(holder, i, true);
                bottomBtnClickListener(holder.mBottomBtnHolder, holder.mBottomBtnHolder.get(i), btnBean.getFolders(), BOTTOM_BTN_ACTION_OTHER);
            } else {
                hideOrShowBottomBtn(holder, i, false);
            }
        }
        // The loop leaves i at 4, so from here on i always refers to the fifth holder, the account
        // button with its fixed label and icon.
        holder.mBottomBtnHolder.get(i).mDashBottomBtnLabel.setText("我的");
        holder.mBottomBtnHolder.get(i).mDashBottomBtnImg.setImageDrawable(
                UI.fontIcon(mActivity, HIFont.Icon.ic_my_account));

        // The badge shows the user's message count only when it is positive, e.g. 3 shows "3"; 0
        // or less hides it.
        if (Context.self.userMsgCount > 0) {
            holder.mBottomBtnHolder.get(i).mDashBottomMsgCount.setText("" + Context.self.userMsgCount);
            holder.mBottomBtnHolder.get(i).mDashBottomMsgCount.setVisibility(View.VISIBLE);
        } else {
            holder.mBottomBtnHolder.get(i).mDashBottomMsgCount.setVisibility(View.GONE);
        }
        bottomBtnClickListener(holder.mBottomBtnHolder, holder.mBottomBtnHolder.get(i), null, BOTTOM_BTN_ACTION_SETTING);
    }

    /**
     * Sets a click handler on the button's outer frame. A second tap on the button whose folder is
     * open hides that folder; any other tap resets the folder layout and either opens the user
     * portal or shows this button's folders.
     */
    private void bottomBtnClickListener(final List<BottomButtonHolder> bottomBtnHolders, final BottomButtonHolder btnHolder, final List<FoldersBean> params, final String action) {
        final FrameLayout btn = btnHolder.mDashBottomBtnParent;
        final LinearLayout btnRect = btnHolder.mDashBottomBtn;
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mCurrClickBottonBtn && btnRect == mCurrClickBottonBtn) {
                    mActivity.mFolderLayout.hideFolderView();
                } else {
                    // The inner rects of all five bottom buttons are collected again on every tap,
                    // because their on-screen positions depend on the current layout and on which
                    // buttons are hidden.
                    mActivity.mFolderLayout.clearRects();
                    for (BottomButtonHolder bottomHolder : bottomBtnHolders) {
                        Rect rect = new Rect();
                        bottomHolder.mDashBottomBtn.getGlobalVisibleRect(rect);
                        mActivity.mFolderLayout.addRect(rect);
                    }

                    int[] point = new int[2];
                    // The account button opens UserPortalActivity only when checkLogin passes, and
                    // it never sets the open button, so no folder is tracked for it.
                    if (BOTTOM_BTN_ACTION_SETTING.equals(action)) {
                        if (App.self.checkLogin()) {
                            Intent intent = new Intent(mActivity, UserPortalActivity.class);
                            mActivity.startActivity(intent);
                        }
                    } else {
                        // A model button with no folders does nothing beyond resetting the rects.
                        if (params != null && params.size() > 0) {
                            // The anchor is the button's horizontal centre raised by 20 dp, e.g. a
                            // button at x=200 that is 180 px wide at density 3 gives x=290 and y
                            // lowered by 60 px.
                            btn.getLocationOnScreen(point);
                            point[0] += btn.getWidth() * 0.5f;
                            point[1] -= UI.dip2px(mActivity, 20);
                            // 第一页
                            final FoldersBean paramBean = params.get(0);
                            GridDotPager grid = (GridDotPager) mActivity.mFolderLayout
                                    .findViewById(R.id.grid1);

                            fillGrid(grid, paramBean);
                            // 第二页
                            final FoldersBean paramBean2;
                            if (params.size() >= 2) {
                                paramBean2 = params.get(1);
                            } else {
                                paramBean2 = null;
                            }
                            GridDotPager grid2 = (GridDotPager) mActivity.mFolderLayout
                                    .findViewById(R.id.grid2);

                            // With only one folder the second grid is filled with the first
                            // folder's items and then made invisible; this must follow fillGrid,
                            // because fillGrid always ends by making its grid visible.
                            if (paramBean2 == null) {
                                fillGrid(grid2, paramBean);
                                grid2.setVisibility(View.INVISIBLE);
                            } else {
                                fillGrid(grid2, paramBean2);
                            }
                            // Recorded before showing, so the next tap on the same button hides
                            // the folder, until the hide listener clears it.
                            mCurrClickBottonBtn = btnRect;
                            // The content view is measured before showFolderView is called with
                            // the anchor point.
                            mActivity.mFolderLayout.mContentView.measure(Integer.MAX_VALUE, Integer.MAX_VALUE);
                            mActivity.mFolderLayout.showFolderView(ctx, point[0],
                                    point[1], false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call replaces both the adapter and the item listener of the grid, so a grid reused for
     * another button only reacts to that button's items.
     */
    private void fillGrid(GridDotPager grid, final FoldersBean paramBean) {
        grid.setAdapter(new BottomBtnContentAdapter(mActivity, paramBean.getItems(), R.layout.dashboard_grid));
        grid.mGridPager.setmItemClickListener(new GridPager.OnItemListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i) {
                // A click is ignored within 500 ms of the last accepted one, e.g. clicks at 1000,
                // 1300 and 1600 ms run at 1000 and 1600 only; the time itself is stored in
                // clickFolderItem.
                if (mPreClickTime == 0l || System.currentTimeMillis() - mPreClickTime > 500) {
                    clickFolderItem(view, paramBean.getItems().get(i));
                }
            }
        });
        grid.setVisibility(View.VISIBLE);
    }

    /**
     * Plays a pulse on the tapped cell, checks login for items that need it, opens the item's
     * target and closes the folder.
     */
    private void clickFolderItem(View view, ItemsBean itemsBean) {
        // Stored first, so the debounce covers this click even if the login check below returns
        // early.
        mPreClickTime = System.currentTimeMillis();
        // Each axis goes 1 to 1.2 and back to 1 over 500 ms, the same span as the click debounce
        // window.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.2f, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.2f, 1);

        scaleXAnim.setDuration(500);
        scaleYAnim.setDuration(500);
        scaleXAnim.start();
        scaleYAnim.start();

        final String title = itemsBean.getName();

        boolean isNeedLogin = itemsBean.isAuth();

        if (isNeedLogin) {
            // If login is required and fails, the method returns early and the folder stays open.
            if (!App.self.checkLogin()) {
                return;
            }
        }

        final String action = itemsBean.getAction();
        // Actions are matched ignoring case; any action other than h5 or consult opens nothing but
        // still closes the folder.
        if (action.equalsIgnoreCase("h5")) {
            final String uri = UI.localWebUri(itemsBean.getUri());
            Navigate.self.h5(uri, title);
        } else if (action.equalsIgnoreCase("consult")) {
            // The chat id embeds the current user id, e.g. user 42 gives "consult-42-0-0-0".
            String msgId = String.format("consult-%d-0-0-0", ctx.userId);
            Navigate.self.chat(msgId);
        }


        mActivity.mFolderLayout.hideFolderView();
    }

    /**
     * View references for one bottom button; the frame takes clicks and visibility, and the inner
     * layout gives the rect used by the folder layout.
     */
    static class BottomButtonHolder {
        FrameLayout mDashBottomBtnParent;

        LinearLayout mDashBottomBtn;

        ImageView mDashBottomBtnImg;

        TextView mDashBottomBtnLabel;

        TextView mDashBottomMsgCount;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button does not keep its space in the bar.
     */
    private void hideOrShowBottomBtn(ViewHolder viewHolder, int i, boolean isShow) {
        viewHolder.mBottomBtnHolder.get(i).mDashBottomBtnParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds one portlet to the row: search icon and title, one tab page per portlet page, the top
     * padding, the guide, the background image, the bottom bar background, the ad block and the
     * page listener.
     */
    private void initPageData(final ViewHolder holder, final int position) {
        holder.mDasgSearchIc.setImageDrawable(UI.fontIcon(mActivity, HIFont.Icon.ic_search_new));
        final PortletsBean protletBean = mProtletModel.getPortlets().get(position);
        clickJumpSearch(protletBean.getName(), holder.mDasgSearchIc, holder.mDashViewPager);

        holder.mDashTitleLabel.setText(protletBean.getName());

        final ViewPagerItems pages = new ViewPagerItems(mActivity);
        PortletsBean.PagesBean page;
        for (int i = 0; i < protletBean.getPages().size(); i++) {
            page = protletBean.getPages().get(i);
            // Every tab page uses the same layout; its content is filled later when the pager
            // instantiates that page.
            pages.add(ViewPagerItem.of(page.getTitle(), R.layout.frag_dash_tab_content));
        }

        final ViewPagerItemAdapter adapter = new ViewPagerItemAdapter(pages);
        // The position here is the tab page index, not the portlet position of the outer method.
        adapter.setOnViewInstantiateListener(new ViewPagerItemAdapter.OnViewInstantiateListener() {
            @Override
            public void onViewInstantiate(View view, final int position) {
                final List<PortletsBean.PagesBean.ViewsBean> viewsBeans = protletBean.getPages().get(position).getViews();
                RecyclerView recy = (RecyclerView) UI.findView(view, R.id.dash_tab_content_recy);
                if (position == 0) {
                    // The first tab uses a two-column grid. When it has exactly three views, the
                    // first spans both columns, e.g. views A, B, C show A on its own line above B
                    // and C; any other count puts every view in one column cell.
                    final GridLayoutManager manager = new GridLayoutManager(mActivity, 2);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                        @Override
                        public int getSpanSize(int i) {
                            return viewsBeans != null && viewsBeans.size() == 3 && i == 0 ? manager.getSpanCount() : 1;
                        }
                    });
                    recy.setLayoutManager(manager);
                    recy.setAdapter(new TabContentAdapter(mActivity, viewsBeans, recy, protletBean.getName()));
                } else {
                    // Every later tab shows its views as a single vertical list.
                    LinearLayoutManager lm = new LinearLayoutManager(mActivity);
                    lm.setOrientation(LinearLayoutManager.VERTICAL);
                    recy.setLayoutManager(lm);
                    recy.setAdapter(new TabContentListAdapter(mActivity, viewsBeans, recy, protletBean.getName()));
                }

            }
        });
        holder.mDashViewPager.setOverlapPercentage(0.99f)
                .setAdapter(adapter);

        holder.mDashTabLayout.setupWithViewPager(holder.mDashViewPager);
        holder.mDashTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // 自定义 Tab
        for (int i = 0; i < protletBean.getPages().size(); i++) {
            View itemView = inflater.inflate(R.layout.dashboard_tab_text, null);
            TextView text = (TextView) itemView.findViewById(R.id.dash_tab_text);
            text.setText(protletBean.getPages().get(i).getTitle());
            holder.mDashTabLayout.getTabAt(i).setCustomView(itemView);
        }

        holder.mDashTabLayout.adjustTabStatus(0);

        // A zero indicator height hides the default underline under the selected tab.
        holder.mDashTabLayout.setSelectedTabIndicatorHeight(0);

        // The padding is measured once per adapter after the first layout: the tab layout's screen
        // Y plus 43 dp, e.g. 72 px plus 129 px at density 3 gives 201 px. Later rows reuse the
        // cached value. The guide is started only after this, because it uses the padding.
        if (mViewPagerPadding == 0) {
            holder.mDashTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] location = new int[2];
                            holder.mDashTabLayout.getLocationOnScreen(location);
                            location[1] += UI.dip2px(mActivity, 43);
                            mViewPagerPadding = location[1];
                            holder.mDashViewPager.setPadding(0, mViewPagerPadding, 0, 0);
                            initGuideView(holder, position);
                            holder.mDashTabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        } else {
            holder.mDashViewPager.setPadding(0, mViewPagerPadding, 0, 0);
            initGuideView(holder, position);
        }

        // The image address kept in the pager's tag skips reloading when a recycled row binds the
        // same portlet image again.
        if (holder.mDashViewPager.getTag() == null ||
                !holder.mDashViewPager.getTag().equals(protletBean.getImage())) {
            holder.mDashViewPager.setTag(protletBean.getImage());
            // Glide delivers the bitmap asynchronously; the parallax parameters are recomputed
            // after the background changes.
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.mDashViewPager.setBackground(resource);
                    holder.mDashViewPager.invalidateParallaxParameters();
                }
            };
            // 先异步加载图片，再设置为 viewpager 背景
            Glide.with(mActivity).load(protletBean.getImage()).asBitmap().into(target);
        }
        // One drawable instance, loaded in the constructor, is set on the bottom bar of every row.
        holder.mBottomBtnLayout.setBackground(mBottomBtnBg);
        initAdsData(holder, protletBean);
        initViewPagerListener(holder);
    }

    private void initViewPagerListener(final ViewHolder holder) {
        holder.mDashViewPager.addThreePageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While scrolling from the first page toward the second, the ad block fades with
                // the offset, e.g. offset 0.25 gives alpha 0.75.
                if (position == 0 || position == 1) {
                    if (position == 0) {
                        holder.mDashAdsLayout.setAlpha(1 - positionOffset);
                    } else if (position == 1) {

                    } else {
                        holder.mDashAdsLayout.setAlpha(0);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // After a page settles, the ad block is fully shown only on the first page and
                // removed from layout on any other.
                holder.mDashAdsLayout.setAlpha(position == 0 ? 1 : 0);
                holder.mDashAdsLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    /**
     * The ad block is filled only while the pager is on its first page. It is removed when both
     * title and description are empty; otherwise each text is shown only if it is non-empty.
     */
    private void initAdsData(final ViewHolder holder, final PortletsBean protletBean) {
        if (holder.mDashViewPager.getCurrentItem() == 0) {
            if (TextUtils.isEmpty(protletBean.getTitle()) && TextUtils.isEmpty(protletBean.getDescription())) {
                holder.mDashAdsLayout.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(protletBean.getTitle())) {
                    holder.mDashAdsTitle.setText(protletBean.getTitle());
                    holder.mDashAdsTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.mDashAdsTitle.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(protletBean.getDescription())) {
                    holder.mDashAdsDesc.setText(protletBean.getDescription());
                    holder.mDashAdsDesc.setVisibility(View.VISIBLE);
                } else {
                    holder.mDashAdsDesc.setVisibility(View.GONE);
                }

                holder.mDashAdsLayout.setVisibility(View.VISIBLE);
                holder.mDashAdsLayout.setAlpha(1);
                holder.mDashAdsLayout.setOnClickListener(new View.OnClickListener() {
                    // Tapping the ad opens the portlet's uri with its title and its local-enable
                    // flag.
                    @Override
                    public void onClick(View v) {
                        //点击就跳H5
                        Navigate.self.h5(protletBean.getUri(), protletBean.getTitle(), protletBean.isEnableLocal());
                    }
                });
            }
        } else {
            holder.mDashTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The guide is only shown for the first portlet, and only while no value is stored under its
     * key; any non-empty stored value suppresses it.
     */
    private void initGuideView(ViewHolder holder, int position) {
        if (position == 0) {
            String isShow = RealmDB.byString("isShowGuideView");
            if (TextUtils.isEmpty(isShow)) {
                final GuideHelper helper = new GuideHelper(mActivity);
                View bottomView = helper.inflate(R.layout.guide_bottom_view);
                Button bottomNext = (Button) UI.findView(bottomView, R.id.guide_bottom_next);
                Button bottomClose = (Button) UI.findView(bottomView, R.id.guide_bottom_close);
                View rightView = helper.inflate(R.layout.guide_right_view);
                TextView rightHint = (TextView) UI.findView(rightView, R.id.guide_right_hint);
                Button rightNext = (Button) UI.findView(rightView, R.id.guide_right_next);
                Button rightClose = (Button) UI.findView(rightView, R.id.guide_right_close);

                // The right hint is pushed down to 48 dp below the view pager's top padding, so it
                // sits under the tab row.
                rightHint.setPadding(0, mViewPagerPadding + UI.dpToPx(mActivity, 48), 0, 0);

                GuideHelper.TipData bottomTip = new GuideHelper.TipData(bottomView,
                        Gravity.BOTTOM);
                GuideHelper.TipData rightTipTag = new GuideHelper.TipData(R.drawable.arrow_top_right,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, holder.mDashTabLayout);
                GuideHelper.TipData rightTip = new GuideHelper.TipData(rightView,
                        Gravity.BOTTOM);

                // First page shows the bottom tip; the second shows an arrow under the tab layout
                // together with the right tip.
                helper.addPage(false, bottomTip);
                helper.addPage(false, rightTipTag, rightTip);
                helper.show(false);

                bottomNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.nextPage();
                    }
                });

                rightNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.nextPage();
                    }
                });

                bottomClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.dismiss();
                    }
                });

                rightClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.dismiss();
                    }
                });
                // Written as soon as the guide is shown, not on dismiss, so it appears only once
                // even if the user leaves it unfinished.
                RealmDB.put("isShowGuideView", "xx");
            }
        }
    }


    /**
     * Search opens with the portlet name and, when the pager has a background bitmap, a blurred
     * and scaled copy of it sent as bytes.
     */
    private void clickJumpSearch(final String title, ImageButton mDasgSearchIc, final ParallaxViewPager viewPager) {
        mDasgSearchIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                if (viewPager.getBitmap() != null) {
                    intent.putExtra("searchBlurBKG", BitmapDecodeTool.bitmap2Bytes(
                            BitmapDecodeTool.scaleBlurBitmap(viewPager.getBitmap(), 20, 16)));
                }
                intent.putExtra("searchContient", title);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Returns the model this adapter was built with, the same instance all rows read from.
     */
    public ProtletModel getData() {
        return mProtletModel;
    }
}
