// Stands in for the Crashlytics kit (see io.fabric.sdk.android.Fabric).
package com.crashlytics.android;

/**
 * An empty class in this stub, so nothing is reported, unlike the real kit, which sends crash
 * reports.
 */
public class Crashlytics {
}
