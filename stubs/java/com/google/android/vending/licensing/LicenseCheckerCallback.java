/*
 * Stand-in for Google Play's licensing library (not served): the answer of a licence check.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void dontAllow(int reason);
}
