/*
 * Binds a list of topic items to full-page cards, each with a navigation bar, an optional picture,
 * a title, text, a page counter and four action buttons. getView reuses a ViewHolder stored in the
 * row view's tag, fills it from the item at that position, and then rebinds every click listener
 * through initListener so the callbacks refer to the current position. All clicks go to a single
 * OnElementClickListener set from outside, and nothing is reported while it is null. Liked item
 * ids are kept in memory by this adapter and set the like button's selected state on every bind.
 */
package org.x.topic.topiccard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.systembar.SystemBarHelper;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.LinkedList;
import java.util.List;

import org.x.mobile.App;
import org.x.mobile.R;
import org.x.model.TopicListModel.ItemsBean;
import org.x.views.UI;

public class TopicCardPageAdapter extends BaseAdapter {
    /**
     * Action codes passed as the last argument of onBottomClick to say which bottom button was
     * pressed.
     */
    public static final int ACTION_SHARE = 0;
    public static final int ACTION_LIKE = 1;
    public static final int ACTION_TALK = 2;
    public static final int ACTION_FAVORITE = 3;
    private LayoutInflater mInflater;
    private List<ItemsBean> mDatas;
    private Activity mActivity;
    private OnElementClickListener mElementListener;
    /**
     * Total shown after the slash in the page counter; it comes from the caller and is not derived
     * from the size of mDatas.
     */
    private int mTotalPage;
    /**
     * Ids liked through this adapter; it starts empty on construction and only the like button
     * changes it, so it is not filled from the items themselves.
     */
    private LinkedList<String> mLikeIds;

