// Stands in for czy1121 LoadingLayout, with the app's showPost: wraps a view and shows either it, a loading page
// (showPost: over the view, with a message) or an error page (image, text, retry button).
package ezy.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {
	private final LinearLayout loading;
	private final LinearLayout error;
	private final TextView postText;
	private final TextView errorText;
	private final ImageView errorImage = new ImageView(getContext());
	private OnClickListener retryListener;

	/**
	 * Unlike LoadingLayout, which inflates its pages and reads their styles from attrs, this stub
	 * builds the pages in code and passes attrs only to FrameLayout.
	 */
	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loading = addPage();
		loading.addView(new ProgressBar(context));
		postText = new TextView(context);
		loading.addView(postText);
		error = addPage();
		error.addView(errorImage);
		errorText = new TextView(context);
		errorText.setText("加载失败");
		error.addView(errorText);
		Button retry = new Button(context);
		retry.setText("重试");
		retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null)
					retryListener.onClick(v);
			}
		});
		error.addView(retry);
	}

	private LinearLayout addPage() {
		LinearLayout page = new LinearLayout(getContext());
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setVisibility(GONE);
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return page;
	}

	public static LoadingLayout wrap(Activity activity) {
		return wrap(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	public static LoadingLayout wrap(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		int index = parent.indexOfChild(view);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		parent.removeView(view);
		LoadingLayout layout = new LoadingLayout(view.getContext(), null);
		layout.addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(layout, index, params);
		return layout;
	}

	private void show(View page, boolean withContent) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(child == page || withContent && child != loading && child != error ? VISIBLE : GONE);
		}
	}

	public void showLoading() {
		postText.setVisibility(GONE);
		show(loading, false);
	}

	public void showPost(String message) {
		postText.setText(message);
		postText.setVisibility(VISIBLE);
		show(loading, true);
	}

	public void showContent() {
		show(null, true);
	}

	public void showError() {
		show(error, false);
	}

	public void setErrorText(String text) {
		errorText.setText(text);
	}

	public void setErrorImage(int resId) {
		errorImage.setImageResource(resId);
	}

	public void setRetryListener(OnClickListener listener) {
		retryListener = listener;
	}
}
