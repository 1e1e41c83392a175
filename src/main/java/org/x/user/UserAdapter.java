/*
 * Feeds a list of user records into a grid of portrait-and-name cells. Each cell loads the user's
 * face image by userId and, when tapped, opens that user's local web page through Navigate. Cells
 * are reused through a ViewHolder kept in each view's tag.
 */
package org.x.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import de.hdodenhof.circleimageview.CircleImageView;

import org.x.core.Context;
import org.x.core.Util;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.views.UI;

public class UserAdapter extends BaseAdapter {

    private UserListActivity mActivity;
    private BasicDBList mList;

    public UserAdapter(UserListActivity activity, BasicDBList list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new cell is inflated only when no recycled view is offered; otherwise the ViewHolder
        // stored in its tag is reused, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.personal_user_grid_item, null);
            holder = new ViewHolder();
            holder.item_portrait = (CircleImageView) convertView.findViewById(R.id.personal_user_grid_item_portrait);
            holder.item_name = (TextView) convertView.findViewById(R.id.personal_user_grid_item_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final BasicDBObject item = (BasicDBObject)mList.get(position);

        UI.loadImageSkipCache(mActivity, Context.self.faceUrl(item.getLong("userId")), holder.item_portrait);
        holder.item_name.setText(item.getString("userName"));
        // The listener is set again on every bind, because a recycled view would otherwise keep
        // the previous row's item. The item is final so the inner class can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Util.localWebUri("i/" + item.getString("userId"));
                Navigate.self.h5(url);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        CircleImageView item_portrait; //用户头像
        TextView item_name; //用户昵称
    }
}
