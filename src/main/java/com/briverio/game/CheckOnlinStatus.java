package com.briverio.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Started by NDKJavaLink.GetOnlineStatus on its own thread: sets return_status from the device's
 * active network.
 */
public class CheckOnlinStatus implements Runnable
{
	@Override
	public void run()
	{
		ConnectivityManager cm = (ConnectivityManager) GameActivity.selfreference.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.isConnected())
			NDKJavaLink.return_status = NDKJavaLink.ONLINESTATUS_TRUE;
		else
			NDKJavaLink.return_status = NDKJavaLink.ONLINESTATUS_FALSE;
	}
}
