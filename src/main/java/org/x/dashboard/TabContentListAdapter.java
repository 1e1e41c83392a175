/*
 * Binds at most three ViewsBean items into list rows. It follows the same flow as
 * TabContentAdapter: an image load that is skipped when the URL is unchanged, a 5 dp rounded
 * image, a label, and a click listener. Clicks go by action to the topic card or topic list
 * screen, carrying the param text and the adapter name, or to an html page through Navigate.
 * Unlike TabContentAdapter, every row uses the same placeholder and the same shape.
 */
package org.x.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.x.core.HUD;
import org.x.mobile.Navigate;
import org.x.mobile.R;
import org.x.model.ProtletModel;
import org.x.topic.topiccard.TopicCardActivity;
import org.x.topic.topiclist.TopicListActivity;
import org.x.views.UI;

public class TabContentListAdapter<T> extends RecyclerView.Adapter<TabContentListAdapter.ViewHolder> {
    private List<T> mDatas;
    private LayoutInflater mInflater;
    private RecyclerView mRecy;
    private Activity mActivity;

    /**
     * Adapter name, sent to the topic screens as "topicContient".
     */
    private String mName;

    public TabContentListAdapter(Activity activity, List<T> mDatas, RecyclerView recy, String name) {
        super();
        this.mActivity = activity;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mActivity);
        this.mRecy = recy;
        mName = name;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // RecyclerView.
        View view = mInflater.inflate(R.layout.dashboard_tab_content_list_item, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // T is only cast here; any item that is not a ViewsBean throws ClassCastException when it
        // is bound.
        final ProtletModel.PortletsBean.PagesBean.ViewsBean bean = (ProtletModel.PortletsBean.PagesBean.ViewsBean) mDatas.get(position);

        // Reloads only when the URL tagged on the view differs from this item's URL, so rebinding
        // the same row does not fetch the image again.
        if (holder.mImg.getTag(R.id.imageloader_tag_id) == null
                || !holder.mImg.getTag(R.id.imageloader_tag_id).equals(bean.getImage())) {
            holder.mImg.setTag(R.id.imageloader_tag_id, bean.getImage());
            UI.loadImage(mActivity, bean.getImage(), holder.mImg, R.drawable.ic_placeholder);
        }

        holder.mImg.setCornerRadius(UI.dip2px(mActivity, 5.0f));
        holder.mLabel.setText(bean.getLabel());
        holder.mLabel.setVisibility(View.VISIBLE);
        // Replaces the row's previous listener, so a recycled row always opens the item it
        // currently shows.
        click(holder, position, bean);
    }

    private void click(final ViewHolder holder, final int position, final ProtletModel.PortletsBean.PagesBean.ViewsBean bean) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startIntent(bean);
            }
        });
    }

    /**
     * Unknown actions are ignored. html needs a non-empty "uri" inside param, otherwise an error
     * is shown; title falls back to empty and enableLocal to true.
     */
    private void startIntent(ProtletModel.PortletsBean.PagesBean.ViewsBean bean) {
        if ("topic-card".equals(bean.getAction())) {
            Intent intent = new Intent(mActivity, TopicCardActivity.class);
            intent.putExtra("topicCategory", bean.getParam().toString());
            intent.putExtra("topicContient", mName);
            mActivity.startActivity(intent);
        } else if ("topic-list".equals(bean.getAction())) {
            Intent intent = new Intent(mActivity, TopicListActivity.class);
            intent.putExtra("topicCategory", bean.getParam().toString());
            intent.putExtra("topicContient", mName);
            mActivity.startActivity(intent);
        } else if ("html".equals(bean.getAction())) {
            String uri = bean.getParam().getString("uri");
            if (uri == null || uri.length() < 1) {
                HUD.showError("数据错误！");
                return;
            }

            String title = bean.getParam().getString("title", "");
            boolean enableLocal = bean.getParam().getBoolean("enableLocal", true);

            Navigate.self.h5(uri, title, enableLocal);

        }
    }

    @Override
    public int getItemCount() {

        if (mDatas == null) {
            return 0;
        } else if (mDatas.size() <= 3) {
            return mDatas.size();
        } else {
            return 3;
        }
    }

    /**
     * Looks up the same view ids as the TabContentAdapter holder, so both item layouts share these
     * ids.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView mImg;
        TextView mLabel;

        public ViewHolder(View view) {
            super(view);
            mImg = (RoundedImageView) UI.findView(view, R.id.dash_tab_content_item_img);
            mLabel = (TextView) UI.findView(view, R.id.dash_tab_content_item_label);
        }
    }

}
