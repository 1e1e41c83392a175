// Stands in for Fabric: crash and usage reports have nowhere to go here, so starting the kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	/**
	 * Returns nothing, unlike Fabric, whose with returns its instance.
	 */
	public static void with(Context context, Object... kits) {
	}
}
