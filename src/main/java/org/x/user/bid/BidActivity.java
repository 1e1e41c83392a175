/*
 * Shows the signed-in user's profile header above a two-page pager of bid lists, with one page for
 * each indicator title. initView binds the views, fills the header from ctx and hooks up the nav
 * buttons. initData then builds the titles, creates one BidFragment per title and wires the pager,
 * the indicator and the collapsing header together. Fragments report counts back through a
 * callback into updateIndicator, which rewrites the matching title as styled text and refreshes
 * the indicator. The plus button opens a popup menu built on first use; showing it adds a dark
 * overlay to the window and dismissing it clears that overlay.
 */
package org.x.user.bid;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.widget.HeaderViewPager;
import com.mikepenz.iconics.view.IconicsImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.x.conf.HIFont;
import org.x.mobile.BaseActivity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.model.BidListModel;
import org.x.topic.model.TopicListMenuModel;
import org.x.topic.topiclist.MenuAdapter;
import org.x.topic.widget.BubbleDrawableTopRight;
import org.x.views.UI;
import org.x.views.widget.ViewPagerIndicator;

public class BidActivity extends BaseActivity {

    private View mNavView;
    private IconicsImageView mBack;
    private IconicsImageView mPlus;
    private HeaderViewPager mScrollableLayout;
    private ImageView mHeaderImg;
    private RelativeLayout mHeaderParallax;
    private TextView mHeaderUserName;
    private TextView mHeaderUserInfo;
    private View mHeaderColorView;
    private ViewPagerIndicator mHeaderIndicator;
    private CircleImageView mHeaderAvatar;
    private ImageView mHeaderLicence;
    private LinearLayout mHeaderLicenceStartLayout;
    private ViewPager mVp;
    /**
     * Titles shared with the indicator. Index 0 is the pending list and index 1 the taken list,
     * and updateIndicator replaces these two slots with styled text.
     */
    private ArrayList<CharSequence> mIndicatorTitles;
    /**
     * Kept parallel to mIndicatorTitles, so one pager position indexes both a fragment and its
     * title.
     */
    private ArrayList<BidFragment> mFragmentList;
    /**
     * Built on the first call to showMenuPop and reused for every later opening.
     */
    private PopupWindow mMenuPop;


    @Override
    protected int getContentView() {

        return R.layout.activity_bid;
    }

    @Override
    protected void initView() {

        mNavView = UI.findView(this, R.id.bid_nav_layout);
        mBack = UI.findView(this, R.id.bid_nav_left_back);
        mPlus = UI.findView(this, R.id.bid_nav_right_plus);
        mScrollableLayout = UI.findView(this, R.id.bid_scrollable_layout);
        mHeaderImg = UI.findView(this, R.id.bid_header_img);
        mHeaderParallax = UI.findView(this, R.id.bid_header_parallax);
        mHeaderUserName = UI.findView(this, R.id.bid_header_user_name);
        mHeaderUserInfo = UI.findView(this, R.id.bid_header_user_info);
        mHeaderColorView = UI.findView(this, R.id.bid_header_color);
        mHeaderIndicator = UI.findView(this, R.id.bid_header_indicator);
        mHeaderAvatar = UI.findView(this, R.id.bid_header_avatar);
        mHeaderLicence = UI.findView(this, R.id.bid_header_licence);
        mHeaderLicenceStartLayout = UI.findView(this, R.id.bid_header_licence_start_layout);
        mVp = UI.findView(this, R.id.bid_vp);

        // The colour strip starts fully transparent and is faded in by the scroll listener set in
        // initViewPager.
        mHeaderColorView.setAlpha(0);
        // The header stops collapsing at the status bar height plus the toolbar height, so the
        // pager content stays below the navigation bar instead of sliding under it.
        mScrollableLayout.setTopOffset(SystemBarHelper.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(org.x.views.R.dimen.ToolBarHeight));
        SystemBarHelper.setHeightAndPadding(this, mNavView);
        SystemBarHelper.setHeightAndPadding(this, mHeaderIndicator);

        initUserInfo();
        setHeaderViewBackground("bid", mHeaderImg);
        initListener();
    }

