/*
 * Binds each bid item into a row showing the avatar, title, location, a departure/people/days
 * summary and the request text, plus a status flag and an action button. The list kind passed as
 * name decides the status display: "pending" shows availability and marks urgent items, and any
 * other name shows the user's join status. The whole row forwards directly to the
 * OnActionClickListener. The button and the two guest links go through clickAction first, which
 * stops items that can no longer be taken.
 */
package org.x.user.bid;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.x.core.Context;
import org.x.core.HUD;
import org.x.mobile.R;
import org.x.model.BidListModel;
import org.x.topic.widget.TagTextView;
import org.x.views.UI;

public class BidDataAdapter extends RecyclerView.Adapter<BidDataAdapter.BidItemHolder> {

    /**
     * Held by reference rather than copied, so changes to the caller's list appear after the usual
     * notify call.
     */
    private List<BidListModel.ItemsBean> mDatas;
    private Activity mActivity;
    /**
     * "pending" selects the availability display; any other value selects the join-status display.
     */
    private String mName;
    private LayoutInflater mInflater;
    private OnActionClickListener mActionListener;

    public BidDataAdapter(Activity activity, List<BidListModel.ItemsBean> datas, String name) {

        this.mActivity = activity;
        this.mDatas = datas;
        this.mName = name;
        mInflater = LayoutInflater.from(activity);
    }


    @Override
    public BidItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BidItemHolder(mInflater.inflate(R.layout.item_bid_layout, null));
    }

    @Override
    public void onBindViewHolder(BidItemHolder holder, int position) {

        final BidListModel.ItemsBean item = mDatas.get(position);
        UI.loadImageSkipCache(mActivity, Context.self.faceUrl(item.getUserId()), holder.mAvatar);
        holder.mTitle.setText(item.getTitle());
        holder.mLocation.setText(item.getLocation());
        // A departure date D with 2 people and 3 days produces "D出发 2人 3天".
        holder.mInfo.setText(new StringBuffer().append(item.getDeptDate())
                .append("出发 ").append(item.getPerson()).append("人 ").append(item.getDay()).append("天"));

        holder.mDemand.setText(item.getIntroduct());

        // The checks run in priority order: dealt, then full, then expired, then open for bidding.
        if ("pending".equals(mName)){

            if (item.isDeal()){
                holder.mBtn.setImageResource(R.drawable.bid_deal);
            } else {
                if (item.isIsFull()){
                    holder.mBtn.setImageResource(R.drawable.bid_gone);
                } else {
                    if (item.isExpired()){
                        holder.mBtn.setImageResource(R.drawable.bid_expired);
                    } else {
                        holder.mBtn.setImageResource(R.drawable.bid);
                    }
                }
            }

            // The flag is hidden explicitly because holders are recycled and could still show an
            // earlier row's flag.
            if (item.isIsHurry()){
                holder.mFlag.setViewBackgroundColor(0xffFF0000).setText("加急");
                holder.mFlag.setVisibility(View.VISIBLE);
            } else {
                holder.mFlag.setVisibility(View.GONE);
            }


        } else {
            holder.mFlag.setVisibility(View.VISIBLE);
            // joinStatus 0 and 1 share the same flag and button, 3 and 4 share the green flag
            // colour, and any other value hides the flag.
            switch (item.getJoinStatus()){
                case 0:
                case 1:
                    holder.mFlag.setViewBackgroundColor(0xff1A67B5).setText("已抢");
                    holder.mBtn.setImageResource(R.drawable.bid_pending);
                    break;
                case 2:
                    holder.mFlag.setViewBackgroundColor(0xFFFA5847).setText("报价");
                    holder.mBtn.setImageResource(R.drawable.bid_deny);
                    break;
                case 3:
                    holder.mFlag.setViewBackgroundColor(0xff2CAD58).setText("报价");
                    holder.mBtn.setImageResource(R.drawable.bid_price);
                    break;
                case 4:
                    holder.mFlag.setViewBackgroundColor(0xff2CAD58).setText("一起嗨");
                    holder.mBtn.setImageResource(R.drawable.bid_deal);
                    break;
                default:
                    holder.mFlag.setVisibility(View.GONE);
                    holder.mBtn.setImageResource(R.drawable.bid_pending);
                    break;

            }

        }

        // Listeners are reattached on every bind, so each one captures the item currently held by
        // this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mActionListener != null){
                    mActionListener.onItemClick(item);
                }
            }
        });

        holder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickAction(item, 0);
            }
        });

        holder.mGuestDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickAction(item, 1);
            }
        });

        holder.mGuestDemandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickAction(item, 2);
            }
        });
    }

    /**
     * An item the user has already bid on always passes. Otherwise an expired, full or dealt item
     * shows a notice instead, and the dealt notice takes precedence. Passing items go to onBid,
     * onViewGuestData or onChat for actions 0, 1 and 2, and nothing happens when no listener is
     * set.
     */
    private void clickAction(BidListModel.ItemsBean item, int action){

        if (! item.isIBid() && (item.isExpired() || item.isIsFull() || item.isDeal())){
            if (item.isDeal()){
                HUD.showInfo("已经成交，不能再抢了!");
            } else {
                HUD.showInfo("来晚了，已经被抢走了!");
            }
        } else {
            if (mActionListener != null){
                if (action == 0){
                    mActionListener.onBid(item);
                } else if (action == 1){
                    mActionListener.onViewGuestData(item);
                } else if (action == 2){
                    mActionListener.onChat(item);
                }
            }
        }
    }


    @Override
    public int getItemCount() {

        // A null list gives zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * The click handlers read this field at click time, so a listener set after binding still
     * receives clicks.
     */
    public void setOnActionClickListener(OnActionClickListener listener){

        this.mActionListener = listener;
    }

    /**
     * onItemClick comes from a tap on the whole row with no availability check; the other three
     * callbacks arrive only through clickAction.
     */
    public interface OnActionClickListener {

        void onItemClick(BidListModel.ItemsBean item);
        void onBid(BidListModel.ItemsBean item);
        void onViewGuestData(BidListModel.ItemsBean item);
        void onChat(BidListModel.ItemsBean item);
    }


    static class BidItemHolder extends RecyclerView.ViewHolder {

        CircleImageView mAvatar;
        TextView mTitle;
        TextView mLocation;
        TextView mInfo;
        ImageButton mBtn;
        TextView mDemand;
        LinearLayout mGuestDataBtn;
        LinearLayout mGuestDemandBtn;
        TagTextView mFlag;

        public BidItemHolder(View itemView) {
            super(itemView);

            mAvatar = UI.findView(itemView, R.id.item_bid_avatar);
            mTitle = UI.findView(itemView, R.id.item_bid_title);
            mLocation = UI.findView(itemView, R.id.item_bid_location);
            mInfo = UI.findView(itemView, R.id.item_bid_info);
            mBtn = UI.findView(itemView, R.id.item_bid_btn);
            mDemand = UI.findView(itemView, R.id.item_bid_guest_demand);
            mGuestDataBtn = UI.findView(itemView, R.id.item_bid_guest_data_btn);
            mGuestDemandBtn = UI.findView(itemView, R.id.item_bid_guest_demand_btn);
            mFlag = UI.findView(itemView, R.id.item_bid_flag);
            // The flag's text size, text colour and length are set once per holder; binding
            // changes only its background colour, text and visibility.
            mFlag.setTextSize(10).setTextColor(Color.WHITE).setLength(20);

        }
    }
}
