/*
 * Stand-in for Fabric's start-up call: crash reporting is a service nobody serves here, so
 * the kits it is handed are not started and nothing is sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
