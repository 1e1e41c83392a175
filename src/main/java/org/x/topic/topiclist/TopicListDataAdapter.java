/*
 * Backs a RecyclerView topic list by choosing one of six row layouts per item and filling it from
 * a TopicListModel.ItemsBean. getItemViewType classifies each item by its type, link and mode.
 * onCreateViewHolder inflates the matching layout into a holder that looks up its child views
 * once, and onBindViewHolder checks the holder's class to decide which fields to fill. Image rows
 * keep the last requested URL in a view tag, so a reused view starts a new load only when the URL
 * changes. Video rows switch between a cover with a play button and an embedded player, driven by
 * the player's state callbacks, and row taps go to an optional OnItemClickListener.
 */
package org.x.topic.topiclist;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.x.core.HUD;
import org.x.mobile.R;
import org.x.mobile.widget.JZVideoPlayerL;
import org.x.model.TopicListModel;
import org.x.views.UI;

/**
 * The constructor stores the item list as it is passed, without copying it, so the adapter always
 * reads the caller's current list.
 */
public class TopicListDataAdapter<T> extends RecyclerView.Adapter {

    // 按图片数量区分的item的view type.
    private final static int VIEW_TYPE_NO_IMG = 0;
    /**
     * The view type values 0 to 5 are consecutive offsets from VIEW_TYPE_NO_IMG. They must stay
     * distinct because RecyclerView pools holders by this value and onCreateViewHolder maps each
     * value to exactly one layout.
     */
    private final static int VIEW_TYPE_ONE_IMG = VIEW_TYPE_NO_IMG + 1;
    private final static int VIEW_TYPE_TWO_IMG = VIEW_TYPE_NO_IMG + 2;
    private final static int VIEW_TYPE_THREE_IMG = VIEW_TYPE_NO_IMG + 3;

    // coupon类型item的view type.
    private final static int VIEW_TYPE_COUPON = VIEW_TYPE_NO_IMG + 4;

    // video类型item的view type.
    private final static int VIEW_TYPE_VIDEO = VIEW_TYPE_NO_IMG + 5;

    /**
     * Stays null until setOnItemClickListener is called. The row click handler checks for null, so
     * taps are ignored until then.
     */
    private OnItemClickListener mListener;

    /**
     * Used as the context for every UI.loadImage call made by this adapter.
     */
    private Activity mActivity;
    /**
     * Created once from the activity and reused for every row inflation, so rows use the
     * activity's theme.
     */
    private LayoutInflater mInflater;
    /**
     * RecyclerView requests rows only at positions below getItemCount, which keeps the direct get
     * calls in getItemViewType and onBindViewHolder in range while the list matches what the
     * adapter last reported.
     */
    private List<TopicListModel.ItemsBean> mItems;

