// Stand-in for the support library's MultiDex: like the real one on an ART runtime, there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
	public static void install(Context context) {
	}
}