    public TopicCardPageAdapter(Activity activity, List<ItemsBean> mDatas, int totalPage) {
        this.mActivity = activity;
        this.mDatas = mDatas;
        this.mTotalPage = totalPage;
        this.mInflater = LayoutInflater.from(activity);
        this.mLikeIds = new LinkedList<>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the host shows no cards instead of failing.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view gets a new holder; a recycled view carries its holder in the tag set
        // just below.
        if (convertView == null) {
            holder = new ViewHolder(mInflater.inflate(R.layout.item_topic_card, null), mActivity);
            convertView = holder.mItemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ItemsBean item = mDatas.get(position);

        // Caps the picture at 60% of the display height; on a 2000 px tall display the limit is
        // 1200 px.
        holder.mImg.setMaxHeight((int) (UI.getDisplayHeight(mActivity) * 0.6f));
        if (item.getPictures() != null && item.getPictures().size() > 0) {
            //显示图片
            String picUrl = item.getPictures().get(0).getPicture();
            // The load is skipped when the view's tag under imageloader_tag_id already equals this
            // URL, so rebinding the same card does not request the image again.
            if (holder.mImg.getTag(R.id.imageloader_tag_id) == null || !picUrl.equals(holder.mImg.getTag(R.id.imageloader_tag_id))) {
                Glide.with(mActivity)
                        .load(picUrl)
                        .dontAnimate()
                        .into(holder.mImg);
            }
            holder.mImg.setVisibility(View.VISIBLE);
        } else {
            //不显示图片
            holder.mImg.setVisibility(View.GONE);
        }
        // An empty or null title hides the view; visibility is set in both branches because a
        // recycled view keeps the state of its previous item.
        if (TextUtils.isEmpty(item.getTitle())) {
            //标题隐藏
            holder.mTitle.setVisibility(View.GONE);
        } else {
            holder.mTitle.setText(item.getTitle());
            holder.mTitle.setVisibility(View.VISIBLE);
        }
        holder.mContent.setText(item.getContent());
        // Shows a one-based counter: position 0 with mTotalPage 12 gives "1/12".
        holder.mPageNumber.setText((position + 1) + "/" + mTotalPage);
        // Selected state is set in both branches so a recycled like button does not keep another
        // item's state.
        if (mLikeIds != null && mLikeIds.size() > 0 && mLikeIds.contains(item.getId())) {
            holder.mLike.setSelected(true);
        } else {
            holder.mLike.setSelected(false);
        }
        // Listeners are replaced on each bind because the holder is reused; without this, clicks
        // on a recycled view would report the position and item it was first bound to.
        initListener(holder, convertView, position);
        return convertView;
    }

    /**
     * Wires each control to its OnElementClickListener method; each handler reads the listener at
     * click time, so a listener set after binding still gets clicks.
     */
    private void initListener(final ViewHolder holder, final View convertView, final int position) {
        holder.mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mElementListener != null) {
                    mElementListener.onBack();
                }
            }
        });
        holder.mPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mElementListener != null) {
                    mElementListener.onPlus();
                }
            }
        });
        holder.mNavTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mElementListener != null) {
                    mElementListener.onNavTitle();
                }
            }
        });
        holder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mElementListener != null) {
                    mElementListener.onBottomClick(position, convertView, mDatas.get(position), ACTION_SHARE);
                }
            }
        });
        holder.mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a listener and a true result from App.self.checkLogin(); otherwise
                // neither the id set nor the button changes.
                if (mElementListener != null && App.self.checkLogin()) {
                    ItemsBean item = mDatas.get(position);
                    // Toggles the id in mLikeIds: an id already present is removed, so a second
                    // tap undoes the first.
                    if (mLikeIds.contains(item.getId())) {
                        //如果已经存在，则删除
                        mLikeIds.remove(item.getId());
                    } else {
                        //如果不存在，则添加
                        mLikeIds.add(item.getId());
                    }
                    // Flips the button in place, keeping it in step with the set change above
                    // without rebinding the list.
                    holder.mLike.setSelected(!holder.mLike.isSelected());
                    mElementListener.onBottomClick(position, convertView, item, ACTION_LIKE);
                }
            }
        });

        holder.mTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mElementListener != null) {
                    mElementListener.onBottomClick(position, convertView, mDatas.get(position), ACTION_TALK);
                }
            }
        });

        holder.mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mElementListener != null) {
                    mElementListener.onBottomClick(position, convertView, mDatas.get(position), ACTION_FAVORITE);
                }
            }
        });
        // A tap on the card area not taken by its child controls reports the item without passing
        // a view.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mElementListener != null) {
                    mElementListener.onContentClick(position, mDatas.get(position));
                }
            }
        });
    }

    public void setOnElementClickListener(OnElementClickListener listener) {
        this.mElementListener = listener;
    }

    /**
     * Callbacks for the card's controls; onBottomClick gets one of the ACTION_ constants as type.
     */
    public interface OnElementClickListener {
        void onBack();

        void onPlus();

        void onNavTitle();

        void onContentClick(int position, ItemsBean content);

        /**
         * 底部栏按钮点击事件
         *
         * @param position 点击项索引
         * @param itemView 点击项视图
         * @param bean     点击项内容
         * @param type     点击项类型，分享/点赞/评论/收藏
         */
        void onBottomClick(int position, View itemView, ItemsBean bean, int type);
    }

    /**
     * Looks up the card's views once per inflated row and sizes them for the current display.
     */
    static class ViewHolder {
        // Top
        private View mItemView;
        private RelativeLayout mNavLayout;
        private IconicsImageView mBack;
        private IconicsImageView mPlus;
        private TextView mNavTitle;

        // Center
        private ImageView mImg;
        private TextView mTitle;
        private TextView mContent;
        private TextView mPageNumber;

        // Bottom
        private ImageButton mShare;
        private ImageButton mLike;
        private ImageButton mTalk;
        private ImageButton mFavorite;

        public ViewHolder(View itemView, Context context) {
            mItemView = itemView;

            mNavLayout = (RelativeLayout) UI.findView(itemView, R.id.topic_card_nav_layout);
            // Lets SystemBarHelper adjust the nav layout's height and padding, done once per
            // inflated row.
            SystemBarHelper.setHeightAndPadding(context, mNavLayout);
            mBack = (IconicsImageView) UI.findView(itemView, R.id.topic_card_nav_left_back);
            mPlus = (IconicsImageView) UI.findView(itemView, R.id.topic_card_nav_right_plus);
            mNavTitle = (TextView) UI.findView(itemView, R.id.topic_card_nav_title);

            mImg = (ImageView) UI.findView(itemView, R.id.topic_card_img);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImg.getLayoutParams();
            // Fixes the picture height at 58% of the display height, e.g. 1160 px on a 2000 px
            // display; the cast requires the image's parent to be a LinearLayout.
            lp.height = (int) (UI.getDisplayHeight(context) * 0.58f);
            mImg.setLayoutParams(lp);
            mTitle = (TextView) UI.findView(itemView, R.id.topic_card_title);
            mContent = (TextView) UI.findView(itemView, R.id.topic_card_desc);
            mPageNumber = (TextView) UI.findView(itemView, R.id.topic_card_page_num);

            mShare = (ImageButton) UI.findView(itemView, R.id.topic_card_share);
            mLike = (ImageButton) UI.findView(itemView, R.id.topic_card_like);
            mTalk = (ImageButton) UI.findView(itemView, R.id.topic_card_talk);
            mFavorite = (ImageButton) UI.findView(itemView, R.id.topic_card_favorite);
        }
    }
}
