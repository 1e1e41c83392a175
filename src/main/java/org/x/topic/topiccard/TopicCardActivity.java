/*
 * Shows topic cards in a flip view, with an overlay list of topic tags that can be shown over
 * them. The category JSON and the continent from the intent are parsed once. Those values are then
 * used for the topic request, the tag request and the extras sent to the post page. The topic list
 * is loaded first and trimmed to items that have pictures. Tags are loaded only after that load
 * succeeds. A failed or empty topic load shows an error and closes the screen. Picking a tag sets
 * the current tag that the plus action sends to the post page. The share, like, chat and favorite
 * card actions each require a login first.
 */
package org.x.topic.topiccard;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.flyco.systembar.SystemBarHelper;
import com.imnjh.imagepicker.SImagePicker;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.x.core.HUD;
import org.x.core.Util;
import org.x.intf.CallbackIntf;
import org.x.mobile.App;
import org.x.mobile.BaseActivity;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.model.TopicListModel;
import org.x.model.TopicTagModel;
import org.x.rpc.ServiceFactory;
import org.x.topic.TopicPostActivity;
import org.x.views.UI;
import org.x.views.flipview.FlipView;
import org.x.views.flipview.OverFlipMode;

import retrofit2.Call;
import retrofit2.Response;

public class TopicCardActivity extends BaseActivity {

    private static final String TAG = TopicCardActivity.class.getSimpleName();
    /**
     * Request code that SImagePicker uses to return its result in showPicker.
     */
    public static final int REQUEST_CODE_IMG = 0x1000;

    private FlipView mLayout;
    private TopicCardPageAdapter mAdapter;
    private List<TopicListModel.ItemsBean> mItems;

    private FrameLayout mTagParent;
    private RecyclerView mTagRecy;
    private TopicCardTagAdapter mTagAdapter;
    private List<TopicTagModel.ItemsBean> mTagItems;

    /**
     * Set to a fixed default in readIntentData and replaced when a tag is picked; it is sent as
     * the "tag" extra to the post page.
     */
    private String mCurrTag;// 当前话题（分类页面使用）
    private String mCategroy; // 分类或频道
    private String mContient; // 国家或者大洲
    /**
     * Parsed category object, sent with both the topic and the tag requests.
     */
    private BasicDBObject mParam;

    @Override
    protected int getContentView() {
        return R.layout.activity_topic_card;
    }

