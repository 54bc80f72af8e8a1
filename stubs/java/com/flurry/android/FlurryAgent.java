/*
 * Stand-in for the Flurry analytics library (not served; its service can't be had here): logs each
 * event with its parameters under "FlurryAgent".
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d("FlurryAgent", "logEvent(" + eventId + ", " + parameters + ")");
	}
}
