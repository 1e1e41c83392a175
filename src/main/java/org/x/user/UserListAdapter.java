/*
 * Binds each row of a user list, held as a BasicDBList of BasicDBObject maps, to an inflated row
 * view: portrait, title with optional price and arrow, ago/status line, HTML description, a grid
 * of users, a picture grid, a comment box and a strip of buttons. Which views a row shows depends
 * on which keys its map holds, and a missing key hides the matching view. Each picture grid gets
 * its own UserListPictureAdapter, whose add, delete and move events come back here through
 * OnActionListener; adds are passed on to the listener given to setOnAddPictureListener. Drag
 * support for editable picture grids is tracked in two maps keyed by grid, so a recycled row can
 * drop what an earlier bind attached.
 */
package org.x.user;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.HashMap;

import org.x.conf.Const;
import org.x.core.Context;
import org.x.core.Util;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.topic.OnRecyclerItemClickListener;
import org.x.views.UI;
import org.x.views.listview.HorizontalListView;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> implements UserListPictureAdapter.OnActionListener {
    protected UserListActivity mActivity;
    /**
     * Backing rows; a null list counts as zero rows in getItemCount, and onDel and onMove write
     * picture lists back into these maps in place.
     */
    protected BasicDBList mList;
    public Handler mHandler;
    //图片拖拽记住最后一个拖拽的图片 gridview 对应的 onItemTouchListener
    private HashMap<RecyclerView, OnRecyclerItemClickListener> mDragPicItemListenerMap = new HashMap<>();
    //以及它的 ItemTouchHelper
    private HashMap<RecyclerView, ItemTouchHelper> mDragPicTouchHelperMap = new HashMap<>();
    /**
     * Receives picture-add requests from any row; may be null, in which case onAdd does nothing.
     */
    private OnAddPictureListener mAddPicListener;

    public UserListAdapter(UserListActivity activity, BasicDBList list, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        mList = list;
    }

    /**
     * Height for the users GridView, laid out four per row: each row takes 50dp for the avatar
     * plus the measured height of one 12sp text line for the name, with 5dp between rows. The row
     * count is number divided by four rounded up, so 5 users give 2 rows and a height of
     * dip2px(100) + dip2px(5) + 2 × text height, with a 10dp top margin.
     */
    private LinearLayout.LayoutParams getUserParams(int number) {
        int rows = number % 4 > 0 ? number / 4 + 1 : number / 4;
        // A throwaway TextView measured without constraints gives the height a name label needs at
        // this text size.
        TextView textView = new TextView(mActivity);
        textView.setTextSize(12);
        textView.setText("张三");
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(w, h);
        int layoutHeight = UI.dip2px(mActivity, rows * 50) + UI.dip2px(mActivity, (rows - 1) * 5) + textView.getMeasuredHeight() * rows;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
        lp.topMargin = UI.dip2px(mActivity, 10);
        return lp;
    }

    /**
     * Same row rule as getUserParams but with 70dp rows and no text line: 6 pictures give 2 rows,
     * so dip2px(140) + dip2px(5), with a 5dp top margin.
     */
    private LinearLayout.LayoutParams getPicParams(int number) {
        int rows = number % 4 > 0 ? number / 4 + 1 : number / 4;
        int layoutHeight = UI.dip2px(mActivity, rows * 70) + UI.dip2px(mActivity, (rows - 1) * 5);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
        lp.topMargin = UI.dip2px(mActivity, 5);
        return lp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.userlist_item, viewGroup, false);
        return new ViewHolder(view);
    }


    /**
     * Returns null when the row has no uri, which onBindViewHolder reads as not clickable and uses
     * to hide the arrow; otherwise the listener turns the uri into a local web uri and opens it as
     * an H5 page titled with the row's title.
     */
    protected View.OnClickListener createClickListener(BasicDBObject item) {

        if (TextUtils.isEmpty(item.getString("uri"))) {
            return null;
        } else {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = item.getString("uri");
                    uri = Util.localWebUri(uri);
                    Navigate.self.h5(uri, item.getString("title"));
                }
            };
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Every view is set on every bind, hidden branches included, because holders are recycled
        // and would otherwise keep the previous row's text, visibility and listeners.
        final ViewHolder holder = viewHolder;
        final BasicDBObject item = (BasicDBObject) mList.get(position);
        //portrait
        String icon = item.getString("icon");
        // The icon key picks a source: empty uses the list's empty app icon, shot builds a
        // picture-shot URL from the shot field, userId builds a face URL from the parsed userId (a
        // non-numeric value makes Long.parseLong throw), and any other value is used as an app
        // icon name.
        if(TextUtils.isEmpty(icon)) {
            icon = Context.self.appIcon("userlist", "empty");
        } else if(icon.equals("shot")) {
            icon = Context.self.pictureShotUrl(item.getString("shot"));
        } else if(icon.equals("userId")) {
            icon = Context.self.faceUrl(Long.parseLong(item.getString("userId")));
        } else {
            icon = Context.self.appIcon("userlist", icon);
        }
        UI.loadImage(mActivity, icon, holder.item_portrait);

        // title more arrow
        holder.item_title.setText(item.getString("title"));

        if(TextUtils.isEmpty(item.getString("price"))) {
            holder.item_title_price.setVisibility(View.GONE);
        } else {
            holder.item_title_price.setVisibility(View.VISIBLE);
            Object currencyObj = item.get("currency");
            // An Integer currency is a code turned into a name by Const.currencyNameBy, so code 1
            // with price 20 shows currencyNameBy(1) followed by 20; any other value is printed as
            // given in front of the price.
            if (currencyObj instanceof Integer){
                holder.item_title_price.setText(Const.currencyNameBy(item.getInt("currency", 0))
                        + item.getString("price", ""));
            } else {
                holder.item_title_price.setText(item.getString("currency") + item.getString("price", ""));
            }

        }
        View.OnClickListener listener = createClickListener(item);
        // Listeners are cleared, not left alone, when there is no uri, so a recycled holder cannot
        // keep opening the previous row's page.
        if(listener == null) {
            holder.item_title_arrow.setVisibility(View.GONE);
            holder.item_title_layout.setOnClickListener(null);
            holder.item_description.setOnClickListener(null);
        } else {
            holder.item_title_arrow.setVisibility(View.VISIBLE);
            holder.item_title_layout.setOnClickListener(listener);
            holder.item_description.setOnClickListener(listener);
        }

        //item ago /status
        if(TextUtils.isEmpty(item.getString("ago")) && TextUtils.isEmpty(item.getString("status"))) {
            holder.item_ago_layout.setVisibility(View.GONE);
        } else {
            holder.item_ago_layout.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(item.getString("ago"))) {
            holder.item_ago.setVisibility(View.GONE);
        } else {
            holder.item_ago.setVisibility(View.VISIBLE);
            holder.item_ago.setText(item.getString("ago"));
        }

        if(TextUtils.isEmpty(item.getString("status"))) {
            holder.item_status.setVisibility(View.GONE);
        } else {
            holder.item_status.setVisibility(View.VISIBLE);
            holder.item_status.setText(item.getString("status"));
        }

        // The description is rendered as HTML; a missing one shows as empty text.
        holder.item_description.setText(Html.fromHtml(item.getString("description", "")));

        //user grid
        if(item.get("users") == null) {
            holder.item_userGrid.setVisibility(View.GONE);
        } else {
            // A new UserAdapter is made on each bind, and the grid height is recomputed from the
            // user count because the GridView is given an explicit size.
            UserAdapter userAdapter = new UserAdapter(mActivity, (BasicDBList) item.get("users"));
            holder.item_userGrid.setAdapter(userAdapter);
            holder.item_userGrid.setLayoutParams(getUserParams(((BasicDBList) item.get("users")).size()));
            holder.item_userGrid.setVisibility(View.VISIBLE);
        }

        //picture grid
        if(item.get("pictures") == null) {
            holder.item_picGrid.setVisibility(View.GONE);
        } else {
            final BasicDBObject oEditPicture = (BasicDBObject) item.get("editPicture");
            // The row position goes to the picture adapter so that its calls to onAdd, onDel and
            // onMove can say which row changed.
            final UserListPictureAdapter pictureAdapter = new UserListPictureAdapter(mActivity, item, oEditPicture, position);
            holder.item_picGrid.setAdapter(pictureAdapter);
            pictureAdapter.setOnActionListener(this);

            // 先解除这一行上次绑定的拖拽
            if(mDragPicItemListenerMap.size()>0){
                if(mDragPicItemListenerMap.get(holder.item_picGrid) != null) {
                    holder.item_picGrid.removeOnItemTouchListener(mDragPicItemListenerMap.get(holder.item_picGrid));
                    mDragPicItemListenerMap.remove(holder.item_picGrid);
                    mDragPicTouchHelperMap.remove(holder.item_picGrid).attachToRecyclerView(null);
                }
            }
            // Dragging is wired up only for rows that carry an editPicture object; other picture
            // grids have no drag support.
            if (oEditPicture != null) {
                //为RecyclerView添加ItemTouchHelper
                UserListPictureItemTouchHelpCallback itemTouchHelperCallback = new UserListPictureItemTouchHelpCallback(pictureAdapter, pictureAdapter.getData());
                final ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
                touchHelper.attachToRecyclerView(holder.item_picGrid);

                // 开启拖拽
                OnRecyclerItemClickListener onRecyclerItemClickListener = new OnRecyclerItemClickListener(holder.item_picGrid) {
                    @Override
                    public void onLongClick(RecyclerView.ViewHolder vh) {
                        BasicDBList list = pictureAdapter.getData();
                        // A long press starts a drag only for a real picture: positions past the
                        // end of the data and the entry flagged isAdd, the add placeholder, are
                        // ignored, so the placeholder cannot be moved.
                        if(list != null && vh.getAdapterPosition() < list.size() ) {
                            BasicDBObject o = (BasicDBObject) list.get(vh.getAdapterPosition());
                            if(o != null && !o.getBoolean("isAdd", false))
                                touchHelper.startDrag(vh);
                        }
                    }
                };
                holder.item_picGrid.addOnItemTouchListener(onRecyclerItemClickListener);
                // Recorded per grid so the next bind of this holder can undo it.
                mDragPicItemListenerMap.put(holder.item_picGrid, onRecyclerItemClickListener);
                mDragPicTouchHelperMap.put(holder.item_picGrid, touchHelper);

            }
            holder.item_picGrid.setVisibility(View.VISIBLE);
        }

        BasicDBObject oComment = (BasicDBObject)item.get("comment");
        // The review box appears only when the row's comment object has edit set to true, and it
        // is prefilled from the row's content field.
        if(oComment != null && oComment.getBoolean("edit", false)) {
            holder.item_review.setVisibility(View.VISIBLE);
            holder.item_review.setText(item.getString("content"));
        } else {
            holder.item_review.setVisibility(View.GONE);
        }


        BasicDBList buttons = (BasicDBList) item.get("buttons");
        // A missing buttons list becomes an empty one so an adapter can still be set, and the
        // strip is then hidden. The review EditText is passed in so that an addComment button can
        // read what the user typed.
        if (buttons == null) buttons = new BasicDBList();
        UserListButtonAdapter adapter = new UserListButtonAdapter(mActivity, holder.item_review, buttons);
        holder.item_buttons.setAdapter(adapter);
        holder.item_buttons.setVisibility(buttons.size() == 0 ? View.GONE : View.VISIBLE);


    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_portrait;
        LinearLayout item_title_layout;
        ImageView item_title_arrow;
        TextView item_title;
        TextView item_title_price;
        LinearLayout item_ago_layout;
        TextView item_ago;
        TextView item_status;
        TextView item_description;
        GridView item_userGrid;
        RecyclerView item_picGrid;
        EditText item_review;
        HorizontalListView item_buttons;


        public ViewHolder(View view) {
            super(view);
            item_portrait = (ImageView) view.findViewById(R.id.personal_list_item_portrait);
            item_title_layout = (LinearLayout) view.findViewById(R.id.personal_list_item_title_layout);
            item_title_arrow = (ImageView ) view.findViewById(R.id.personal_list_item_title_arrow);
            item_title = (TextView) view.findViewById(R.id.personal_list_item_title);
            item_title_price = (TextView) view.findViewById(R.id.personal_list_item_title_price);
            item_ago_layout = (LinearLayout) view.findViewById(R.id.personal_list_item_ago_layout);
            item_ago = (TextView) view.findViewById(R.id.personal_list_item_ago);
            item_status = (TextView) view.findViewById(R.id.personal_list_item_status);
            item_description = (TextView) view.findViewById(R.id.personal_list_item_description);

            item_userGrid = (GridView) view.findViewById(R.id.personal_list_item_userGrid);
            item_picGrid = (RecyclerView) view.findViewById(R.id.personal_list_item_picGrid);

            // The picture grid gets its three-column layout manager once, when the holder is
            // created, and keeps it across binds.
            GridLayoutManager gm = new GridLayoutManager(view.getContext(), 3);
            item_picGrid.setLayoutManager(gm);

            item_review = (EditText) view.findViewById(R.id.personal_list_item_review);
            item_buttons = (HorizontalListView) view.findViewById(R.id.personal_list_item_button);
        }
    }


    /**
     * Picture-add requests are passed up with the row position; nothing happens if no listener was
     * set.
     */
    @Override
    public void onAdd(int parentPosition) {
        if (mAddPicListener != null)
            mAddPicListener.onAddPic(parentPosition);
    }

    /**
     * 改变相对应的图片列表的数据
     */
    @Override
    public void onDel(int parentPosition, BasicDBObject object) {
        // Takes the picture list carried by the callback's object, appends a new isAdd placeholder
        // entry to it and stores it under pictures in the row at parentPosition, replacing that
        // row's list; no notify call is made here.
        if (object != null && parentPosition < mList.size()) {
            BasicDBList oList = (BasicDBList) object.get("pictures");
            if (oList != null) {
                oList.add(new BasicDBObject().append("isAdd", true));
                BasicDBObject o = (BasicDBObject) mList.get(parentPosition);
                o.append("pictures", oList);
                Log.i("UserListAdapter", "onDel: " + o.toString());
            }
        }
    }

    @Override
    public void onMove(int parentPosition, BasicDBObject object) {
        // Handled like onDel: the list from the callback gets an isAdd placeholder appended and is
        // written back into the row at parentPosition.
        if (object != null && parentPosition < mList.size()) {
            BasicDBList oList = (BasicDBList) object.get("pictures");
            if (oList != null) {
                oList.add(new BasicDBObject().append("isAdd", true));
                BasicDBObject o = (BasicDBObject) mList.get(parentPosition);
                o.append("pictures", oList);
                Log.i("UserListAdapter", "onMove: " + o.toString());
            }
        }
    }

    /**
     * Implemented by whoever hosts the list, to start adding a picture to the row at the given
     * position.
     */
    public interface OnAddPictureListener {
        void onAddPic(int parentPosition);
    }

    public void setOnAddPictureListener(OnAddPictureListener addPictureListener) {
        mAddPicListener = addPictureListener;
    }
}
