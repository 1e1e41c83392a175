// Stand-in for the support library's AppCompatDelegate: createView gives the AppCompat widgets for their
// framework names, as the real view inflater does.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class AppCompatDelegate {
	AppCompatDelegate() {
	}

	public View createView(View parent, String name, Context context, AttributeSet attrs) {
		switch (name) {
			case "TextView":
				return new AppCompatTextView(context, attrs);
			case "EditText":
				return new AppCompatEditText(context, attrs);
			case "Button":
				return new AppCompatButton(context, attrs);
			case "ImageView":
				return new AppCompatImageView(context, attrs);
			default:
				return null;
		}
	}
}
