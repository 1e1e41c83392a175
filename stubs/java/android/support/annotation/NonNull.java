// Stand-in for the support library annotation @NonNull (a marker only).
package android.support.annotation;

public @interface NonNull {
}
