/*
 * Shows the image paths passed in the launching Intent as a full-screen pager, starting at the
 * given index and keeping a one-based "current/total" label in the navigation bar. initData reads
 * the extras before it builds the pager, and readIntent replaces a missing list with an empty one,
 * so the listeners and adapter work on a real list. The delete button closes the screen with
 * RESULT_OK and the shown page index under EXTRA_CURR_INDEX, leaving the caller to remove that
 * image. The back button finishes without setting a result.
 */
package org.x.topic;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;

import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.views.UI;

/**
 * 话题发表动态，预览图片界面
 */
public class TopicPostPreviewImgActivity extends BaseActivity {

    /**
     * These are extra keys shared with the caller: the path list on launch, and the index, which
     * goes in as the start page and comes back as the page to delete.
     */
    public static final String EXTRA_SELECTOR_IMGS = "imgPaths", EXTRA_CURR_INDEX = "curIndex";

    private IconicsImageView mBack;
    private TextView mNavDel, mNavPage;
    private ViewPager mViewpager;

    private PreviewAdapter mAdapter;

    private ArrayList<String> mSelectorPaths;
    private int mCurIndex;

    @Override
    protected int getContentView() {
        return R.layout.activity_topic_post_preview_img;
    }



    @Override
    protected void initView() {

        SystemBarHelper.setHeightAndPadding(this, findViewById(R.id.topic_post_preview_nav));
        mBack = (IconicsImageView) findViewById(R.id.topic_post_preview_back);
        mNavPage = (TextView) findViewById(R.id.topic_post_preview_page);
        SystemBarHelper.setPadding(this, mNavPage);
        mNavDel = (TextView) findViewById(R.id.topic_post_preview_del);
        mViewpager = (ViewPager) findViewById(R.id.topic_post_preview_vp);

        // note：initListener
        initListener();
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mNavDel.setOnClickListener(this);
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                if (mSelectorPaths.size() > 0) {

                    // The label is one-based, so page index 1 of 5 images reads 2/5.
                    mNavPage.setText((position + 1) + "/" + mSelectorPaths.size());
                }
            }
        });
    }

    @Override
    protected void initData() {

        // note：读取intent
        readIntent();

        if (mSelectorPaths.size() > 0) {
            mNavPage.setText((mCurIndex + 1) + "/" + mSelectorPaths.size());
        } else {
            // With no images the label shows 0/0 rather than 1/0.
            mNavPage.setText("0/0");
        }


        initViewPager();
    }

    private void initViewPager() {

        // The adapter is created once, and later calls only refresh its data. Passing false to
        // setCurrentItem jumps straight to the start page without the scroll animation.
        if (mAdapter == null) {
            mAdapter = new PreviewAdapter();
            mViewpager.setAdapter(mAdapter);

            if (mSelectorPaths.size() > 0) {
                mViewpager.setCurrentItem(mCurIndex, false);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void readIntent() {
        if (getIntent() != null) {
            mSelectorPaths = getIntent().getStringArrayListExtra(EXTRA_SELECTOR_IMGS);
            mCurIndex = getIntent().getIntExtra(EXTRA_CURR_INDEX, 0);

            // A missing extra becomes an empty list, so the size checks and getCount never meet
            // null.
            if (mSelectorPaths == null) {
                mSelectorPaths = new ArrayList<>();
            }
        }
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.topic_post_preview_back:
                finish();
                break;
            case R.id.topic_post_preview_del:
                // The pager shows the caller's list in order, so the current pager index is also
                // the index into that list.
                int index = mViewpager.getCurrentItem();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CURR_INDEX, index);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    class PreviewAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is a fresh ImageView returned as its own key object. That is why
            // isViewFromObject compares by identity and destroyItem removes the object itself.
            ImageView imageView = new ImageView(TopicPostPreviewImgActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            UI.loadImage(TopicPostPreviewImgActivity.this, mSelectorPaths.get(position), imageView);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            return imageView;
        }

        @Override
        public int getCount() {
            return mSelectorPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}
