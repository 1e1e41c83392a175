/*
 * Backs a drag-sortable grid whose items are the record's own "pictures" list object, so reorders
 * and deletions change that list in place. In edit mode, each non-add cell's button opens a
 * confirm dialog that removes the entry and refreshes the enclosing UserListAdapter. The drag grid
 * moves entries through reorderItems, hides the dragged cell through setHideItem, and ends with
 * stop.
 */
package org.x.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.Collections;

import org.x.core.Context;
import org.x.mobile.R;
import org.x.views.UI;

public class UserPictureDragAdapter extends BaseAdapter implements DragGridBaseAdapter {
    private BasicDBList mList;
    private UserListActivity mActivity;
    /**
     * -1 means no cell is hidden; any other value hides the cell at that position in getView.
     */
    private int mHidePosition = -1;
    /**
     * After a deletion this outer adapter is notified, not this one.
     */
    private UserListAdapter mListAdapter;
    private String mType;
    private String mId;
    private boolean isEdit;


    public UserPictureDragAdapter(UserListActivity activity, BasicDBObject item, UserListAdapter listAdapter, BasicDBObject pEdit) {
        mActivity = activity;
        mList = (BasicDBList)item.get("pictures");
        mListAdapter = listAdapter;
        isEdit = (pEdit != null);
        if(isEdit){
            mType = pEdit.getString("type");
            mId = pEdit.getString("id");
        }
    }

    @Override
    public int getCount() {
    	return mList == null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an entry's id changes whenever the list is reordered or
        // shrinks.
        return position;
    }

    private void handleDelete(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("提示");
        builder.setMessage("您确定删除吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The position was fixed when the cell's view was built, and the add entry cannot
                // be deleted.
                if(!((BasicDBObject) mList.get(position)).getBoolean("isAdd", false)){
                    // Same shape as the other picture adapter: the removed entry as a copy flagged
                    // "delete", the rest as they are, and add entries skipped.
                    BasicDBList pictures = new BasicDBList();
                    for (int i = 0; i < mList.size(); i++) {
                        BasicDBObject picture = (BasicDBObject) mList.get(i);

                        if(!picture.getBoolean("isAdd")){
                            if (i == position) {
                                BasicDBObject delete = (BasicDBObject)picture.clone();
                                delete.append("delete", true);
                                pictures.add(delete);
                            } else {
                                pictures.add(picture);
                            }
                        }
                    }

                    mList.remove(position);
                    // Refreshes the enclosing list rather than this grid adapter.
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Carries the adapter and the position fixed at creation. getView makes a new one on each
     * call, so it matches the latest binding.
     */
    private static class ItemClickListener implements View.OnClickListener{
        private int position = 0;
        private UserPictureDragAdapter adapter = null;

        public ItemClickListener(UserPictureDragAdapter adapter, int position){
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.handleDelete(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// A fresh view is inflated on every call and convertView is not reused, so no listener,
    	// visibility or image carries over from another position.
    	View view = LayoutInflater.from(mActivity).inflate(R.layout.personal_pic_grid_item, null);
    	ImageView item_image  = (ImageView) view.findViewById(R.id.personal_pic_grid_item_img);
    	ImageView item_button = (ImageView) view.findViewById(R.id.personal_pic_grid_item_button);

        BasicDBObject object = (BasicDBObject) mList.get(position);
        if(isEdit){
            item_button.setVisibility(View.VISIBLE);
            // The add entry shows the add drawable and has no click action.
            if(object.getBoolean("isAdd", false)){
                item_button.setBackgroundResource(R.drawable.btn_add);
                item_button.setOnClickListener(null);
            }else{
                item_button.setOnClickListener(new ItemClickListener(this, position));
            }
        }else{
            item_button.setVisibility(View.GONE);
            item_button.setOnClickListener(null);
        }

        boolean item_add = object.getBoolean("isAdd", false);
        if(!item_add){
            String pictureKey = object.getString("picture");
            if(!TextUtils.isEmpty(pictureKey)){
                UI.loadImage(mActivity, Context.self.pictureShotUrl(pictureKey), item_image);
            }
        }

        // The item being dragged stays hidden in the grid
        if (position == mHidePosition){
    		// Invisible rather than gone, so the hidden cell still takes its place in the grid
    		// layout.
    		view.setVisibility(View.INVISIBLE);
        }

    	return view;
    }

    static class ViewHolder {
        ImageView item_image;
        ImageView item_delete;
    }
    
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
        // Shifts the entries between the two positions by repeated swaps. For example, [A, B, C,
        // D] from 0 to 2 swaps (0,1) then (1,2), giving [B, C, A, D]. The final set writes temp at
        // newPosition, where the swaps have already put it.
        Object temp = mList.get(oldPosition);
        if(oldPosition < newPosition){
            for(int i=oldPosition; i<newPosition; i++){
                Collections.swap(mList, i, i + 1);
            }
        }else if(oldPosition > newPosition){
            for(int i=oldPosition; i>newPosition; i--){
                Collections.swap(mList, i, i - 1);
            }
        }
        mList.set(newPosition, temp);
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		// Rebuilds every cell so getView applies the new hidden position.
		notifyDataSetChanged();
	}

    @Override
    public void stop() {
        // Collects copies of the non-add entries in their current order.
        BasicDBList pictures = new BasicDBList();
        for(int i=0; i<mList.size(); i++){
            BasicDBObject picture = (BasicDBObject)mList.get(i);
            if(!picture.getBoolean("isAdd", false)){
                pictures.add(picture.clone());
            }
        }
    }

}
