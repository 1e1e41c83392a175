/*
 * Backs an expandable list of bid price categories, where each group is a PriceInfoModel and its
 * children are looked up in a map keyed by that group's info name. Group rows show a label and a
 * total price, and child rows show a category-specific description with a unit price. Tapping a
 * group's plus button or a child row opens a popup, kept one per info name, to add or edit an
 * entry. Saving recomputes the group total from all its children, refreshes the layout helper's
 * title and invalidates the list. Deleting subtracts the removed child's price, and the group list
 * and child map passed in are mutated in place.
 */
package org.x.user.bid.price;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.x.core.Util;
import org.x.mobile.R;
import org.x.user.bid.model.PriceInfoDetailModel;
import org.x.user.bid.model.PriceInfoModel;
import org.x.user.bid.widget.OfferListPopupWindow;
import org.x.views.UI;

/**
 * 竞价详情
 */
public class BidPriceInfoAdapter extends BaseExpandableListAdapter {

    private Activity mActivity;
    private List<PriceInfoModel> mInfos;
    /**
     * Each group's info name must have an entry here, or the lookups below call a method on null
     * and throw NullPointerException.
     */
    private HashMap<String, List<PriceInfoDetailModel>> mChildInfos;
    private LayoutInflater mInflater;
    private ViewGroup mContentView;
    /**
     * Popups are created lazily by showInfoDetailPop, keyed by group info name, and reused on
     * later taps.
     */
    private HashMap<String, OfferListPopupWindow> mPopWindws;

    private String mCurrencyName;
    private BidPriceLayoutHelper mLayoutHelper;

    public BidPriceInfoAdapter(Activity activity, BidPriceLayoutHelper layoutHelper, List<PriceInfoModel> groups, HashMap<String,
            List<PriceInfoDetailModel>> childs, ViewGroup contentView, String currencyName) {
        this.mActivity = activity;
        this.mLayoutHelper = layoutHelper;
        this.mInfos = groups;
        this.mChildInfos = childs;
        this.mContentView = contentView;
        this.mCurrencyName = currencyName;
        this.mInflater = LayoutInflater.from(activity);
        this.mPopWindws = new HashMap<>();
    }

    @Override
    public int getGroupCount() {
        // A null group list yields zero groups, but the other methods index mInfos without this
        // check.
        return mInfos != null ? mInfos.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildInfos.get(mInfos.get(groupPosition).getInfoName()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mInfos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildInfos.get(mInfos.get(groupPosition).getInfoName()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so hasStableIds reports false because deletes shift later
        // positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bid_price_info_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.name.setText(mInfos.get(groupPosition).getLable());
        // The price is appended right after the currency name with no separator, so currency "$"
        // and price "120" show "$120".
        holder.price.setText(mCurrencyName + mInfos.get(groupPosition).getPrice());
        // The listener is set on every bind because a recycled row may have belonged to another
        // group; child position -1 and a null model make the popup create a new entry.
        holder.pluse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDetailPop(groupPosition, -1, null);
            }
        });

