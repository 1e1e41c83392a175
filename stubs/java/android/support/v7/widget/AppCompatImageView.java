// Stand-in for the support library's AppCompatImageView: the framework ImageView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
	public AppCompatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
