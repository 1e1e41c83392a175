// Stand-in for the support library's ActionMenuItemView (iconics checks every inflated view against it).
package android.support.v7.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class ActionMenuItemView extends TextView {
	ActionMenuItemView(Context context) {
		super(context);
	}

	public void setIcon(Drawable icon) {
		setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
}