        // The arrow turns 90 degrees while the group is expanded and returns to 0 when collapsed.
        holder.icon.setRotation(isExpanded ? 90 : 0);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bid_price_info_child, null);
            childHolder = new ChildViewHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        final PriceInfoDetailModel model = mChildInfos.get(mInfos.get(groupPosition).getInfoName()).get(childPosition);//CHECKSTYLE IGNORE THIS LINE

        // The child's own info name picks which fields form the description line; hotels price per
        // day ("/天"), the other categories per ticket ("/张").
        switch (model.getInfoName()) {
            case "hotel":
                childHolder.info.setText(new StringBuffer().append(model.getName()).append(" ").append(model.getRoom()).toString());
                childHolder.price.setText(new StringBuffer().append(mCurrencyName).append(model.getPrice()).append("/天"));
                break;

            case "airticket":
                childHolder.info.setText(new StringBuffer().append(model.getName()).append(" ").append(model.getDeptPort()).append(" ").append(model.getArrivePort()).toString());//CHECKSTYLE IGNORE THIS LINE
                childHolder.price.setText(new StringBuffer().append(mCurrencyName).append(model.getPrice()).append("/张"));
                break;

            case "ticket":
                childHolder.info.setText(new StringBuffer().append(model.getName()).append(" ").append(model.getSight()).toString());
                childHolder.price.setText(new StringBuffer().append(mCurrencyName).append(model.getPrice()).append("/张"));
                break;
            case "train":
                childHolder.info.setText(new StringBuffer().append(model.getName()).append(" ").append(model.getSite()).toString());
                childHolder.price.setText(new StringBuffer().append(mCurrencyName).append(model.getPrice()).append("/张"));
                break;
            default:
                break;
        }

        // Passing the existing model and its position makes the popup edit this entry instead of
        // appending one.
        childHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDetailPop(groupPosition, childPosition, model);
            }
        });

        childHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the child by its bound position, then subtracts its price from the group
                // total, so a total of "300" and a removed "120" pass 180.0 to Util.double2String;
                // a non-numeric price makes Double.valueOf throw NumberFormatException.
                PriceInfoDetailModel removed = mChildInfos.get(mInfos.get(groupPosition).getInfoName()).remove(childPosition);
                mInfos.get(groupPosition).setPrice(Util.double2String(Double.valueOf(mInfos.get(groupPosition).getPrice()) - Double.valueOf(removed.getPrice())));
                // The title is refreshed from the updated group totals before the list is redrawn.
                mLayoutHelper.notifyTitle();
                // Invalidating forces every row to rebind, so the captured positions in listeners
                // match the shortened list.
                notifyDataSetInvalidated();
                Log.i("delete", "onClick: 删除");
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private void showInfoDetailPop(final int groupPosition, final int childPosition, PriceInfoDetailModel childModel) {
        // One popup per category: groups sharing an info name share a popup.
        OfferListPopupWindow pop = mPopWindws.get(mInfos.get(groupPosition).getInfoName());
        if (pop == null) {
            // The popup gets the group model only when created; later shows reuse that instance
            // and receive new data through setData.
            pop = new OfferListPopupWindow(mActivity, mInfos.get(groupPosition), mContentView);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing undoes the dimming applied before the popup is shown and hides
                    // the soft keyboard.
                    UI.clearDim(mActivity);
                    UI.hideSoftKey(mActivity);
                }
            });
            pop.setOnSavePriceListener(new OfferListPopupWindow.OnSavePriceListener() {
                @Override
                public void onSave(String name, String location, String arriveLocation, String roomType, String price,
                                   String other, String infoName, int parentPosition, int position) {
                    // parentPosition and position come back from the popup, which received them
                    // through setData just before it was shown.
                    buildInfoDetialModel(name, location, arriveLocation, roomType, price, other, infoName, parentPosition, position);
                }
            });
            mPopWindws.put(mInfos.get(groupPosition).getInfoName(), pop);
        }

        UI.applyDim(0.6f, mActivity);
        // Called on every show so a reused popup gets the current model and positions; a null
        // model with -1 means a new entry.
        pop.setData(childModel, groupPosition, childPosition);
        pop.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void buildInfoDetialModel(String name, String location, String arriveLocation, String roomType, String price,
                                      String other, String infoName, int parentPosition, int position) {
        PriceInfoDetailModel model;

        // A non-negative position edits the child in place, and the -1 from the plus button
        // appends a new model tagged with infoName.
        if (position >= 0) {
            model = mChildInfos.get(mInfos.get(parentPosition).getInfoName()).get(position);
        } else {
            model = new PriceInfoDetailModel();
            model.setInfoName(infoName);
            mChildInfos.get(mInfos.get(parentPosition).getInfoName()).add(model);
        }

        // The single location value fills a different field per category; only air tickets use
        // arriveLocation and only hotels use roomType.
        switch (infoName) {
            case "hotel":
                model.setRoom(roomType);
                model.setLocation(location);
                break;
            case "airticket":
                model.setDeptPort(location);
                model.setArrivePort(arriveLocation);
                break;
            case "ticket":
                model.setSight(location);
                break;
            case "train":
                model.setSite(location);
                break;
            default:
                break;
        }

        model.setDescription(other);
        model.setPrice(price);
        model.setName(name);

        // The cast requires the map's list to be an ArrayList, otherwise it throws
        // ClassCastException.
        ArrayList<PriceInfoDetailModel> models = (ArrayList) mChildInfos.get(mInfos.get(parentPosition).getInfoName());

        // The total is rebuilt from every child instead of adjusted by a difference, so children
        // priced "100" and "250" give 350.0; any non-numeric price throws NumberFormatException.
        double amount = 0;
        for (PriceInfoDetailModel detailModel : models) {
            amount += Double.valueOf(detailModel.getPrice());
        }
        mInfos.get(parentPosition).setPrice(Util.double2String(amount));

        mLayoutHelper.notifyTitle();

        // Rebinds every row so group totals and new or edited children appear.
        notifyDataSetInvalidated();
    }

    /**
     * Holds the group row's views, found once and stored as the row's tag so recycled rows skip
     * the lookup.
     */
    static class GroupViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView price;
        private IconicsImageView pluse;

        public GroupViewHolder(View itemView) {
            icon = UI.findView(itemView, R.id.item_bid_group_arrow);
            name = UI.findView(itemView, R.id.item_bid_group_name);
            price = UI.findView(itemView, R.id.item_bid_group_price);
            pluse = UI.findView(itemView, R.id.item_bid_group_pluse);
        }
    }

    /**
     * Holds the child row's views, including the clickable content area and the delete button
     * wired up in getChildView.
     */
    static class ChildViewHolder {
        private LinearLayout content;
        private TextView info;
        private TextView price;
        private Button delete;

        public ChildViewHolder(View itemView) {
            content = UI.findView(itemView, R.id.item_bid_child_content);
            info = UI.findView(itemView, R.id.item_bid_child_info);
            price = UI.findView(itemView, R.id.item_bid_child_price);
            delete = UI.findView(itemView, R.id.item_bid_child_delete);
        }
    }
}
