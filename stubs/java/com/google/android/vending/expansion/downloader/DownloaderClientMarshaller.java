/*
 * Stand-in for Google Play's expansion-file downloader library (not served): connects a client to
 * the download service, which answers through the client's Messenger on the client's thread.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	static final int MSG_STATE_CHANGED = 1;
	static final String EXTRA_MESSENGER = "EMH";

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private boolean mConnected;
			private final Messenger mMessenger = new Messenger(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (!mConnected)
						return;
					if (msg.what == MSG_STATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
				}
			});

			/** Starts the service, which reports to this client from then on. */
			@Override
			public void connect(Context c) {
				mConnected = true;
				c.startService(new Intent(c, serviceClass).putExtra(EXTRA_MESSENGER, mMessenger));
			}

			@Override
			public void disconnect(Context c) {
				mConnected = false;
			}
		};
	}
}
