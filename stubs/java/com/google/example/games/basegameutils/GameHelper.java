/*
 * Stand-in for the Play Games sign-in helper (Play Games can't be had here): signs in a local
 * player. Signing in shows its screen over the activity, so it fails while no activity is started.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient mClient = new GoogleApiClient();
	private GameHelperListener mListener;
	private Activity mActivity;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public void onStart(Activity activity) {
		mActivity = activity;
	}

	public void onStop() {
		mActivity = null;
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	/** Sign-in ends at once here, so the helper is never seen connecting. */
	public boolean isConnecting() {
		return false;
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		if (mActivity == null) {
			mListener.onSignInFailed();
			return;
		}
		mClient.connect();
		mListener.onSignInSucceeded();
	}
}
