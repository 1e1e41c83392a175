// Stand-in for the support library's ContextCompat, on the framework's Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}
}