    public TopicListDataAdapter(Activity activity, List<TopicListModel.ItemsBean> items) {
        this.mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A chained conditional picks the layout for the view type, and any value outside the six
        // constants falls through to the no-image layout. Each inflate passes the parent with
        // attachToRoot false, so layout params come from the parent while RecyclerView attaches
        // the view itself.
        return viewType == VIEW_TYPE_COUPON ?
                new CouponImgHolder(mInflater.inflate(R.layout.item_topic_list_coupon, parent, false)) :
                viewType == VIEW_TYPE_NO_IMG ?
                        new NoImgHolder(mInflater.inflate(R.layout.item_topic_list_no_img, parent, false)) :
                        viewType == VIEW_TYPE_ONE_IMG ?
                                new OneImgHolder(mInflater.inflate(R.layout.item_topic_list_one_img, parent, false)) :
                                viewType == VIEW_TYPE_TWO_IMG ?
                                        new TwoImgHolder(mInflater.inflate(R.layout.item_topic_list_two_img, parent, false)) :
                                        viewType == VIEW_TYPE_THREE_IMG ?
                                                new ThreeImgHolder(mInflater.inflate(R.layout.item_topic_list_three_img, parent, false)) :
                                                viewType == VIEW_TYPE_VIDEO ?
                                                        new VideoHolder(mInflater.inflate(R.layout.item_topic_list_video, parent, false)) :
                                                new NoImgHolder(mInflater.inflate(R.layout.item_topic_list_no_img, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The item is held in a final local so the row click listener at the end reports the item
        // bound now. The position it reports is read at click time instead.
        final TopicListModel.ItemsBean item = mItems.get(position);

        // Dispatches on the holder's concrete class, which onCreateViewHolder fixed from
        // getItemViewType for this position. Exactly one branch runs per bind.
        if (holder instanceof CouponImgHolder) {
            // 优惠券
            switch (item.getType()) {
                // Only types 2 to 5 get a labelled, coloured badge. getItemViewType sends every
                // type of 2 or more here, so type 6, for example, lands in default and hides the
                // badge.
                case 2:
                    ((CouponImgHolder) holder).couponType.setText("促销活动");
                    ((CouponImgHolder) holder).couponType.setBackgroundColor(0xfffa6ea1);
                    ((CouponImgHolder) holder).couponType.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ((CouponImgHolder) holder).couponType.setText("现金券");
                    ((CouponImgHolder) holder).couponType.setBackgroundColor(0xff2caf71);
                    ((CouponImgHolder) holder).couponType.setVisibility(View.VISIBLE);
                    break;
                // Cash and discount coupons share the same green badge colour, and only the text
                // differs.
                case 4:
                    ((CouponImgHolder) holder).couponType.setText("打折券");
                    ((CouponImgHolder) holder).couponType.setBackgroundColor(0xff2caf71);
                    ((CouponImgHolder) holder).couponType.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    ((CouponImgHolder) holder).couponType.setText("当地商家打折");
                    ((CouponImgHolder) holder).couponType.setBackgroundColor(0xff46c4e7);
                    ((CouponImgHolder) holder).couponType.setVisibility(View.VISIBLE);
                    break;
                default:
                    ((CouponImgHolder) holder).couponType.setVisibility(View.GONE);
                    break;
            }

            ((CouponImgHolder) holder).couponTitle.setText(item.getTitle());
            ((CouponImgHolder) holder).couponDesc.setText(item.getContent());

            // The price tag is set in both branches because a recycled holder may still show a
            // previous item's tag. A null or empty tag hides it.
            if (TextUtils.isEmpty(item.getPriceTag())) {
                ((CouponImgHolder) holder).couponTag.setVisibility(View.GONE);
            } else {
                ((CouponImgHolder) holder).couponTag.setText(item.getPriceTag());
                ((CouponImgHolder) holder).couponTag.setVisibility(View.VISIBLE);
            }

            // Must run after the badge and tag visibilities above are set, because the bottom
            // strip stays only if either one is visible. Example: type 6 with an empty price tag
            // hides the badge, the tag and the strip.
            if (viewIsVisible(((CouponImgHolder) holder).couponTag)
                    || viewIsVisible(((CouponImgHolder) holder).couponType)) {
                ((CouponImgHolder) holder).couponBottom.setVisibility(View.VISIBLE);
            } else {
                ((CouponImgHolder) holder).couponBottom.setVisibility(View.GONE);
            }
        } else if (holder instanceof NoImgHolder) {
            ((NoImgHolder) holder).noTitle.setText(item.getTitle());
            ((NoImgHolder) holder).noDesc.setText(item.getContent());

            // Country takes priority over city. The city is used only when the country is null or
            // empty.
            String location;
            if (TextUtils.isEmpty(item.getCountry())) {
                location = item.getCity();
            } else {
                location = item.getCountry();
            }

            // Shows the location only when the chosen value is non-empty. Otherwise the view is
            // hidden so a recycled row does not keep an old location.
            if (!TextUtils.isEmpty(location) && location.length() > 0 && !"".equals(location)) {
                ((NoImgHolder) holder).noLocation.setText(location);
                ((NoImgHolder) holder).noLocation.setVisibility(View.VISIBLE);
            } else {
                ((NoImgHolder) holder).noLocation.setVisibility(View.GONE);
            }


            // Like the location, the tag is explicitly shown or hidden on every bind so no stale
            // value survives recycling.
            if (TextUtils.isEmpty(item.getPriceTag())) {
                ((NoImgHolder) holder).noTag.setVisibility(View.GONE);
            } else {
                ((NoImgHolder) holder).noTag.setText(item.getPriceTag());
                ((NoImgHolder) holder).noTag.setVisibility(View.VISIBLE);
            }

            // The bottom row stays only while the location or the price tag is visible, so it
            // depends on the two blocks above running first.
            if (viewIsVisible(((NoImgHolder) holder).noLocation)
                    || viewIsVisible(((NoImgHolder) holder).noTag)) {
                ((NoImgHolder) holder).noBottom.setVisibility(View.VISIBLE);
            } else {
                ((NoImgHolder) holder).noBottom.setVisibility(View.GONE);
            }
        } else if (holder instanceof OneImgHolder) {
            ((OneImgHolder) holder).oneTitle.setText(item.getTitle());

            List<String> imgs = new ArrayList<>();
            for (TopicListModel.ItemsBean.PicturesBean image : item.getPictures()) {
                imgs.add(image.getPicture());
            }

            if (imgs.size() > 0) {
                // The single-image row shows the last picture, not the first. With pictures [a, b,
                // c], it loads c.
                String imgUrl = imgs.get(imgs.size() - 1);
                // The view tag keyed by imageloader_tag_id holds the URL last requested for this
                // ImageView. A load starts only when the tag is null or differs, so rebinding the
                // same item to a recycled view does not request the image again.
                if (((OneImgHolder) holder).oneImg.getTag(R.id.imageloader_tag_id) == null ||
                        !imgUrl.equals(((OneImgHolder) holder).oneImg.getTag(R.id.imageloader_tag_id))) {
                    ((OneImgHolder) holder).oneImg.setTag(R.id.imageloader_tag_id, imgUrl);
                    UI.loadImage(mActivity, imgUrl, ((OneImgHolder) holder).oneImg, R.drawable.ic_placeholder);
                }
            } else {
                ((OneImgHolder) holder).oneImg.setImageResource(R.drawable.ic_placeholder);
                ((OneImgHolder) holder).oneImg.setTag(R.id.imageloader_tag_id, null);
            }

            // This layout has no bottom container, so only the tag and location views themselves
            // are toggled.
            if (TextUtils.isEmpty(item.getPriceTag())) {
                ((OneImgHolder) holder).oneTag.setVisibility(View.GONE);
            } else {
                ((OneImgHolder) holder).oneTag.setText(item.getPriceTag());
                ((OneImgHolder) holder).oneTag.setVisibility(View.VISIBLE);
            }

            String location;
            if (TextUtils.isEmpty(item.getCountry())) {
                location = item.getCity();
            } else {
                location = item.getCountry();
            }

            if (!TextUtils.isEmpty(location) && location.length() > 0 && !"".equals(location)) {
                ((OneImgHolder) holder).oneLocation.setText(location);
                ((OneImgHolder) holder).oneLocation.setVisibility(View.VISIBLE);
            } else {
                ((OneImgHolder) holder).oneLocation.setVisibility(View.GONE);
            }
        } else if (holder instanceof TwoImgHolder) {

            List<String> imgs = new ArrayList<>();
            for (TopicListModel.ItemsBean.PicturesBean image : item.getPictures()) {
                imgs.add(image.getPicture());
            }

            // With no pictures, both slots get the placeholder and lose their tags, so a later
            // bind with real URLs passes the tag check and loads them.
            if (imgs.size() > 0) {
                int i;
                // The loop walks every URL, but only indices 0 and 1 map to image views, so any
                // extra pictures are not shown.
                for (i = 0; i < imgs.size(); i++) {
                    String imgUrl = imgs.get(i);
                    if (i == 0) {
                        // Slot 0 skips its load when its tag already holds this URL, using the
                        // same check as the one-image row.
                        if (((TwoImgHolder) holder).twoImg1.getTag(R.id.imageloader_tag_id) == null ||
                                !imgUrl.equals(((TwoImgHolder) holder).twoImg1.getTag(R.id.imageloader_tag_id))) {
                            ((TwoImgHolder) holder).twoImg1.setTag(R.id.imageloader_tag_id, imgUrl);
                            UI.loadImage(mActivity, imgUrl, ((TwoImgHolder) holder).twoImg1, R.drawable.ic_placeholder);
                        }
                    } else if (i == 1) {
                        if (((TwoImgHolder) holder).twoImg2.getTag(R.id.imageloader_tag_id) == null ||
                                !imgUrl.equals(((TwoImgHolder) holder).twoImg2.getTag(R.id.imageloader_tag_id))) {
                            ((TwoImgHolder) holder).twoImg2.setTag(R.id.imageloader_tag_id, imgUrl);
                            UI.loadImage(mActivity, imgUrl, ((TwoImgHolder) holder).twoImg2, R.drawable.ic_placeholder);
                        }
                    }
                }

                // After the loop, i equals the number of pictures. The i == 1 branch therefore
                // runs when the item has exactly one picture: it resets the second slot to the
                // placeholder and clears its tag, so that slot reloads when a later item fills it.
                if (i == 0) {
                    ((TwoImgHolder) holder).twoImg1.setImageResource(R.drawable.ic_placeholder);
                    ((TwoImgHolder) holder).twoImg2.setImageResource(R.drawable.ic_placeholder);
                } else if (i == 1) {
                    ((TwoImgHolder) holder).twoImg2.setImageResource(R.drawable.ic_placeholder);
                    ((TwoImgHolder) holder).twoImg2.setTag(R.id.imageloader_tag_id, null);
                }
            } else {
                ((TwoImgHolder) holder).twoImg1.setImageResource(R.drawable.ic_placeholder);
                ((TwoImgHolder) holder).twoImg1.setTag(R.id.imageloader_tag_id, null);
                ((TwoImgHolder) holder).twoImg2.setImageResource(R.drawable.ic_placeholder);
                ((TwoImgHolder) holder).twoImg2.setTag(R.id.imageloader_tag_id, null);
            }

            ((TwoImgHolder) holder).twoTitle.setText(item.getTitle());

            String location;
            if (TextUtils.isEmpty(item.getCountry())) {
                location = item.getCity();
            } else {
                location = item.getCountry();
            }

            // Country-then-city selection and visibility work the same way as in the no-image row.
            if (!TextUtils.isEmpty(location) && location.length() > 0 && !"".equals(location)) {
                ((TwoImgHolder) holder).twoLocation.setText(location);
                ((TwoImgHolder) holder).twoLocation.setVisibility(View.VISIBLE);
            } else {
                ((TwoImgHolder) holder).twoLocation.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(item.getPriceTag())) {
                ((TwoImgHolder) holder).twoTag.setVisibility(View.GONE);
            } else {
                ((TwoImgHolder) holder).twoTag.setText(item.getPriceTag());
                ((TwoImgHolder) holder).twoTag.setVisibility(View.VISIBLE);
            }

            // The bottom strip is decided only after both location and tag visibility are final,
            // so these blocks must keep their order.
            if (viewIsVisible(((TwoImgHolder) holder).twoLocation)
                    || viewIsVisible(((TwoImgHolder) holder).twoTag)) {
                ((TwoImgHolder) holder).twoBottom.setVisibility(View.VISIBLE);
            } else {
                ((TwoImgHolder) holder).twoBottom.setVisibility(View.GONE);
            }
        } else if (holder instanceof ThreeImgHolder) {

            List<String> imgs = new ArrayList<>();
            for (TopicListModel.ItemsBean.PicturesBean image : item.getPictures()) {
                imgs.add(image.getPicture());
            }

            if (imgs.size() > 0) {
                int i;
                // Same scheme with three slots: indices 0 to 2 fill threeImg1 to threeImg3, and
                // later pictures are skipped.
                for (i = 0; i < imgs.size(); i++) {
                    String imgUrl = imgs.get(i);
                    if (i == 0) {
                        if (((ThreeImgHolder) holder).threeImg1.getTag(R.id.imageloader_tag_id) == null ||
                                !imgUrl.equals(((ThreeImgHolder) holder).threeImg1.getTag(R.id.imageloader_tag_id))) {
                            ((ThreeImgHolder) holder).threeImg1.setTag(R.id.imageloader_tag_id, imgUrl);
                            UI.loadImage(mActivity, imgUrl, ((ThreeImgHolder) holder).threeImg1, R.drawable.ic_placeholder);
                        }
                    } else if (i == 1) {
                        if (((ThreeImgHolder) holder).threeImg2.getTag(R.id.imageloader_tag_id) == null ||
                                !imgUrl.equals(((ThreeImgHolder) holder).threeImg2.getTag(R.id.imageloader_tag_id))) {
                            ((ThreeImgHolder) holder).threeImg2.setTag(R.id.imageloader_tag_id, imgUrl);
                            UI.loadImage(mActivity, imgUrl, ((ThreeImgHolder) holder).threeImg2, R.drawable.ic_placeholder);
                        }
                    } else if (i == 2) {
                        if (((ThreeImgHolder) holder).threeImg3.getTag(R.id.imageloader_tag_id) == null ||
                                !imgUrl.equals(((ThreeImgHolder) holder).threeImg3.getTag(R.id.imageloader_tag_id))) {
                            ((ThreeImgHolder) holder).threeImg3.setTag(R.id.imageloader_tag_id, imgUrl);
                            UI.loadImage(mActivity, imgUrl, ((ThreeImgHolder) holder).threeImg3, R.drawable.ic_placeholder);
                        }
                    }
                }

                // Here i equals the picture count. With one picture, slots 2 and 3 are reset; with
                // two, only slot 3; with three or more, nothing. Example: pictures [a, b] load a
                // and b, then threeImg3 gets the placeholder and a null tag.
                if (i == 0) {
                    ((ThreeImgHolder) holder).threeImg1.setImageResource(R.drawable.ic_placeholder);
                    ((ThreeImgHolder) holder).threeImg2.setImageResource(R.drawable.ic_placeholder);
                    ((ThreeImgHolder) holder).threeImg3.setImageResource(R.drawable.ic_placeholder);
                } else if (i == 1) {
                    ((ThreeImgHolder) holder).threeImg2.setImageResource(R.drawable.ic_placeholder);
                    ((ThreeImgHolder) holder).threeImg2.setTag(R.id.imageloader_tag_id, null);
                    ((ThreeImgHolder) holder).threeImg3.setImageResource(R.drawable.ic_placeholder);
                    ((ThreeImgHolder) holder).threeImg3.setTag(R.id.imageloader_tag_id, null);
                } else if (i == 2) {
                    ((ThreeImgHolder) holder).threeImg3.setImageResource(R.drawable.ic_placeholder);
                    ((ThreeImgHolder) holder).threeImg3.setTag(R.id.imageloader_tag_id, null);
                }
            } else {
                ((ThreeImgHolder) holder).threeImg1.setImageResource(R.drawable.ic_placeholder);
                ((ThreeImgHolder) holder).threeImg1.setTag(R.id.imageloader_tag_id, null);
                ((ThreeImgHolder) holder).threeImg2.setImageResource(R.drawable.ic_placeholder);
                ((ThreeImgHolder) holder).threeImg2.setTag(R.id.imageloader_tag_id, null);
                ((ThreeImgHolder) holder).threeImg3.setImageResource(R.drawable.ic_placeholder);
                ((ThreeImgHolder) holder).threeImg3.setTag(R.id.imageloader_tag_id, null);
            }

            ((ThreeImgHolder) holder).threeTitle.setText(item.getTitle());

            String location;
            if (TextUtils.isEmpty(item.getCountry())) {
                location = item.getCity();
            } else {
                location = item.getCountry();
            }

            // A null or empty country falls back to the city, and an empty result hides the
            // location view.
            if (!TextUtils.isEmpty(location) && location.length() > 0 && !"".equals(location)) {
                ((ThreeImgHolder) holder).threeLocation.setText(location);
                ((ThreeImgHolder) holder).threeLocation.setVisibility(View.VISIBLE);
            } else {
                ((ThreeImgHolder) holder).threeLocation.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(item.getPriceTag())) {
                ((ThreeImgHolder) holder).threeTag.setVisibility(View.GONE);
            } else {
                ((ThreeImgHolder) holder).threeTag.setText(item.getPriceTag());
                ((ThreeImgHolder) holder).threeTag.setVisibility(View.VISIBLE);
            }

            // The strip is visible when at least one of location and tag is visible. Example: an
            // item with a city but no price tag keeps it.
            if (viewIsVisible(((ThreeImgHolder) holder).threeLocation)
                    || viewIsVisible(((ThreeImgHolder) holder).threeTag)) {
                ((ThreeImgHolder) holder).threeBottom.setVisibility(View.VISIBLE);
            } else {
                ((ThreeImgHolder) holder).threeBottom.setVisibility(View.GONE);
            }
        } else if (holder instanceof VideoHolder) {
            // The cover uses only the first picture. A null list, an empty list, a null first
            // entry or a blank URL all fall back to the large placeholder, and no URL tag is kept,
            // so every bind requests the cover again. After this, each bind resets the row to
            // cover mode: the link is set on the player in list-screen mode, the player is hidden
            // and the play button is shown.
            if (item.getPictures() != null && item.getPictures().size() > 0) {
                if (item.getPictures().get(0) != null) {
                    String imgUrl = item.getPictures().get(0).getPicture();
                    // Because of trim(), a URL made only of spaces counts as blank and gets the
                    // placeholder.
                    if (!TextUtils.isEmpty(imgUrl) && imgUrl.length() > 0 && !"".equals(imgUrl.trim())) {
                        UI.loadImage(mActivity, imgUrl, ((VideoHolder) holder).videoImg, R.drawable.ic_placeholder_l);
                    } else {
                        ((VideoHolder) holder).videoImg.setImageResource(R.drawable.ic_placeholder_l);
                    }
                } else {
                    ((VideoHolder) holder).videoImg.setImageResource(R.drawable.ic_placeholder_l);
                }
            } else {
                ((VideoHolder) holder).videoImg.setImageResource(R.drawable.ic_placeholder_l);
            }

            ((VideoHolder) holder).videoTitle.setText(item.getTitle());

            ((VideoHolder) holder).videoPlayer.setUp(item.getLink(), JZVideoPlayer.SCREEN_WINDOW_LIST);

            ((VideoHolder) holder).videoTime.setText(JZUtils.stringForTime(((VideoHolder) holder).videoPlayer.getDuration()));

            ((VideoHolder) holder).videoPlayer.setVisibility(View.GONE);
            ((VideoHolder) holder).videoPlay.setVisibility(View.VISIBLE);

            ((VideoHolder) holder).videoPlay.setOnClickListener(new View.OnClickListener() {
                // A tap forwards a click to the player's own start button, then shows the player
                // and hides the play button. The state listener set in VideoHolder later switches
                // them back on normal, error or completion.
                @Override
                public void onClick(View v) {
                    ((VideoHolder) holder).videoPlayer.startButton.performClick();
                    ((VideoHolder) holder).videoPlayer.setVisibility(View.VISIBLE);
                    ((VideoHolder) holder).videoPlay.setVisibility(View.GONE);
                }
            });
        }

        // A new listener is attached on every bind. It reads holder.getLayoutPosition() when
        // tapped, passes the item captured at bind time, and does nothing while mListener is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClickListener(holder.getLayoutPosition(), holder.itemView, item);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mItems != null ? mItems.size() : 0;
    }

    // mode=1;单图模式
    //mode=2;双图模式
    //mode=3:三图模式
    @Override
    public int getItemViewType(int position) {
        // The order of the tests sets priority. Any type of 2 or more is a coupon even if it has a
        // video link; otherwise a non-blank link makes a video; only then does mode choose one,
        // two or three images. Example: type 1, empty link and mode 4 give VIEW_TYPE_NO_IMG.
        TopicListModel.ItemsBean item = mItems.get(position);
        int type;
        if (item.getType() >= 2) {
            type = VIEW_TYPE_COUPON;
        } else if (isVideo(item)) {
            type = VIEW_TYPE_VIDEO;
        } else if (item.getMode() == 1) {
            type = VIEW_TYPE_ONE_IMG;
        } else if (item.getMode() == 2) {
            type = VIEW_TYPE_TWO_IMG;
        } else if (item.getMode() == 3) {
            type = VIEW_TYPE_THREE_IMG;
        } else {
            type = VIEW_TYPE_NO_IMG;
        }
        return type;
    }

    /**
     * True when the link has at least one non-whitespace character, so a link of only spaces is
     * not treated as a video.
     */
    private boolean isVideo(TopicListModel.ItemsBean item) {
        return !TextUtils.isEmpty(item.getLink()) &&
                item.getLink().length() > 0 &&
                !"".equals(item.getLink().trim());
    }

    /**
     * A null view counts as not visible, so a layout lacking that view cannot make a bottom strip
     * appear.
     */
    private boolean viewIsVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Looks up its child views once at creation, so binding does no view searches.
     */
    static class CouponImgHolder extends RecyclerView.ViewHolder {
        TextView couponType;
        TextView couponTitle;
        TextView couponDesc;
        TextView couponTag;
        /**
         * The container for the badge and the price tag, hidden when both are hidden.
         */
        View couponBottom;

        public CouponImgHolder(View itemView) {
            super(itemView);
            couponType = (TextView) UI.findView(itemView, R.id.topic_item_coupon_type);
            couponTitle = (TextView) UI.findView(itemView, R.id.topic_item_coupon_title);
            couponDesc = (TextView) UI.findView(itemView, R.id.topic_item_coupon_desc);
            couponTag = (TextView) UI.findView(itemView, R.id.topic_item_coupon_price_tag);
            couponBottom = UI.findView(itemView, R.id.topic_item_coupon_bottom);
        }
    }

    /**
     * Also serves as the holder for any view type that onCreateViewHolder does not recognise.
     */
    static class NoImgHolder extends RecyclerView.ViewHolder {
        TextView noTitle;
        TextView noDesc;
        TextView noTag;
        TextView noLocation;
        View noBottom;

        public NoImgHolder(View itemView) {
            super(itemView);
            noTitle = (TextView) UI.findView(itemView, R.id.topic_item_noimg_title);
            noDesc = (TextView) UI.findView(itemView, R.id.topic_item_noimg_desc);
            noTag = (TextView) UI.findView(itemView, R.id.topic_item_noimg_price_tag);
            noLocation = (TextView) UI.findView(itemView, R.id.topic_item_noimg_location);
            noBottom = UI.findView(itemView, R.id.topic_item_noimg_bottom);
        }
    }

    /**
     * Has no bottom container, unlike the other text rows.
     */
    static class OneImgHolder extends RecyclerView.ViewHolder {
        RoundedImageView oneImg;
        TextView oneTitle;
        TextView oneLocation;
        TextView oneTag;

        public OneImgHolder(View itemView) {
            super(itemView);
            oneImg = (RoundedImageView) UI.findView(itemView, R.id.topic_item_oneimg_img);
            oneTitle = (TextView) UI.findView(itemView, R.id.topic_item_oneimg_title);
            oneLocation = (TextView) UI.findView(itemView, R.id.topic_item_oneimg_location);
            oneTag = (TextView) UI.findView(itemView, R.id.topic_item_oneimg_price_tag);
        }
    }

    /**
     * The two image slots are filled in picture order by onBindViewHolder.
     */
    static class TwoImgHolder extends RecyclerView.ViewHolder {
        RoundedImageView twoImg1;
        RoundedImageView twoImg2;
        TextView twoTitle;
        TextView twoLocation;
        TextView twoTag;
        View twoBottom;

        public TwoImgHolder(View itemView) {
            super(itemView);
            twoImg1 = (RoundedImageView) UI.findView(itemView, R.id.topic_item_twoimg_img1);
            twoImg2 = (RoundedImageView) UI.findView(itemView, R.id.topic_item_twoimg_img2);
            twoTitle = (TextView) UI.findView(itemView, R.id.topic_item_twoimg_title);
            twoLocation = (TextView) UI.findView(itemView, R.id.topic_item_twoimg_location);
            twoTag = (TextView) UI.findView(itemView, R.id.topic_item_twoimg_price_tag);
            twoBottom = UI.findView(itemView, R.id.topic_item_twoimg_bottom);
        }
    }

    /**
     * The three image slots are filled in picture order, and unused slots are reset to the
     * placeholder.
     */
    static class ThreeImgHolder extends RecyclerView.ViewHolder {
        RoundedImageView threeImg1;
        RoundedImageView threeImg2;
        RoundedImageView threeImg3;
        TextView threeTitle;
        TextView threeLocation;
        TextView threeTag;
        View threeBottom;

        public ThreeImgHolder(View itemView) {
            super(itemView);
            threeImg1 = (RoundedImageView) UI.findView(itemView, R.id.topic_item_threeimg_img1);
            threeImg2 = (RoundedImageView) UI.findView(itemView, R.id.topic_item_threeimg_img2);
            threeImg3 = (RoundedImageView) UI.findView(itemView, R.id.topic_item_threeimg_img3);
            threeTitle = (TextView) UI.findView(itemView, R.id.topic_item_threeimg_title);
            threeLocation = (TextView) UI.findView(itemView, R.id.topic_item_threeimg_location);
            threeTag = (TextView) UI.findView(itemView, R.id.topic_item_threeimg_price_tag);
            threeBottom = UI.findView(itemView, R.id.topic_item_threeimg_bottom);
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        RoundedImageView videoImg;
        TextView videoTime;
        TextView videoTitle;
        ImageButton videoPlay;
        JZVideoPlayerL videoPlayer;

        public VideoHolder(View itemView) {
            super(itemView);
            // Sets a fixed string tag on the row's root view once per holder; binding never
            // changes it.
            itemView.setTag("videoView");
            videoImg = (RoundedImageView) UI.findView(itemView, R.id.topic_item_video_img);
            videoTime = (TextView) UI.findView(itemView, R.id.topic_item_video_time);
            videoTitle = (TextView) UI.findView(itemView, R.id.topic_item_video_title);
            videoPlay = (ImageButton) UI.findView(itemView, R.id.topic_item_video_play);
            videoPlayer = (JZVideoPlayerL) UI.findView(itemView, R.id.topic_item_video_player);

            // Hides the player's clarity, back, battery-time and title controls once per holder.
            // Binding does not touch them, so they stay hidden across reuse.
            videoPlayer.clarity.setVisibility(View.GONE);
            videoPlayer.backButton.setVisibility(View.GONE);
            videoPlayer.batteryTimeLayout.setVisibility(View.GONE);
            videoPlayer.titleTextView.setVisibility(View.GONE);

            // The listener lives as long as the holder and toggles only this holder's views.
            // Normal, error and auto-complete return the row to cover mode, and playing shows the
            // player. Only onStateNormal and onStatePlaying call the superclass first.
            videoPlayer.setOnJZVideoPlayerStandardStateChangeListener(new JZVideoPlayerL.OnJZVideoPlayerStandardStateChangeListener() {
                @Override
                public void onStateNormal() {
                    super.onStateNormal();
                    videoPlayer.setVisibility(View.GONE);
                    videoPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStateError() {
                    // Besides restoring cover mode, an error also shows a message through
                    // HUD.showError.
                    HUD.showError("视频播放失败！");
                    videoPlayer.setVisibility(View.GONE);
                    videoPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStateAutoComplete() {
                    videoPlayer.setVisibility(View.GONE);
                    videoPlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStatePlaying() {
                    super.onStatePlaying();
                    videoPlayer.setVisibility(View.VISIBLE);
                    videoPlay.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops click forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the row's layout position at click time, the clicked row view and the item
         * bound to it.
         */
        void onItemClickListener(int position, View view, TopicListModel.ItemsBean items);
    }
}
