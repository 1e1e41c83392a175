// Stand-in for the support library annotation @Nullable (a marker only).
package android.support.annotation;

public @interface Nullable {
}
