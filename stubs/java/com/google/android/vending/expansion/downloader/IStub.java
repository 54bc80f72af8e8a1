/*
 * Stand-in for Google Play's expansion-file downloader library (not served): the client's end of
 * the connection to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
	void connect(Context c);

	void disconnect(Context c);
}
