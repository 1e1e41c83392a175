/*
 * Shows a swipeable, zoomable gallery of pictures passed in the launching intent, with a page
 * counter and an optional per-picture caption. readIntent turns the pcitureObjs list into mImgUrls
 * and finds the start index, and initViewPager then builds the pages from that list. The
 * page-change listener keeps mCurrentIndex, the counter and the caption in step with the selected
 * page, and records whether a caption is on. Tapping a picture slides the caption out of or back
 * into view, tracked by mCurrState; taps do nothing while no caption is on.
 */
package org.x.h5;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.flyco.systembar.SystemBarHelper;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.views.UI;
import org.x.views.widget.PointerViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseActivity {
    private IconicsImageView mBack;
    private TextView mNavPage;
    private PointerViewPager mViewpager;
    private TextView mDesc;

    private PreviewAdapter mAdapter;
    private ArrayList<String> mImgUrls;
    /**
     * Raw picture maps from the intent: the picture key supplies each URL and the title key the
     * caption, and index i here matches page i of the pager.
     */
    private ArrayList<HashMap<String, Object>> mPictureObjs;
    private int mInitIndex;
    private boolean mEnableTitle;

    /**
     * Slide state of the caption, STATE_SHOW or STATE_HIDE; only showDesc and hideDesc change it.
     */
    private int mCurrState = 0;
    private static final int STATE_SHOW = 0;
    private static final int STATE_HIDE = 1;
    private int mCurrentIndex;
    /**
     * True while a caption is on; descStateChange ignores taps when it is false.
     */
    private boolean mIsShowTitle = false;
    /**
     * Kept so initViewPager can call onPageSelected directly for the first page.
     */
    private ViewPager.OnPageChangeListener mPageListener;

    @Override
    protected int getContentView() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initView() {
        SystemBarHelper.setHeightAndPadding(this, findViewById(R.id.photo_preview_nav));
        mBack = (IconicsImageView) findViewById(R.id.photo_preview_back);

        mNavPage = (TextView) findViewById(R.id.photo_preview_page);
        SystemBarHelper.setPadding(this, mNavPage);

        mViewpager = (PointerViewPager) findViewById(R.id.photo_preview_vp);
        // Asks parent views not to intercept touches, so zoom and swipe gestures reach the pager.
        mViewpager.requestDisallowInterceptTouchEvent(true);

        mDesc = (TextView) findViewById(R.id.photo_preview_desc);
        // Caps the caption at 36% of the display height, e.g. 720 px on a 2000 px display; with
        // the scrolling movement method, longer text scrolls inside that box.
        mDesc.setMaxHeight((int) (UI.getDisplayHeight(this) * 0.36f));
        mDesc.setMovementMethod(new ScrollingMovementMethod());

        initListener();
    }

    private void initListener() {
        mBack.setOnClickListener(this);

        mViewpager.addOnPageChangeListener(mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                // Position is 0-based, so the third page of five reads 3/5.
                if (mImgUrls.size() > 0) {
                    mNavPage.setText((position + 1) + "/" + mImgUrls.size());
                }

                if (mEnableTitle) {
                    // Without a matching picture map the caption is shown empty rather than
                    // hidden, so taps still toggle it.
                    if (mPictureObjs != null && position < mPictureObjs.size()) {
                        final HashMap<String, Object> pictureObj = mPictureObjs.get(position);

                        Object title = pictureObj.get("title");
                        String desc = title == null ? "" : String.valueOf(title);
                        if (TextUtils.isEmpty(desc))
                            desc = "";
                        mDesc.setText(desc);
                        mDesc.setVisibility(View.VISIBLE);
                        mIsShowTitle = true;
                    } else {
                        mDesc.setText("");
                        mDesc.setVisibility(View.VISIBLE);
                        mIsShowTitle = true;
                    }
                } else {
                    mDesc.setVisibility(View.GONE);
                    mIsShowTitle = false;
                }

            }
        });
    }

    @Override
    protected void initData() {
        readIntent();
        // With no pictures the counter reads 0/0 and the pager gets no pages.
        if (mImgUrls.size() > 0) {
            mNavPage.setText((mInitIndex + 1) + "/" + mImgUrls.size());
        } else {
            mNavPage.setText("0/0");
        }

        initViewPager();
    }

    /**
     * 获取数据
     */
    private void readIntent() {
        // These defaults hold when the intent is missing or has no list: no pictures, start at 0,
        // captions off.
        mImgUrls = new ArrayList<>();
        mInitIndex = 0;
        mEnableTitle = false;

        if (getIntent() != null) {

            // Read under the key pcitureObjs, which the launching code must use exactly.
            mPictureObjs = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("pcitureObjs");
            mEnableTitle = getIntent().getBooleanExtra("enableTitle", false);

            String current = getIntent().getStringExtra("current");
            if (mPictureObjs != null) {
                for (HashMap<String, Object> pictureObj : mPictureObjs) {
                    // One URL per map in list order, keeping page positions aligned with
                    // mPictureObjs indices.
                    String url = String.valueOf(pictureObj.get("picture"));
                    if (TextUtils.isEmpty(url))
                        url = "";
                    mImgUrls.add(url);
                }

                if (mImgUrls != null) {
                    // indexOf compares whole strings; a current value not in the list gives -1,
                    // which falls back to the first picture.
                    mInitIndex = mImgUrls.indexOf(current);
                    if (mInitIndex < 0) {
                        mInitIndex = 0;
                    }
                    if (mInitIndex >= mImgUrls.size()) {
                        mInitIndex = mImgUrls.size() - 1;
                    }
                }

            }
        }
        mCurrentIndex = mInitIndex;
        // The caption flag starts from enableTitle before any page is selected.
        mIsShowTitle = mEnableTitle;
    }


    private void initViewPager() {
        if (mAdapter == null) {
            mAdapter = new PreviewAdapter();
            mViewpager.setAdapter(mAdapter);
            // Jumps straight to the start page without a smooth scroll.
            if (mImgUrls.size() > 0)
                mViewpager.setCurrentItem(mInitIndex, false);
            // 停在第一张时 setCurrentItem 不触发页面选中, 标题由此设置
            if (mImgUrls.size() > 0 && mInitIndex == 0)
                mPageListener.onPageSelected(0);
        } else {
            // On later calls the existing adapter is kept and only told to reread mImgUrls.
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void handleClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.photo_preview_back:
                finish();
                break;
            default:
                break;
        }
    }

    class PreviewAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh here and removed again in destroyItem.
            final View view = View.inflate(container.getContext(), R.layout.item_photo_preview, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            final ImageView progress = (ImageView) view.findViewById(R.id.progress);

            // Spins the loading indicator about its own centre, one turn each 800 ms, until Glide
            // reports success or failure and hides it.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            progress.startAnimation(rotateAnimation);

            // Zoom ranges from the fitted size up to 15 times.
            photoView.setMaximumScale(15.0f);
            photoView.setMinimumScale(1.0f);

            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    descStateChange();
                }
            });

            // dontAnimate shows the image without a fade, and fitCenter scales it to fit the page.
            Glide.with(container.getContext()).load(mImgUrls.get(position))
                    .dontAnimate().fitCenter().into(new GlideDrawableImageViewTarget(photoView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    progress.setVisibility(View.GONE);
                }
            });
            photoView.setBackgroundColor(Color.TRANSPARENT);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setTag(Integer.valueOf(position));
            return view;
        }

        @Override
        public int getCount() {
            return mImgUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

    }

    private void descStateChange() {
        if (mIsShowTitle) {
            // mCurrState decides the direction, so each tap reverses the previous one.
            if (mCurrState == STATE_SHOW) {
                hideDesc();
            } else {
                showDesc();
            }
        }
    }

    private void hideDesc() {
        // Slides the caption down by its own full height; setFillAfter keeps it there after the
        // 120 ms run, since the view itself stays visible.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
        ta.setInterpolator(new AccelerateInterpolator());
        ta.setDuration(120);
        ta.setFillAfter(true);
        mDesc.startAnimation(ta);
        mCurrState = STATE_HIDE;
    }

    private void showDesc() {
        // The reverse slide, from one full height below back to the caption's laid-out place.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setDuration(120);
        ta.setFillAfter(true);
        mDesc.startAnimation(ta);
        mCurrState = STATE_SHOW;
    }
}
