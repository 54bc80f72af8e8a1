/*
 * Stand-in for Google Play's expansion-file downloader library (not served): the download service.
 * As the library does, it checks the licence before any download and tells its client the
 * unlicensed failure when the licence server refuses. The download itself, which comes only after
 * a granted licence, is not part of this stand-in.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service {

	/** The app's licensing key (Base64), as Google Play gives it. */
	public abstract String getPublicKey();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Messenger client = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_MESSENGER);
		tell(client, IDownloaderClient.STATE_FETCHING_URL);
		new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
			@Override
			public void dontAllow(int reason) {
				tell(client, IDownloaderClient.STATE_FAILED_UNLICENSED);
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	private void tell(Messenger client, int state) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			Log.d("REVO", "downloader client gone", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