    private void initUserInfo() {

        UI.loadImageSkipCache(this, ctx.faceUrl(ctx.userId), mHeaderAvatar);
        mHeaderUserName.setText(ctx.userName);
        // Location line: country and city are joined by a middle dot when both exist, either one
        // is shown alone when only it exists, and the line is hidden when both are empty.
        if (TextUtils.isEmpty(ctx.country)){
            if (TextUtils.isEmpty(ctx.city)){
                mHeaderUserInfo.setVisibility(View.GONE);
            } else {
                mHeaderUserInfo.setText(ctx.city);
            }
        } else {
            if (TextUtils.isEmpty(ctx.city)){
                mHeaderUserInfo.setText(ctx.country);
            } else {
                mHeaderUserInfo.setText(ctx.country + "·" + ctx.city);
            }
        }
        iniUserLicence();
    }

    private void iniUserLicence() {

        // Only the values 0 to 3 pick a badge; any other value leaves the image view as the layout
        // defined it.
        long licence = ctx.licence;
        if (licence == 0){
            mHeaderLicence.setImageResource(R.drawable.licence0);
        } else if (licence == 1){
            mHeaderLicence.setImageResource(R.drawable.licence1);
        } else if (licence == 2){
            mHeaderLicence.setImageResource(R.drawable.licence2);
        } else if (licence == 3){
            mHeaderLicence.setImageResource(R.drawable.licence3);
        }

        // One star icon is appended per credit point, so a credit of 4 shows four stars. Views are
        // only added here, so each call adds another row of stars.
        for (int i=0; i<ctx.credit; i++){

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);

            imageView.setImageDrawable(UI.fontIcon(this, HIFont.Icon.ic_star, 15, -1));
            mHeaderLicenceStartLayout.addView(imageView);
        }
    }

    private void initListener() {

        mBack.setOnClickListener(this);
        mPlus.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // The titles must exist first, because initViewPager creates one fragment per title.
        initIndicator();
        initViewPager();
    }

    private void initIndicator(){

        // Clearing before adding keeps exactly two titles even if this runs again.
        if (mIndicatorTitles == null){

            mIndicatorTitles = new ArrayList<>();

        }
        mIndicatorTitles.clear();
        mIndicatorTitles.add("待抢列表");
        mIndicatorTitles.add("已抢列表");

        mHeaderIndicator.setTabVisibleCount(2);
        mHeaderIndicator.setTabItemTitles(mIndicatorTitles);

    }

    private void initViewPager(){

        if (mFragmentList == null){
            mFragmentList = new ArrayList<>();
        }
        mFragmentList.clear();

        for (CharSequence title : mIndicatorTitles) {

            Bundle bundle = new Bundle();
            bundle.putString("titleTag", title.toString());
            // Each fragment learns its list kind from the "bidName" argument. The equals check
            // matches only while the title is still a plain String, which holds here because
            // initIndicator has just rebuilt the list. The same names, "pending" and "take", come
            // back as the name in onRefreshTag.
            bundle.putString("bidName", "待抢列表".equals(title) ? "pending" : "take");
            BidFragment fragment = (BidFragment) BidFragment.instantiate(this, BidFragment.class.getName(), bundle);
            // Counts that the fragment reports flow into updateIndicator, which restyles that
            // fragment's tab title.
            fragment.setOnRefreshIndicatorTagListener(new BidFragment.OnRefreshIndicatorTagListener() {
                @Override
                public void onRefreshTag(String name, Object value) {

                    updateIndicator(name, value);
                }
            });
            mFragmentList.add(fragment);

        }


        BidFragmentAdapter adapter = new BidFragmentAdapter(getSupportFragmentManager() , mFragmentList);
        mVp.setAdapter(adapter);
        mHeaderIndicator.setViewPager(mVp, 0);
        // The header layout has to know which fragment's list is scrolling so it can decide when
        // the header collapses. Page 0 is set up front, and the page listener below keeps this in
        // step with the selected page.
        mScrollableLayout.setCurrentScrollableContainer(mFragmentList.get(0));

        mVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mScrollableLayout.setCurrentScrollableContainer(mFragmentList.get(position));
            }
        });

        mScrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {

                // Both header views are shifted down by the distance scrolled, which counteracts
                // the scroll and gives a parallax effect.
                mHeaderParallax.setTranslationY(currentY);
                mHeaderImg.setTranslationY(currentY);

                // Fade ratio: 150 scrolled of a maximum of 300 gives an alpha of 0.5, and the
                // strip is fully opaque once the header has collapsed.
                float alpha = 1f * currentY / maxY;
                mHeaderColorView.setAlpha(alpha);
            }
        });

    }

    /**
     * Rebuilds one tab title from a fragment's report. For "pending" the value must be an Integer
     * count, and for "take" it must be a list of aggregate buckets. A null value returns early.
     * Any other name changes no title but still refreshes the indicator.
     */
    private void updateIndicator(String name, Object value) {

        if (value == null){
            return;
        }
        SpannableString result = null;
        if ("pending".equals(name)){
            int count = (int) value;
            // A count of 5 yields "(5)" appended to the first title, and buildIndicatorText
            // shrinks that part.
            String countTag = new StringBuffer().append("(").append(count).append(")").toString();
            String title = "待抢列表" + countTag;
            result = buildIndicatorText(title, countTag, Color.WHITE);
            mIndicatorTitles.set(0, result);

        } else if ("take".equals(name)){

            List<BidListModel.AggsBean> aggs = (List<BidListModel.AggsBean>) value;
            // Buckets named anything other than pending, accept or deny are ignored. A missing
            // bucket counts as zero, and a repeated bucket keeps its last count.
            int pendingCount = 0, acceptCount = 0, denyCount = 0;
            for (BidListModel.AggsBean agg : aggs) {
                if ("pending".equals(agg.getName())){
                    pendingCount = agg.getCount();
                } else if ("accept".equals(agg.getName())){
                    acceptCount = agg.getCount();
                } else if ("deny".equals(agg.getName())){
                    denyCount = agg.getCount();
                }
            }
            StringBuffer strBuffer = new StringBuffer();
            // Only non-zero counts are listed, comma-separated inside brackets. Pending 3, accept
            // 0 and deny 2 gives "(3,2)", and all zeros give no brackets at all.
            boolean hasCount = (pendingCount + acceptCount + denyCount) > 0;
            if (hasCount){
                strBuffer.append("(");
            }
            if (pendingCount > 0){
                strBuffer.append(pendingCount);
            }
            if (acceptCount > 0){
                if (pendingCount > 0){
                    strBuffer.append(",");
                }
                strBuffer.append(acceptCount);
            }

            if (denyCount > 0){
                if (pendingCount > 0 || acceptCount > 0){
                    strBuffer.append(",");
                }
                strBuffer.append(denyCount);
            }

            if (hasCount){
                strBuffer.append(")");
            }

            String title = "已抢列表" + strBuffer.toString();
            // The whole bracket is shrunk first. The accept and deny digits are then recoloured
            // green and red on top of it, while the pending digits get no extra colour here.
            result = buildIndicatorText(title, strBuffer.toString(), Color.WHITE);
            // Each search starts just past the previous number, so equal counts find their own
            // positions. For "(2,2)" with pending 2 and deny 2, the deny search begins one
            // character after the first "2" and so colours the second one.
            int indexPending = 0, indexAccept = -1, indexDeny = 0;
            if (pendingCount > 0){
                indexPending = title.indexOf(String.valueOf(pendingCount));
            }
            if (acceptCount > 0){
                indexAccept = title.indexOf(String.valueOf(acceptCount), indexPending != -1 ? indexPending + String.valueOf(pendingCount).length() : 0);
                if (indexAccept != -1){
                    result.setSpan(new ForegroundColorSpan(0xff43A047), indexAccept, indexAccept + String.valueOf(acceptCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            if (denyCount > 0){
                indexDeny = title.indexOf(String.valueOf(denyCount), indexAccept != -1 ? indexAccept + String.valueOf(acceptCount).length() : indexPending != -1 ? indexPending + String.valueOf(pendingCount).length() : 0);
                if (indexDeny != -1){
                    result.setSpan(new ForegroundColorSpan(0xffE53935), indexDeny, indexDeny + String.valueOf(denyCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            mIndicatorTitles.set(1,result);

        }
        mHeaderIndicator.refreshTabItemTitles(mIndicatorTitles);

    }

    /**
     * Returns the full text with the first occurrence of partStr set to 13 dip and, unless color
     * is -1, recoloured. If partStr does not occur, the text comes back unstyled.
     */
    private SpannableString buildIndicatorText(String totleStr, String partStr, int color){

        SpannableString result = new SpannableString(totleStr);

        int index = totleStr.indexOf(partStr);
        if (index != -1){
            result.setSpan(new AbsoluteSizeSpan(13, true), index, index + partStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (color != -1){
                result.setSpan(new ForegroundColorSpan(color), index, index + partStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * Handles the back and plus buttons registered with this activity in initListener: back
     * finishes the activity and plus opens the menu.
     */
    @Override
    public void handleClick(View v) {

        switch (v.getId()){

            case R.id.bid_nav_left_back:
                finish();
                break;

            case R.id.bid_nav_right_plus:
                showMenuPop();
                break;

        }
    }

    private void showMenuPop(){

        // The window, the adapter and the item listener are created only once; later calls just
        // show the same window again.
        if (mMenuPop == null) {

            View popView = View.inflate(this, R.layout.pop_top_right_arrow_list_layout, null);
            mMenuPop = new PopupWindow(popView, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT, true);
            mMenuPop.setBackgroundDrawable(new BitmapDrawable());
            mMenuPop.setTouchable(true);
            mMenuPop.setFocusable(true);
            mMenuPop.setAnimationStyle(R.style.menu_pop_anim_style);
            // Dismissal, whether it comes from an item tap or another way, removes the dim that
            // applyDim added.
            mMenuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    clearDim();
                }
            });
            BubbleDrawableTopRight drawable = new BubbleDrawableTopRight(UI.dip2px(this, 10));
            popView.setBackground(drawable);

            RecyclerView recy = UI.findView(popView, R.id.pop_list_recy);
            LinearLayoutManager lm = new LinearLayoutManager(this);
            recy.setLayoutManager(lm);

            List<TopicListMenuModel> menus = initMenuData();

            MenuAdapter adapter = new MenuAdapter(this, menus);
            adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view, TopicListMenuModel data) {

                    // Positions follow the order of the entries in initMenuData, so reordering
                    // that list changes which action each row runs.
                    if (position == 0){
                        if (mFragmentList != null && mVp != null && mVp.getAdapter() != null){
                            // Refreshes only the page currently shown. That page's scrollable view
                            // must be an XRecyclerView for this cast to succeed.
                            BidFragment fragment = mFragmentList.get(mVp.getCurrentItem());
                            XRecyclerView recy = (XRecyclerView) fragment.getScrollableView();
                            recy.refresh();
                        }

                    } else if (position == 1){
                        Navigate.self.showCalendar();
                    } else if (position == 2){
                        Navigate.self.h5(UI.localWebUri("i/" + ctx.userId), "正在读取个人资料");
                    }

                    mMenuPop.dismiss();
                }
            });
            recy.setAdapter(adapter);


        }

        // Before the popup has been laid out its width is 0, so itemWidth is negative and the
        // fixed 124dp offset is used. After layout, the measured width minus 30dp shifts the popup
        // that far left of the plus button.
        int itemWidth = mMenuPop.getContentView().getWidth()- UI.dpToPx(this, 30f);
        mMenuPop.showAsDropDown(mPlus, itemWidth <= 0 ? -UI.dip2px(this, 124f) : -itemWidth, 0);
        // A dim amount of 0.4 becomes an alpha of 102 out of 255 in applyDim.
        applyDim(0.4f);

    }

    private List<TopicListMenuModel> initMenuData() {

        List<TopicListMenuModel> menus = new ArrayList<>();
        TopicListMenuModel menu = new TopicListMenuModel();
        menu.setTitle("刷新数据");
        menu.setIcFont("ic_refresh");
        menus.add(menu);

        TopicListMenuModel menu1 = new TopicListMenuModel();
        menu1.setTitle("设置我的档期");
        menu1.setIcFont("ic_date");
        menus.add(menu1);

        TopicListMenuModel menu2 = new TopicListMenuModel();
        menu2.setTitle("设置我的服务");
        menu2.setIcFont("ic_service");
        menus.add(menu2);

        return menus;

    }

    /**
     * Draws a black layer sized to the root view through the root view's overlay. Each call adds
     * another layer, and clearDim removes them all together.
     */
    public void applyDim(float dimAmount){

        ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0,0,parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.add(dim);
    }

    /**
     * Clears every drawable in the root overlay, not only the ones applyDim added.
     */
    public void clearDim(){
        ViewGroup parent = (ViewGroup) getWindow().getDecorView().getRootView();
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.clear();
    }
}
