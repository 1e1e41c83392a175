// Stands in for the Answers kit (see io.fabric.sdk.android.Fabric).
package com.crashlytics.android.answers;

/**
 * An empty class in this stub, so no events are sent, unlike the real Answers kit.
 */
public class Answers {
}
