/*
 * Stand-in for Google Play's licensing library and its licence server, which can't be had here:
 * every check is refused.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		Log.d("LicenseChecker", "licence refused");
		callback.dontAllow(NOT_LICENSED);
	}
}
