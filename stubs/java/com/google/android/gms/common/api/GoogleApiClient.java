/*
 * Stand-in for Google Play services' client (Play Games can't be had here): connected while a local
 * player is signed in through the sign-in helper.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean mConnected;

	public void connect() {
		mConnected = true;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
