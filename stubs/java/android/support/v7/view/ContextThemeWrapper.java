// Stand-in for the support library's ContextThemeWrapper (jzvd looks for it when it seeks the activity).
package android.support.v7.view;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
}