    @Override
    protected void initView() {
        // Dark status bar text is asked for only on KitKat or later, and only on MIUI 6+, Flyme 4+
        // or Android M+.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemBarHelper.isMIUI6Later() || SystemBarHelper.isFlyme4Later() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SystemBarHelper.setStatusBarDarkMode(this);
            }
        }
        mLayout = UI.findView(this, R.id.topic_card_layout);
        mLayout.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        mTagParent = UI.findView(this, R.id.topic_card_tag_parent);
        mTagRecy = UI.findView(this, R.id.topic_card_tag_recy);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        mTagRecy.setLayoutManager(lm);
        // A click on the overlay background goes to handleClick, which hides the tag overlay.
        mTagParent.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // The intent must be read first, because readData sends mParam and mContient.
        readIntentData();
        readData();
    }

    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.topic_card_tag_parent:// 点击非区域讯息取消标签
                hideTopicTagAnim();
                break;
        }

    }

    private void readIntentData() {
        if (null != getIntent()) {
            mCategroy = getIntent().getStringExtra("topicCategory");
            mContient = getIntent().getStringExtra("topicContient");
        }
        try {
            // The category extra is expected to be a JSON object string; a parse error or a result
            // that is not a BasicDBObject is caught and leaves mParam null.
            mParam = (BasicDBObject) JSON.parse(mCategroy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no parsed object, an empty query is used; otherwise mCategroy is replaced by the
        // object's "category" field, so after this it no longer holds the raw JSON.
        if (null == mParam) {
            mParam = new BasicDBObject();
            mCategroy = "";
        } else
            mCategroy = mParam.getString("category", "");

        if (null == mContient) {
            mContient = "";
        }
        // Default tag until the user picks one from the overlay.
        mCurrTag = "封面故事";
    }

    private void readData() {
        // Repeats the empty-query fallback so the request never receives a null mParam.
        if (null == mParam) {
            mParam = new BasicDBObject();
            mCategroy = "";
        }
        // Requests topics stamped with the current time, filtered by continent and the parsed
        // category object.
        ServiceFactory.readTopicsCountry("", "", System.currentTimeMillis(), 1, mContient, mParam)
                .enqueue(new retrofit2.Callback<TopicListModel>() {
                    @Override
                    public void onResponse(Call<TopicListModel> call, Response<TopicListModel> response) {
                        if (response.isSuccessful()) {
                            TopicListModel model = response.body();
                            // Data is used only when a body exists and isXeach() is true; every
                            // other outcome, including network failure, shows the same error and
                            // closes the activity.
                            if (null != model && model.isXeach()) {
                                if (null == mItems)
                                    mItems = new ArrayList<>();
                                // Cleared so that a reload replaces the cards instead of adding to
                                // them.
                                mItems.clear();
                                filterData(model);
                                updateAdapter();
                                // Tags are requested only after topics arrive, so the overlay
                                // never has tags for a screen that failed.
                                readTags();
                            } else {
                                HUD.showError("抱歉，暂无数据");
                                finish();
                            }

                        } else {
                            HUD.showError("抱歉，暂无数据");
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(Call<TopicListModel> call, Throwable throwable) {
                        HUD.showError("抱歉，暂无数据");
                        finish();
                    }
                });
    }

    private void filterData(TopicListModel model) {
        // Keeps only beans that have at least one picture; the others are dropped from the cards.
        if (null != model)
            for (TopicListModel.ItemsBean bean : model.getItems())
                if (null != bean && null != bean.getPictures() && bean.getPictures().size() > 0)
                    mItems.add(bean);
    }

    private void readTags() {
        ServiceFactory.readTopicTagsChannel(mContient, mParam).enqueue(new retrofit2.Callback<TopicTagModel>() {
            @Override
            public void onResponse(Call<TopicTagModel> call, Response<TopicTagModel> response) {
                if (response.isSuccessful()) {
                    TopicTagModel tagModel = response.body();
                    // Tag errors and failures are ignored, and mTagItems stays null or empty, so
                    // showTopicTagAnim never opens the overlay.
                    if (null != tagModel && tagModel.isXeach()) {
                        if (null == mTagItems)
                            mTagItems = new ArrayList<>();
                        mTagItems.clear();
                        mTagItems.addAll(tagModel.getItems());
                        updateTagAdapter();
                    }
                }
            }

            @Override
            public void onFailure(Call<TopicTagModel> call, Throwable throwable) {

            }
        });
    }

    private void updateTagAdapter() {
        // The adapter is built once around mTagItems and wired to its click listener; later loads
        // only notify it.
        if (null == mTagAdapter) {
            mTagAdapter = new TopicCardTagAdapter(this, mTagItems);
            mTagRecy.setAdapter(mTagAdapter);
            initTagAdapterListener();
        } else
            mTagAdapter.notifyDataSetChanged();

    }

    private void updateAdapter() {
        if (null == mAdapter) {
            // The page adapter gets the item list and the count it has when the adapter is first
            // created; later loads only call notifyDataSetChanged.
            mAdapter = new TopicCardPageAdapter(this, mItems, mItems.size());
            mLayout.setAdapter(mAdapter);
            initAdapterListener();
        } else
            mAdapter.notifyDataSetChanged();

    }

    private void initTagAdapterListener() {
        mTagAdapter.setOnItemClickListener(new TopicCardTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, TopicTagModel.ItemsBean item) {
                // The picked tag becomes mCurrTag for the next onPlus, and the overlay closes.
                mCurrTag = item.getName();
                hideTopicTagAnim();
            }
        });
    }

    private void initAdapterListener() {
        mAdapter.setOnElementClickListener(new TopicCardPageAdapter.OnElementClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onPlus() {
                //跳到发帖页
                Intent intent = new Intent(TopicCardActivity.this, TopicPostActivity.class);
                intent.putExtra("tag", mCurrTag);
                intent.putExtra("category", mCategroy);
                intent.putExtra("contient", mContient);
                // Passes along the tag, the parsed category, the continent and a true "source"
                // flag to the post page.
                intent.putExtra("source", true);
                startActivity(intent);
            }

            @Override
            public void onNavTitle() {
                showTopicTagAnim();
            }

            @Override
            public void onBottomClick(int position, View view, TopicListModel.ItemsBean item, int action) {
                // When the user is not logged in, no action runs.
                if (App.self.checkLogin())
                    switch (action) {
                        case TopicCardPageAdapter.ACTION_SHARE:
                            showShare(item);
                            break;
                        case TopicCardPageAdapter.ACTION_LIKE:
                            like(item.getId());
                            break;
                        case TopicCardPageAdapter.ACTION_TALK:
                            Navigate.self.chat(item.getMsgId());
                            break;
                        case TopicCardPageAdapter.ACTION_FAVORITE:
                            showFavorite(item);
                            break;
                    }
            }

            @Override
            public void onContentClick(int position, TopicListModel.ItemsBean item) {
                // Opens the provider URI if it is not empty, else the item URL.
                Navigate.self.h5(TextUtils.isEmpty(item.getProviderUri()) ? item.getUrl() : item.getProviderUri(), item.getTitle());
            }
        });
    }

    private void showFavorite(TopicListModel.ItemsBean item) {
        BasicDBObject oData = new BasicDBObject();
        // Uses the same URI choice as onContentClick, so the favorite points at the page that
        // opens.
        oData.append("pageUri", TextUtils.isEmpty(item.getProviderUri()) ? item.getUrl() : item.getProviderUri());
        oData.append("pageTitle", item.getTitle());
        oData.append("pageContent", item.getContent());
        UI.showFavoriteDialog(this, oData, this);
    }

    private void showShare(TopicListModel.ItemsBean item) {
        BasicDBObject oData = new BasicDBObject();
        oData.append("pageUri", TextUtils.isEmpty(item.getProviderUri()) ? item.getUrl() : item.getProviderUri());
        oData.append("pageTitle", item.getTitle());
        oData.append("pageContent", item.getContent());
        String imgUrl = "";
        // The first picture is the share image; with no pictures an empty URL is sent.
        if (null != item.getPictures() && item.getPictures().size() > 0)
            imgUrl = item.getPictures().get(0).getPicture();
        oData.append("pageImageUrl", imgUrl);
        UI.showShareDialog(this, oData, this);
    }

    private void like(String id) {
        // The like request is sent and its reply and failure are both ignored, so the UI does not
        // change either way.
        ServiceFactory.like(1, id)
                .enqueue(new retrofit2.Callback<BasicDBObject>() {
                    @Override
                    public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {

                    }

                    @Override
                    public void onFailure(Call<BasicDBObject> call, Throwable t) {

                    }
                });
    }

    private void showTopicTagAnim() {
        // The overlay opens only for a logged-in user when at least one tag has loaded.
        if (!App.self.checkLogin() || null == mTagItems || mTagItems.size() < 1)
            return;
        mTagParent.setVisibility(View.VISIBLE);

        // Cards shrink past 0.7 and settle at 0.8 over 300 ms while the overlay fades in over 200
        // ms; hideTopicTagAnim starts its scale from 0.8 to match.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mLayout, "scaleX", new float[]{1f, 0.7f, 0.8f});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mLayout, "scaleY", new float[]{1f, 0.7f, 0.8f});
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mTagParent, "alpha", new float[]{0f, 1f});
        animator1.setDuration(300);
        animator2.setDuration(300);
        animator3.setDuration(200);
        animator1.start();
        animator2.start();
        animator3.start();
    }

    private void hideTopicTagAnim() {
        // Returns at once if the overlay is not visible, so a second hide request does nothing.
        if (mTagParent.getVisibility() != View.VISIBLE)
            return;

        // Cards grow from 0.8, overshoot to 1.1 and settle at full size; the fade-out starts 100
        // ms in.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mLayout, "scaleX", new float[]{0.8f, 1.1f, 1f});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mLayout, "scaleY", new float[]{0.8f, 1.1f, 1f});
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mTagParent, "alpha", new float[]{1f, 0f});
        animator1.setDuration(300);
        animator2.setDuration(300);
        animator3.setDuration(200);
        animator3.setStartDelay(100);
        animator1.start();
        animator2.start();
        animator3.start();
        mTagParent.setVisibility(View.GONE);
    }

    private void showPicker() {
        // Login is checked before asking for permissions.
        if (!App.self.checkLogin()) {
            return;
        }
        // After camera and storage permissions are granted, opens the picker for up to 5 images in
        // 3 columns, with a camera entry, returning under REQUEST_CODE_IMG.
        Util.checkPermission(TopicCardActivity.this, "相机和媒体库", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new CallbackIntf() {
            @Override
            public void onCallback() {
                SImagePicker.from(TopicCardActivity.this)
                        .maxCount(5)
                        .rowCount(3)
                        .pickMode(1)
                        .showCamera(true)
                        .pickText(R.string.enter)
                        .forResult(REQUEST_CODE_IMG);
            }
        });
    }
}
