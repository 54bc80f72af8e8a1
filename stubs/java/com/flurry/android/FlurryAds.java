/*
 * Stand-in for the Flurry ad network, which can't be had here: logs each request for an ad and
 * answers that it has no ad.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAds {
	/** Shows an ad of the ad space when one is to be had; false when there is none. */
	public static boolean getAd(Context context, String adSpace) {
		Log.d("FlurryAds", "getAd(" + adSpace + "): no ad");
		return false;
	}
}
