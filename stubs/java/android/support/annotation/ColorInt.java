// Stand-in for the support library annotation @ColorInt (a marker only).
package android.support.annotation;

public @interface ColorInt {
}
