// Stand-in for the support library's FragmentActivity: its support FragmentManager wraps the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private FragmentManager fragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (fragmentManager == null) fragmentManager = new FragmentManager(getFragmentManager());
		return fragmentManager;
	}
}
