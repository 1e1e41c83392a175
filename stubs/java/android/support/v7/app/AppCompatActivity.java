// Stand-in for the support library's AppCompatActivity: the support action bar is the framework one
// (a Toolbar set as action bar needs a theme without a window action bar, as with the real one).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
	public AppCompatDelegate getDelegate() {
		return new AppCompatDelegate();
	}

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	public ActionBar getSupportActionBar() {
		android.app.ActionBar actionBar = getActionBar();
		return actionBar == null ? null : new ActionBar(actionBar);
	}
}
