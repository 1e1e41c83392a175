// Stand-in for the support library annotation @DrawableRes (a marker only).
package android.support.annotation;

public @interface DrawableRes {
}
