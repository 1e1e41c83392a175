/*
 * Supplies banner pages that each show one image loaded by URL: createView builds the view and
 * keeps its ImageView, which UpdateUI then fills, so createView must run first on each instance.
 */
package org.x.h5;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

import org.x.mobile.R;
import org.x.views.UI;

public class WebImageHolderView implements Holder<String> {
    private ImageView imageView;
    @Override
    public View createView(Context context) {
        View view = View.inflate(context, R.layout.web_image_item, null);
        imageView = (ImageView) UI.findView(view, R.id.item_web_img);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        UI.loadImage(context, data, imageView);
    }
}
