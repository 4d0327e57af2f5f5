/*
 * Stand-in for the Flurry analytics SDK, an outside service that no registry serves: it records
 * each event in the log (tag "FlurryAgent") and sends nothing.
 */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
	public static void logEvent(String event) {
		Log.i("FlurryAgent", event);
	}
}
