/*
 * Lets the user write a topic post with a title, a body and up to five images, then publishes it.
 * Intent extras supply the tag, category and contient labels. One list of picked image paths is
 * shared by the grid adapter, the drag helper and the picker and preview result handlers.
 * Submitting checks the input and uploads every image, while a listener counts finished uploads.
 * When the count reaches the number of images, the post is sent with the uploaded object keys, or
 * a retry dialog appears if any upload failed.
 */
package org.x.topic;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.imnjh.imagepicker.SImagePicker;
import com.mongodb.BasicDBObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.x.conf.Const;
import org.x.core.HUD;
import org.x.core.Util;
import org.x.db.AliyunNew;
import org.x.intf.CallbackIntf;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.topic.widget.RestrictDialogView;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发布帖子！
 */

public class TopicPostActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Request code that marks results coming back from the image picker in onActivityResult.
     */
    private static final int REQUEST_CODE_IMG = 0X1001;

    /**
     * Request code for the preview screen; an OK result from it removes the image at the returned
     * curIndex.
     */
    private static final int REQUEST_CODE_PREVIEW = 0X1002;

    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_CONTIENT = "contient";
    /**
     * Keys read in readIntent; the boolean under EXTRA_SOURCE_FILP switches the header and hints
     * to the cover-story wording.
     */
    public static final String EXTRA_SOURCE_FILP = "source";

    private String mTag, mCategory, mContient;
    private boolean mIsFilp;
    private EditText mTitle, mContent;
    private RecyclerView mImgRecy;
    private TextView mTvContient, mTvCategory;
    private CircularProgressButton mSubmit;
    private RelativeLayout mCategoryLayout;
    /***遮罩，用于不让用户点击下面过来的view*/
    private FrameLayout mMaskLayout;
    /**
     * Selected image paths, shared by reference with the adapter and the drag callback. It is
     * created once in readIntent and afterwards only changed in place, never reassigned.
     */
    private ArrayList<String> mSelectorImgPaths;
    private boolean mOriginalImg;
    private TopicPostImgAdapter mImgAdapter;
    /**
     * Form text captured at submit time and later passed to doPostTopic after the uploads finish.
     */
    private String mTitleStr, mContentStr;
    /**
     * Paths not yet uploaded successfully in the current round; submitPost fills it with every
     * selected path, and each successful upload removes its own path.
     */
    private ArrayList<String> mUploadFailImgPaths = new ArrayList<>();
    /**
     * Maps each successfully uploaded local path to the object key returned by the upload.
     */
    private HashMap<String, String> mUploadSuccImgMap = new HashMap<>();
    /**
     * Number of uploads that have ended, in success or failure, since the last submit or retry; it
     * is compared with the selection size to detect the end of a round.
     */
    private int mUploadCounter = 0;
    /**
     * Built once in showRestrictDialog and reused for later validation messages.
     */
    private AlertDialog mRestrictDialog;
    private RestrictDialogView mRestrictDialogView;

    @Override
    protected int getContentView() {
        return R.layout.activity_topic_post;
    }

    @Override
    protected void initView() {
        mTitle = (EditText) findViewById(R.id.topic_post_title);
        mContent = (EditText) findViewById(R.id.topic_post_content);
        mImgRecy = (RecyclerView) findViewById(R.id.topic_post_img_recy);
        mTvContient = (TextView) findViewById(R.id.topic_post_contient);
        mTvCategory = (TextView) findViewById(R.id.topic_post_category);
        mSubmit = (CircularProgressButton) findViewById(R.id.topic_post_submit);
        mCategoryLayout = (RelativeLayout) findViewById(R.id.topic_post_category_layout);

        mMaskLayout = (FrameLayout) findViewById(R.id.topic_post_mask);
        // Hidden until a submit starts; while visible it takes the clicks meant for the form
        // beneath it.
        mMaskLayout.setVisibility(View.GONE);
        //设置RecyclerView
        final GridLayoutManager gm = new GridLayoutManager(this, 4);
        // Four image cells per grid row.
        mImgRecy.setLayoutManager(gm);

        mTitle.setOnTouchListener(this);
        mContent.setOnTouchListener(this);
        mSubmit.setOnClickListener(this);
        mMaskLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // readIntent must run first: it creates the image list and sets the label defaults that
        // the next two calls read.
        readIntent();
        initNavTitleAndCategory();
        initAdapter();
    }

    private void readIntent() {
        if (getIntent() != null) {
            mTag = getIntent().getStringExtra(EXTRA_TAG);
            mCategory = getIntent().getStringExtra(EXTRA_CATEGORY);
            mContient = getIntent().getStringExtra(EXTRA_CONTIENT);
            mIsFilp = getIntent().getBooleanExtra(EXTRA_SOURCE_FILP, false);
            //初始化
            if (mSelectorImgPaths == null) {
                mSelectorImgPaths = new ArrayList<>();
            }
            // Missing extras become empty strings, so the label logic can call equals and
            // concatenate without null checks.
            if (TextUtils.isEmpty(mTag)) {
                mTag = "";
            }
            if (TextUtils.isEmpty(mCategory)) {
                mCategory = "";
            }
            if (TextUtils.isEmpty(mContient)) {
                mContient = "";
            }
        }
    }

    private void initNavTitleAndCategory() {
        // The cover-story flag replaces the header title and both input hints; otherwise the
        // header adds the tag when one is set.
        if (mIsFilp) {
            header.setTitle("我要上封面");
        } else {
            header.setTitle(TextUtils.isEmpty(mTag) ? "分享我的" : "分享我的-" + mTag);
        }
        if (mIsFilp) {
            mTitle.setHint("在这里输入封面故事的标题");
            mContent.setHint("在这里输入封面故事");
        }
        mTvContient.setText(mContient);
        // Label rules, e.g. category "A" and tag "B" show "A_B". Equal values show once, an empty
        // category shows only the tag, and an empty tag shows only the category.
        if (TextUtils.isEmpty(mCategory)) {
            if (!TextUtils.isEmpty(mTag)) {
                mTvCategory.setText(mTag);
            }
        } else {
            if (mCategory.equals(mTag)) {
                mTvCategory.setText(mCategory);
            } else {
                mTvCategory.setText(TextUtils.isEmpty(mTag) ? mCategory : mCategory + "_" + mTag);
            }
        }
    }

    private void initAdapter() {
        // The adapter gets the same list object that the touch callback and the result handlers
        // mutate.
        if (mImgAdapter == null) {
            mImgAdapter = new TopicPostImgAdapter(this, mSelectorImgPaths);
        }
        mImgRecy.setAdapter(mImgAdapter);
        //添加长按拖拽事件
        final TopicPostItemTouchHelpCallback itemTouchHelperCallback = new TopicPostItemTouchHelpCallback(mImgAdapter, mSelectorImgPaths);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        touchHelper.attachToRecyclerView(mImgRecy);
        mImgRecy.addOnItemTouchListener(new OnRecyclerItemClickListener(mImgRecy) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder holder) {
                // With fewer than five images, a long press at the position equal to the list size
                // is ignored, because that slot holds the add-image button. For example, with 3
                // images position 3 is ignored and positions 0 to 2 can be dragged.
                if (mSelectorImgPaths.size() >= 5 || (mSelectorImgPaths.size() < 5
                        && holder.getLayoutPosition() != mSelectorImgPaths.size())) {
                    //隐藏最后一个添加图片的按钮
                    mImgAdapter.setHidIcon(true);
                    //拖拽元素
                    touchHelper.startDrag(holder);
                }
            }
        });
        mImgAdapter.setOnElementClickListener(new TopicPostImgAdapter.OnElementClickListener() {
            @Override
            public void onDel(int pos, View holder, String item) {
                if (pos >= 0 && pos < mSelectorImgPaths.size()) {
                    mSelectorImgPaths.remove(pos);
                    mImgAdapter.notifyItemRemoved(pos);
                    // Later items shift up by one, so their bound positions are refreshed; e.g.
                    // removing position 1 of 4 leaves 3 items and rebinds positions 1 to 2.
                    if (pos != mSelectorImgPaths.size()) { // 如果移除的是最后一个，忽略
                        mImgAdapter.notifyItemRangeChanged(pos, mSelectorImgPaths.size() - pos);
                    }
                }
            }

            @Override
            public void onEnlarge(int pos, View holder, String item) {
                Intent intent = new Intent(TopicPostActivity.this, TopicPostPreviewImgActivity.class);
                // Sends the whole path list and the tapped index; the preview's OK result is
                // handled under REQUEST_CODE_PREVIEW.
                intent.putExtra("imgPaths", mSelectorImgPaths);
                intent.putExtra("curIndex", pos);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onGoAdd() {
                showPicker();
            }
        });

    }

    private void showPicker() {
        // The picker is opened from the callback given to the permission check. It allows at most
        // five images, shows three per row and preselects the current list.
        Util.checkPermission(this, "相机和媒体库",
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, new CallbackIntf() {
                    @Override
                    public void onCallback() {
                        SImagePicker
                                .from(TopicPostActivity.this)
                                .maxCount(5)
                                .rowCount(3)
                                .setSelected(mSelectorImgPaths)
                                .pickMode(1)
                                .showCamera(true)
                                .pickText(R.string.enter)
                                .forResult(REQUEST_CODE_IMG);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HUD.initHUD(this);
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_IMG) {
                ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                mOriginalImg = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
                // The picker returns the whole selection, so it replaces the list contents in
                // place instead of being appended.
                mSelectorImgPaths.clear();
                if (pathList != null && pathList.size() > 0) {
                    mSelectorImgPaths.addAll(pathList);
                }
                mImgAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_PREVIEW) {
                // An index outside the list, including the -1 default, removes nothing.
                int index = data.getIntExtra("curIndex", -1);
                if (index >= 0 && index < mSelectorImgPaths.size()) {
                    mSelectorImgPaths.remove(index);
                    mImgAdapter.notifyItemRemoved(index);
                    if (index != mSelectorImgPaths.size()) {
                        mImgAdapter.notifyItemRangeChanged(index, mSelectorImgPaths.size() - index);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // When the touched field has text to scroll, the parent is asked not to intercept, so the
        // drag scrolls the field; interception is allowed again on ACTION_UP. Returning false
        // keeps the normal EditText handling.
        if ((view.getId() == R.id.topic_post_title && canVerticalScroll(mTitle))
                || (view.getId() == R.id.topic_post_content && canVerticalScroll(mContent))) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside both text fields hides the soft keyboard; the event is still dispatched
        // normally either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!onTouchEditText(ev)) {
                UI.hideSoftKey(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean onTouchEditText(MotionEvent ev) {
        // Tests the raw touch point against each field's hit rectangle, which getHitRect reports
        // in the parent's coordinates.
        Rect mRect = new Rect();
        mTitle.getHitRect(mRect);
        if (mRect.contains((int) ev.getX(), (int) ev.getY()))
            return true;
        mContent.getHitRect(mRect);
        if (mRect.contains((int) ev.getX(), (int) ev.getY()))
            return true;
        return false;
    }

    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Worked case: content height 600 and view height 300 with 20 padding top and bottom give
        // an extent of 260 and a difference of 340. At scrollY 0 the check 0 < 339 is true, so the
        // field can still scroll down. Text that exactly fits gives 0 and returns false.
        if (scrollDifference == 0) {
            return false;
        }
        // True when already scrolled down or not yet at the bottom. Short text gives a negative
        // difference, so only a nonzero scrollY can make it true.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    @Override
    public void handleClick(View v) {
        // Only the submit button is handled; other clicks, such as on the mask, do nothing.
        switch (v.getId()) {
            case R.id.topic_post_submit:
                submitPost();
                break;
        }
    }

    private void submitPost() {
        //先检查一下有没有遗漏的
        List<String> hintList = new ArrayList<>();
        //标题
        mTitleStr = mTitle.getText().toString();
        if (TextUtils.isEmpty(mTitleStr)) {
            hintList.add("标题一定要填写");
        }
        //内容
        mContentStr = mContent.getText().toString();
        if (TextUtils.isEmpty(mContentStr)) {
            hintList.add("旅行体验一定要填写");
        }
        //至少1张图
        if (mSelectorImgPaths == null || mSelectorImgPaths.size() < 1) {
            hintList.add("至少选择一张图片");
        }
        // All missing items are collected and shown together in one dialog rather than stopping at
        // the first.
        if (hintList != null && hintList.size() > 0) {
            showRestrictDialog(hintList);
        } else {
            // The mask, the spinner and fresh upload state are set before any upload starts,
            // because every upload listener reads the counter and both collections.
            mMaskLayout.setVisibility(View.VISIBLE);
            mUploadCounter = 0;
            mSubmit.setIndeterminateProgressMode(true);
            mSubmit.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
            mSubmit.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
            if (mUploadFailImgPaths == null) {
                mUploadFailImgPaths.addAll(mSelectorImgPaths);
            }
            if (mUploadSuccImgMap == null) {
                mUploadSuccImgMap = new HashMap<>();
            }
            mUploadFailImgPaths.clear();
            mUploadSuccImgMap.clear();
            // Every selected path starts out as pending. Successes remove themselves, so whatever
            // remains after a round is the list to retry.
            mUploadFailImgPaths.addAll(mSelectorImgPaths);
            mUploadCounter = 0;
            //上传图片
            for (String pathStr : mSelectorImgPaths) {
                // Uploads are started one after another without waiting; only the number of
                // finished uploads is tracked, not their order.
                uploadPicture(pathStr);
            }
        }
    }

    private void doPostTopic(String title, String content) {
        ArrayList<String> objectKeys = new ArrayList<>();
        // Keys follow the current order of the selected list, including any drag reordering, not
        // the order in which uploads finished.
        for (String pathStr : mSelectorImgPaths) {
            objectKeys.add(mUploadSuccImgMap.get(pathStr));
        }
        Call<BasicDBObject> call = ServiceFactory.postTopic(
                mCategory, mTag, "", title, content, objectKeys);

        call.enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                BasicDBObject result = response.body();
                // The post counts as published only when a body exists and its "xeach" flag is
                // true. Otherwise the body's "message" text is shown, or a default failure text.
                if (result != null && result.getBoolean("xeach")) {
                    mSubmit.setProgress(CircularProgressButton.SUCCESS_STATE_PROGRESS);
                    HUD.showSuccess("发布成功，感谢分享");

                    // Closes the screen 1000 ms after success, unless it is already finishing.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, 1000);
                } else {
                    mSubmit.setProgress(CircularProgressButton.ERROR_STATE_PROGRESS);
                    HUD.showError(result != null && !TextUtils.isEmpty(result.getString("message"))
                            ? result.getString("message") : "发布失败");
                }
                mMaskLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {
                // A network failure only resets the button and hides the mask; no message is
                // shown, and submit can be pressed again.
                mSubmit.setProgress(CircularProgressButton.ERROR_STATE_PROGRESS);
                mMaskLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showInfoDialog(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        mMaskLayout.setVisibility(View.VISIBLE);
                        // Retry lowers the counter by the number of failed images, so it reaches
                        // the selection size again once they end. For example, 5 images with 2
                        // failures leave the counter at 5; it drops to 3, and two more completions
                        // bring it back to 5.
                        mUploadCounter -= mUploadFailImgPaths.size();
                        for(String pathStr : mUploadFailImgPaths){
                            uploadPicture(pathStr);
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Declining only closes the dialog; the mask is already hidden and the failed list
                // is kept.
                dialog.dismiss();
            }
        }).show();
    }

    private void showRestrictDialog(List<String> strings) {
        // The dialog and its view are built on first use; later calls only replace the listed
        // items before showing it again.
        if (mRestrictDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mRestrictDialogView = RestrictDialogView.create(this).setKnowButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRestrictDialog != null) {
                        mRestrictDialog.dismiss();
                    }
                }
            });
            builder.setView(mRestrictDialogView.getRootView());
            mRestrictDialog = builder.create();
            mRestrictDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent); // 该处用于去除黑色边框
        }
        mRestrictDialogView.setItems(strings);
        mRestrictDialog.show();
    }




    /*******************************************/
    /************Upload Part********************/
    /*******************************************/

    /********
     * 上传图片
     *********/
    private void uploadPicture(final String pathStr) {
        File file = new File(pathStr);
        AliyunNew.init(ctx).upload(ctx.userId, Const.ContentType.picture, file, new AliyunNew.UploadLoadProgressListener() {
            @Override
            public void uploadProgress(AliyunNew.UploadLoadStatus status, float prog, BasicDBObject data, String pathStr) {
                Log.i("uploadPicture", status.name());
                if (status == AliyunNew.UploadLoadStatus.UPLOADING) {
                    return;
                }
                //上传结束（成功或失败）后计数
                mUploadCounter++;
                // Only UPLOADSUCC with a non-empty "picture" value under "file" counts as a
                // success. Any other final status leaves the path in the failed list.
                switch (status) {
                    case UPLOADSUCC:
                        BasicDBObject uploadedFile = null;
                        String objectKey = null;
                        if (data != null) {
                            uploadedFile = (BasicDBObject) data.get("file");
                        }
                        if (uploadedFile != null) {
                            objectKey = uploadedFile.getString("picture");
                        }
                        if (uploadedFile != null && !TextUtils.isEmpty(objectKey)) {
                            mUploadFailImgPaths.remove(pathStr);
                            mUploadSuccImgMap.put(pathStr, objectKey);
                        }
                        break;
                }
                // Completion is judged only once every selected image has ended. For example, 3
                // images with one failure reach a counter of 3 with one pending path and two keys,
                // so the error state and the retry dialog appear.
                if (mUploadCounter == mSelectorImgPaths.size()) {
                    if (mUploadFailImgPaths.size() == 0 && mUploadSuccImgMap.size() == mSelectorImgPaths.size()) {
                        doPostTopic(mTitleStr, mContentStr);
                    } else {
                        mSubmit.setProgress(CircularProgressButton.ERROR_STATE_PROGRESS);
                        mMaskLayout.setVisibility(View.GONE);
                        showInfoDialog(getString(R.string.post_topic_fail_img_all));
                    }
                }
            }
        });

    }

    /**
     * 通过位置得到图片对应的viewholder
     * @param position
     * @return
     */
    private TopicPostImgAdapter.ImgHolder getHolder(int position) {
        // Returns null when no holder is currently bound at that adapter position.
        return (TopicPostImgAdapter.ImgHolder) mImgRecy.findViewHolderForAdapterPosition(position);
    }
}
