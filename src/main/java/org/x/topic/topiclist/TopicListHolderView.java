/*
 * Builds and fills one banner slide. createView inflates the slide layout and keeps its image and
 * title views in fields. UpdateUI then loads the slide picture into that image and sets its title,
 * so createView must run first on the same holder. Because the views live in fields, each holder
 * instance serves exactly one slide view.
 */
package org.x.topic.topiclist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import org.x.mobile.R;
import org.x.model.TopicListModel;
import org.x.topic.GlideRoundTransform;
import org.x.views.UI;

/**
 * @description: Slider ViewHolder
 */

public class TopicListHolderView implements Holder<TopicListModel.Slider> {
	private ImageView mImg;
	private TextView mTitle;

	@Override
	public View createView(Context context) {
		View view = View.inflate(context, R.layout.item_topic_list_slider, null);
		mImg = UI.findView(view, R.id.topic_item_slider_img);
		mTitle = UI.findView(view, R.id.topic_item_slider_title);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, TopicListModel.Slider data) {

		// The slide's picture value is turned into a full URL by Context.self.pictureUrl. Glide
		// then center-crops the image and rounds its corners, passing 5 to GlideRoundTransform, in
		// that order.
		Glide.with(context).load(org.x.core.Context.self.pictureUrl(data.getPicture()))
				.transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 5)})
				.into(mImg);
		// A null title shows as empty text.
		mTitle.setText(data.getTitle());
	}
}
