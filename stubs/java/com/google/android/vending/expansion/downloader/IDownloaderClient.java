/*
 * Stand-in for Google Play's expansion-file downloader library (not served): what the download
 * service tells its client.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
	int STATE_FETCHING_URL = 2;
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED = 19;

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(long overallProgress, long overallTotal);
}
