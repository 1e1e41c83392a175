// Stand-in for the support library annotation @StringRes (a marker only).
package android.support.annotation;

public @interface StringRes {
}
