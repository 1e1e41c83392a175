/*
 * Feeds a RecyclerView with the image paths picked for a post, showing up to five images plus a
 * trailing add tile while fewer than five are chosen. The path list is kept by reference, and
 * onItemMove reorders that same list in place, so the caller sees the new order. Clicks on an
 * image, its delete button or the add tile go to the single OnElementClickListener, and they do
 * nothing until one is set. setHidIcon toggles the delete buttons through a payload rebind that
 * changes only visibility.
 */
package org.x.topic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.List;

import org.x.mobile.R;
import org.x.views.UI;

public class TopicPostImgAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {


    /**
     * TOTAL_COUNT caps the rows at five; the two TYPE constants are the view types that
     * getItemViewType returns.
     */
    private static final int TOTAL_COUNT = 5, TYPE_IMG = 0, TYPE_ADD = 1;

    private LayoutInflater mInflater;

    private OnElementClickListener mListener;

    private Activity mActivity;
    private ArrayList<String> mImgsPath;
    private boolean mHideDelIcon = false;

    public TopicPostImgAdapter(Activity mActivity, ArrayList<String> imgsPath) {
        this.mActivity = mActivity;
        this.mImgsPath = imgsPath;

        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_IMG) {

            holder = new ImgHolder(mInflater.inflate(R.layout.item_topic_post_img, null));
        } else {

            holder = new AddHolder(mInflater.inflate(R.layout.item_topic_post_add, null));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ImgHolder) {

            // Image holders only sit at positions below the path count, so get(position) stays in
            // range, and the row at position 0 carries the primary label.
            UI.loadImage(mActivity, mImgsPath.get(position), ((ImgHolder) holder).mImg);
            ((ImgHolder) holder).mClear.setVisibility(mHideDelIcon ? View.GONE : View.VISIBLE);
            ((ImgHolder) holder).mPrimary.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            // action
            ((ImgHolder) holder).mClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        // The position is read when the click happens rather than taken from the
                        // bind, so after a drag the callback gets the row's current index and
                        // matching path.
                        int pos = holder.getLayoutPosition();
                        mListener.onDel(pos, ((ImgHolder) holder).mClear, mImgsPath.get(pos));
                    }
                }
            });
            ((ImgHolder) holder).mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        int pos = holder.getLayoutPosition();
                        mListener.onEnlarge(pos, ((ImgHolder) holder).mClear, mImgsPath.get(pos));
                    }
                }
            });
        } else if (holder instanceof AddHolder) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.onGoAdd();
                    }
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full bind. A non-empty one, sent by setHidIcon, only
        // refreshes the delete button and primary label and leaves the loaded image and listeners
        // alone.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof ImgHolder) {


            ((ImgHolder) holder).mClear.setVisibility(mHideDelIcon ? View.GONE : View.VISIBLE);
            // While icons are hidden the primary label is hidden as well, even on the first row.
            if (mHideDelIcon) {
                ((ImgHolder) holder).mPrimary.setVisibility(View.GONE);
            } else {
                if (position == 0) {
                    ((ImgHolder) holder)
                            .mPrimary
                            .setVisibility(View.VISIBLE);
                } else {
                    ((ImgHolder) holder)
                            .mPrimary
                            .setVisibility(View.GONE);
                }
            }


        }
    }

    @Override
    public int getItemCount() {

        int totalCount = TOTAL_COUNT;
        if (mImgsPath != null) {

            // With 3 paths there are 4 rows (3 images plus the add tile), 5 or more paths give 5
            // rows and no add tile, and a null list gives the add tile alone.
            totalCount = mImgsPath.size() < TOTAL_COUNT ? mImgsPath.size() + 1 : TOTAL_COUNT;
        } else {

            totalCount = 1;
        }


        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_IMG;

        if (mImgsPath != null) {

            // The add tile is the row just past the last path and exists only while fewer than
            // five paths are chosen; with 3 paths, position 3 is the add tile.
            viewType = (mImgsPath.size() < TOTAL_COUNT && position == mImgsPath.size())
                    ? TYPE_ADD
                    : TYPE_IMG;
        } else {

            viewType = TYPE_ADD;
        }

        return viewType;

    }


    static class AddHolder extends RecyclerView.ViewHolder {

        public AddHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ImgHolder extends RecyclerView.ViewHolder {

        ImageView mImg;
        ImageButton mClear;
        TextView mPrimary;

        public ImgHolder(View itemView) {
            super(itemView);

            mImg = (ImageView) UI.findView(itemView, R.id.item_topic_post_img);
            mClear = (ImageButton) UI.findView(itemView, R.id.item_topic_post_del);
            mPrimary = (TextView) UI.findView(itemView, R.id.item_topic_post_primary);
        }
    }


    public void setOnElementClickListener(OnElementClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnElementClickListener {

        void onDel(int position, View delIcon, String path);

        void onEnlarge(int position, View delIcon, String path);

        void onGoAdd();
    }

    /**
     * Only image rows (indices below the path count) are notified. The payload is just a non-null
     * marker so that the three-argument onBindViewHolder takes its partial path.
     */
    public void setHidIcon(boolean hidIcon) {
        mHideDelIcon = hidIcon;

        for (int i = 0; i < mImgsPath.size(); i++) {

            notifyItemChanged(i, TYPE_ADD);
        }

    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removing and then reinserting shifts the items in between: moving 0 to 2 in [a, b, c]
        // gives [b, c, a].
        mImgsPath.add(toPosition, mImgsPath.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public void onItemDismiss(int position) {

    }

    public void setData(ArrayList<String> imgsPath) {
        // The new list is held by reference and every row is rebound.
        mImgsPath = imgsPath;
        notifyDataSetChanged();
    }
}
