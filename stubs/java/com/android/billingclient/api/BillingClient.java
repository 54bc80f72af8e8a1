/*
 * Stand-in for Google Play's billing client, whose store can't be had here. It answers unpaid: a
 * purchase comes back cancelled by the user, and nothing is owned. Answers come on the main thread,
 * as the store's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int SERVICE_DISCONNECTED = -1;

	public interface BillingClientStateListener {
		void onBillingSetupFinished(int responseCode);
	}

	public interface PurchasesUpdatedListener {
		void onPurchasesUpdated(int responseCode, String sku);
	}

	public interface PurchasesResponseListener {
		void onQueryPurchasesResponse(int responseCode, List<String> skus);
	}

	/** The items the store knows as owned: none, as no purchase goes through. */
	private static final Set<String> owned = new HashSet<String>();

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener mListener;
	private boolean mReady;

	public BillingClient(Context context, PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	public void startConnection(final BillingClientStateListener listener) {
		mMain.post(new Runnable() {
			public void run() {
				mReady = true;
				listener.onBillingSetupFinished(OK);
			}
		});
	}

	public void launchBillingFlow(Activity activity, final String sku) {
		Log.d("BillingClient", "purchase of " + sku + " cancelled: no store here");
		mMain.post(new Runnable() {
			public void run() {
				mListener.onPurchasesUpdated(mReady ? USER_CANCELED : SERVICE_DISCONNECTED, sku);
			}
		});
	}

	public void queryPurchases(final PurchasesResponseListener listener) {
		mMain.post(new Runnable() {
			public void run() {
				if (mReady)
					listener.onQueryPurchasesResponse(OK, new ArrayList<String>(owned));
				else
					listener.onQueryPurchasesResponse(SERVICE_DISCONNECTED, new ArrayList<String>());
			}
		});
	}
}
