/*
 * Shows a full-width bottom popup for editing two tag lists: tags in use, in a three-column grid
 * that can be reordered by drag, and tags not in use, in a second three-column grid. A clear tap
 * on an in-use tag moves it to the unused list, and a tap on an unused tag moves it back. Both
 * lists are the caller's own list objects, changed in place, and each change is reported through
 * OnItemTagActionListener. The edit button switches edit mode on and off, and switching it off
 * also dismisses the popup.
 */
package org.x.topic.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.x.core.HUD;
import org.x.mobile.R;
import org.x.model.TopicTagModel;
import org.x.topic.topiclist.AvailableTagAdapter;
import org.x.topic.topiclist.DisableTagAdapter;
import org.x.topic.topiclist.ItemTouchHelperCallback;
import org.x.views.UI;

public class EditTagPopupWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = EditTagPopupWindow.class.getSimpleName();

    private Activity mActivity;
    private View mRootView;

    private TextView mEditBtn;
    private TextView mCloseBtn;
    private TextView mShareBtn;

    private RecyclerView mAvaiRecy;
    private RecyclerView mDisableRecy;

    private AvailableTagAdapter mAvaiAdapter;
    private DisableTagAdapter mDisableAdaper;

    private List<TopicTagModel.ItemsBean> mAvaiTags;
    private List<TopicTagModel.ItemsBean> mDisableTags;
    /**
     * Kept as a field so clickEdit can turn drag reordering on and off after the grid is set up.
     */
    private ItemTouchHelperCallback mItemTouchHelperCallback;

    /**
     * May be null; every callback checks it before use.
     */
    private OnItemTagActionListener mListener;

    //状态
    private boolean isEdit = false;

    /**
     * The avaiTags and disableTags references are stored as given, so the moves made here show up
     * in the caller's lists. initView must run before initListener, because the listeners are
     * attached to adapters that initRecyAdapter creates.
     */
    public EditTagPopupWindow(Activity activity, int height, List<TopicTagModel.ItemsBean> avaiTags, List<TopicTagModel.ItemsBean> disableTags) {
        mActivity = activity;
        this.mAvaiTags = avaiTags;
        this.mDisableTags = disableTags;
        mRootView = View.inflate(activity, R.layout.pop_topic_edit_tag_layout, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.pop_bottom_anim_style);
        setContentView(mRootView);

        initView();
        initListener();
        initData();
    }


    private void initView() {
        mEditBtn = (TextView) UI.findView(mRootView, R.id.topic_pop_edit_tag);
        mCloseBtn = (TextView) UI.findView(mRootView, R.id.topic_pop_close);
        mShareBtn = (TextView) UI.findView(mRootView, R.id.topic_pop_share);
        mAvaiRecy = (RecyclerView) UI.findView(mRootView, R.id.topic_pop_available_tag_recy);
        mDisableRecy = (RecyclerView) UI.findView(mRootView, R.id.topic_pop_disable_tag_recy);

        initRecyAdapter();
    }

    private void initRecyAdapter() {
        //可获取的栏目
        GridLayoutManager gm = new GridLayoutManager(mActivity, 3);
        mAvaiRecy.setLayoutManager(gm);
        mAvaiAdapter = new AvailableTagAdapter(mActivity, mAvaiTags);
        mAvaiRecy.setAdapter(mAvaiAdapter);

        mItemTouchHelperCallback = new ItemTouchHelperCallback(mAvaiAdapter);
        // isEdit is false here, so drag starts disabled until edit mode is entered.
        mItemTouchHelperCallback.setPressDragEnabled(isEdit);

        ItemTouchHelper touchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        touchHelper.attachToRecyclerView(mAvaiRecy);

        //不可获取的栏目
        GridLayoutManager gm1 = new GridLayoutManager(mActivity, 3);
        mDisableRecy.setLayoutManager(gm1);
        mDisableAdaper = new DisableTagAdapter(mActivity, mDisableTags);
        mDisableRecy.setAdapter(mDisableAdaper);
    }

    private void initListener() {
        mEditBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);

        //编辑中
        mAvaiAdapter.setOnItemClickListener(new AvailableTagAdapter.OnItemClickListener() {
            @Override
            public void onClearClick(int position, View view, TopicTagModel.ItemsBean item) {
                //移除一个栏目
                if (mAvaiTags.size() <= 2) {
                    HUD.showInfo("\u81f3\u5c11\u4fdd\u7559\u4e24\u4e2a\u680f\u76ee");
                    return;
                }
                // The item is read before remove(position), because removing it shifts every later
                // item down by one.
                mDisableTags.add(mAvaiTags.get(position));
                mAvaiTags.remove(position);
                // The item was appended, so its new index is the last one, size minus one.
                mDisableAdaper.notifyItemInserted(mDisableTags.size() - 1);
                mAvaiAdapter.notifyItemRemoved(position);

                if (mListener != null) {
                    // Reports the index the tag had in the in-use list before it was removed.
                    mListener.onTagdel(position);
                }
            }

            @Override
            public void onItemMove(List<TopicTagModel.ItemsBean> datas) {
                if (mListener != null) {
                    mListener.onTagMove();
                }
            }
        });

        //不可获取
        mDisableAdaper.setOnItemClickListener(new DisableTagAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view, TopicTagModel.ItemsBean item) {
                //添加一个栏目
                mAvaiTags.add(mDisableTags.get(position));
                mDisableTags.remove(position);
                mAvaiAdapter.notifyItemInserted(mAvaiTags.size() - 1);
                mDisableAdaper.notifyItemRemoved(position);

                if (mListener != null) {
                    mListener.onTagAdd();
                }
            }
        });
    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_pop_edit_tag:
                clickEdit();
                break;
            case R.id.topic_pop_close:
                // Closes any open edit session first, so the adapter leaves edit mode and drag is
                // turned off before the window goes away.
                cancelEdit();
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Drag is set to the opposite of the current state before isEdit flips, so it matches the mode
     * being entered. The save branch both closes editing in the adapter and dismisses the popup.
     */
    private void clickEdit() {
        if (mItemTouchHelperCallback != null) {
            mItemTouchHelperCallback.setPressDragEnabled(!isEdit);
        }

        if (!isEdit) {
            isEdit = isEdit ? false : true;
            mEditBtn.setText("\u4fdd\u5b58\u4fee\u6539");

            //编辑
            mAvaiAdapter.openEdit();
        } else {
            isEdit = isEdit ? false : true;
            mEditBtn.setText("\u7f16\u8f91\u680f\u76ee");

            //保存
            mAvaiAdapter.closeEdit();
            dismiss();
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Reuses the edit button's click path, so onClick runs clickEdit and takes its save branch;
     * does nothing when not editing.
     */
    public void cancelEdit() {
        if (isEdit) {
            mEditBtn.performClick();
        }
    }

    public void setOnItemTagActionListener(OnItemTagActionListener listener) {
        this.mListener = listener;
    }

    public interface OnItemTagActionListener {
        void onTagdel(int pos);

        void onTagMove();

        void onTagAdd();
    }
}
