/*
 * Shows chat images full screen in a swipeable pager with a "current/total" counter. The launching
 * intent supplies a list of image strings, a start index and a message id. Each string is either a
 * URI that is shown directly, or a JSON document that is first downloaded through
 * Context.self.aliyun(). After a download succeeds, the result is shown and written back into the
 * list. initData writes to views that initView finds, so initView must run first. The page
 * listener and the adapter both read mImgUrls, which readIntent fills.
 */
package org.x.chat;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.imnjh.imagepicker.widget.PicturePreviewPageView;
import com.imnjh.imagepicker.widget.subsamplingview.ImageSource;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;

import org.x.conf.Const;
import org.x.core.Context;
import org.x.event.OssEvent;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;

public class ChatPhotoPreviewActivity extends BaseActivity {

    private IconicsImageView mBack;
    private TextView mNavPage;
    private ViewPager mViewpager;
    private PreviewAdapter mAdapter;

    /**
     * After a private image downloads, its entry here is replaced by the downloaded result's
     * string, which later page rebuilds reuse.
     */
    private ArrayList<String> mImgUrls;
    private int mCurrIndex;
    /**
     * Passed to every private-image download; an absent extra becomes "".
     */
    private String mMsgId;

    @Override
    protected int getContentView() {
        return R.layout.activity_chat_photo_preview;
    }

    @Override
    protected void initView() {
        SystemBarHelper.setHeightAndPadding(ChatPhotoPreviewActivity.this,
                findViewById(R.id.chat_photo_preview_nav));
        mBack = (IconicsImageView)findViewById(R.id.chat_photo_preview_back);
        mNavPage = (TextView)findViewById(R.id.chat_photo_preview_page);
        SystemBarHelper.setPadding(this, mNavPage);
        mViewpager = (ViewPager)findViewById(R.id.chat_photo_preview_vp);
        initListener();
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the label adds one; for example, position 2 of 5
                // shows "3/5".
                if (mImgUrls.size() > 0) {
                    mNavPage.setText((position + 1) + "/" + mImgUrls.size());
                }
            }
        });
    }

    @Override
    protected void initData() {
        // readIntent must come first, because both the label and the adapter read mImgUrls.
        readIntent();
        if (mImgUrls.size() > 0) {
            // The page listener fires only on a page change, so the starting label is written here
            // directly.
            mNavPage.setText((mCurrIndex + 1) + "/" + mImgUrls.size());
        } else {
            mNavPage.setText("0/0");
        }
        initViewPager();
    }

    /**
     * The first call attaches a new adapter and jumps to the start page without animation; any
     * later call only refreshes the existing adapter.
     */
    private void initViewPager() {
        if (mAdapter == null) {
            mAdapter = new PreviewAdapter();
            mViewpager.setAdapter(mAdapter);
            if (mImgUrls.size() > 0) {
                // This is skipped for an empty list, which has no page to select.
                mViewpager.setCurrentItem(mCurrIndex, false);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void readIntent() {
        if (getIntent() != null) {
            // The caller must use the extra keys "imgUrls", "imgCurrIndex" and "msgId". A missing
            // list becomes empty below.
            mImgUrls = getIntent().getStringArrayListExtra("imgUrls");
            mCurrIndex = getIntent().getIntExtra("imgCurrIndex", 0);
            mMsgId = getIntent().getStringExtra("msgId");
            if (mMsgId == null) {
                mMsgId = "";
            }
            // A negative start index is clamped to 0.
            if (mCurrIndex < 0) mCurrIndex = 0;
            if (mImgUrls == null) {
                mImgUrls = new ArrayList<>();
            }
        }
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.chat_photo_preview_back:
                finish();
                break;
        }
    }

    class PreviewAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is built fresh, and zooming is allowed up to 15 times.
            final PicturePreviewPageView pageView = new PicturePreviewPageView(container.getContext());
            pageView.setMaxScale(15f);
            final String url = mImgUrls.get(position);
            if (url != null && url.length() > 0) {
                Object object = null;
                try {
                    // A plain URL usually fails to parse and is then treated as null. A quoted
                    // JSON string parses to a String. Both cases load the entry directly, so only
                    // a parsed document reaches the download branch.
                    object = JSON.parse(url);
                } catch (Exception e) {
                    object = null;
                }
                // a JSON document describes a private image that must be fetched first
                if (object == null || object instanceof String) {
                    pageView.setOriginImage(ImageSource.uri(url));
                } else {
                    BasicDBObject image = (BasicDBObject) object;
                    Context.self.aliyun().download(Const.ContentType.privateimage, mMsgId, image, new OssEvent() {
                        @Override
                        public void onComplete(boolean success, final Object object) {
                            // A failed download leaves the page empty, and nothing retries it
                            // here.
                            if (!success) return;
                            // The callback may arrive off the main thread, so the list update and
                            // view change are posted to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Storing the result lets a page the pager rebuilds later take
                                    // the direct branch instead of downloading again. This holds
                                    // as long as the stored string does not itself parse as a JSON
                                    // document.
                                    mImgUrls.set(position, object.toString());
                                    pageView.setOriginImage(ImageSource.uri(object.toString()));
                                }
                            });
                        }
                    });
                }
            }
            pageView.setBackgroundColor(Color.TRANSPARENT);
            container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pageView.setTag(position);
            return pageView;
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}
