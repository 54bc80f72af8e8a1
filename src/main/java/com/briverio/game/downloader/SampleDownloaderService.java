package com.briverio.game.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Downloads the expansion files for SampleDownloaderActivity, once Google Play has confirmed the
 * licence.
 */
public class SampleDownloaderService extends DownloaderService
{
	// The game's licensing key (Base64) from the Google Play Console
	private static final String BASE64_PUBLIC_KEY = "";

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}
}
