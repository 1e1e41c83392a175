// Stand-in for the support library's ActionBar, on the framework's ActionBar.
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setShowHideAnimationEnabled(boolean enabled) {
		actionBar.setShowHideAnimationEnabled(enabled);
	}

	public void show() {
		actionBar.show();
	}

	public void hide() {
		actionBar.hide();
	}
}
