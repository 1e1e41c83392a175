/*
 * Shows a record's "pictures" list as a grid, leaving out entries flagged "delete". In edit mode
 * the user can delete or drag-reorder pictures. After each delete or move, the adapter sends the
 * whole remaining list to ServiceFactory.updatePictures with the type and id taken from the edit
 * object. The server reply goes to the OnActionListener together with the parent position. Entries
 * flagged "isAdd" act as an add button: they load no image, forward taps as onAdd, and are left
 * out of every list sent to the server.
 */
package org.x.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.ItemTouchHelperAdapter;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import org.x.mobile.R;
import org.x.rpc.ServiceFactory;
import org.x.views.UI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserListPictureAdapter extends RecyclerView.Adapter<UserListPictureAdapter.PicHolder> implements ItemTouchHelperAdapter {
    private Context                         mContext;
    private LayoutInflater                  mInflater;
    /**
     * Stays null until obtainList meets at least one picture; getItemCount treats null as zero
     * items.
     */
    private BasicDBList                     mList;
    /**
     * Position of this grid inside an enclosing list, handed back unchanged in every listener
     * callback.
     */
    private int                             mParentPosition;
    /**
     * Edit mode is on exactly when a pEdit object was given; mType and mId stay null otherwise.
     */
    private boolean                         mIsEdit;
    private String                          mType;
    private String                          mId;

    public OnActionListener                 mOnActionListener;

    public interface OnActionListener{
        void onAdd(int position);
        void onDel(int position, BasicDBObject result);
        void onMove(int position, BasicDBObject result);
    }

    public UserListPictureAdapter(Context context, BasicDBObject item, BasicDBObject pEdit, int parentPosition){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        obtainList(item);

        mParentPosition = parentPosition;
        mIsEdit = (pEdit != null);
        if(mIsEdit){
            mType = pEdit.getString("type");
            mId   = pEdit.getString("id");
        }
    }

    // Keeps only the pictures not marked as deleted
    private void obtainList(BasicDBObject item){
        if(item != null){
            BasicDBList pictures = (BasicDBList) item.get("pictures");
            if(pictures != null && pictures.size() >= 1){
                for(Object item_o : pictures){
                    BasicDBObject obj = (BasicDBObject) item_o;
                    // The list is created on the first element seen, before the delete check, so a
                    // record whose pictures are all flagged deleted gives an empty list rather
                    // than null.
                    if(mList == null){
                        mList = new BasicDBList();
                    }
                    if(!obj.getBoolean("delete", false)){
                        mList.add(obj);
                    }
                }
            }
        }
    }

    public BasicDBList getData(){
        return mList;
    }

    @Override
    public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicHolder(mInflater.inflate(R.layout.personal_pic_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PicHolder holder, int position) {
        // Positions past the end of the list bind nothing and leave the holder as it was.
        if(position< mList.size()){
            BasicDBObject object = (BasicDBObject) mList.get(position);

            if(mIsEdit){
                holder.item_delete.setVisibility(View.VISIBLE);
                // For the add entry the small button shows the add drawable but has no click
                // action; the whole cell handles the tap instead.
                if(object.getBoolean("isAdd", false)){
                    holder.item_delete.setBackgroundResource(R.drawable.btn_add);
                    holder.item_delete.setOnClickListener(null);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mOnActionListener != null){
                                mOnActionListener.onAdd(mParentPosition);
                            }
                        }
                    });
                }else{
                    // Clears a click listener a recycled holder may still carry from an earlier
                    // add-entry binding.
                    holder.itemView.setOnClickListener(null);

                    holder.item_delete.setBackgroundResource(R.drawable.btn_delete);
                    holder.item_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the position at click time rather than using the bound
                            // position, since earlier removals shift items without rebinding them.
                            deletePictures(holder.getAdapterPosition());
                        }
                    });
                }
            }else{
                holder.item_delete.setVisibility(View.GONE);
                holder.item_delete.setOnClickListener(null);
            }

            boolean item_add = object.getBoolean("isAdd", false);
            if(!item_add){
                String pictureKey = object.getString("picture");
                if(!TextUtils.isEmpty(pictureKey)){
                    UI.loadImage(mContext, org.x.core.Context.self.pictureShotUrl(pictureKey), holder.item_image);
                }
            }

        }
    }

    private void deletePictures(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("您确定删除吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The position is checked again on confirmation, because the list can change while
                // the dialog is open; the add entry is never deleted.
                if(position < mList.size() && !((BasicDBObject) mList.get(position)).getBoolean("isAdd", false)){
                    // Builds the full list for the server, e.g. [A, B, add] with position 1 gives
                    // [A, B+delete]. B's copy is flagged, so the shown entry itself is untouched,
                    // and the add entry is skipped.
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

                    // The entry is removed locally before the request is sent, so the grid changes
                    // whatever the server answers.
                    mList.remove(position);
                    notifyItemRemoved(position);

                    ServiceFactory.updatePictures(mType, mId, pictures).enqueue(new Callback<BasicDBObject>() {
                        @Override
                        public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                            if(mOnActionListener != null){
                                // Retrofit's body() is null for an unsuccessful HTTP response, so
                                // the listener can receive null here.
                                mOnActionListener.onDel(mParentPosition, response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<BasicDBObject> call, Throwable t) {
                        }
                    });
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

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves one entry: with [A, B, C], from 0 to 2, removing A gives [B, C], and inserting at
        // 2 gives [B, C, A].
        mList.add(toPosition, mList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);

        // Every move call sends the whole new order, with add entries dropped and no delete flags.
        BasicDBList pictures = new BasicDBList();
        for(int i=0; mList != null && i<mList.size(); i++){
            BasicDBObject picture = (BasicDBObject)mList.get(i);
            if(!picture.getBoolean("isAdd")){
                pictures.add(picture);
            }
        }

        ServiceFactory.updatePictures(mType, mId, pictures).enqueue(new Callback<BasicDBObject>() {
            @Override
            public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response) {
                if(mOnActionListener != null){
                    mOnActionListener.onMove(mParentPosition, response.body());
                }
            }

            @Override
            public void onFailure(Call<BasicDBObject> call, Throwable t) {
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public void setOnActionListener(OnActionListener listener){
        mOnActionListener = listener;
    }

    /**
     * Holds the picture view and the small corner button of one grid cell.
     */
    static class PicHolder extends RecyclerView.ViewHolder {
        ImageView item_image;
        ImageView item_delete;

        public PicHolder(View itemView) {
            super(itemView);
            item_image  = (ImageView)itemView.findViewById(R.id.personal_pic_grid_item_img);
            item_delete = (ImageView)itemView.findViewById(R.id.personal_pic_grid_item_button);

            // Square cell, a third of the screen width minus the horizontal margins
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            int width_screen = itemView.getContext().getResources().getDisplayMetrics().widthPixels - UI.dpToPx(itemView.getContext(), 84);
            // For example, on a 1080 px wide screen at density 3, 84 dp is 252 px, so each cell is
            // (1080 - 252) / 3 = 276 px on each side.
            lp.width = (int)(width_screen * 1.0f / 3.0f);
            lp.height = lp.width;

            itemView.setLayoutParams(lp);
        }
    }

}
