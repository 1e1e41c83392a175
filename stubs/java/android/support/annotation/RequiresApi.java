// Stand-in for the support library annotation @RequiresApi (a marker only).
package android.support.annotation;

public @interface RequiresApi {
	int api();
}
