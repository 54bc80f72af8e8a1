package com.briverio.game;

import android.util.Log;

import com.briverio.game.natives.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Run by Utils.StartAsyncHttpRequest on its own thread: requests the url and, when the server
 * answers 200, hands response back to the engine.
 */
public class AsyncHttpRequest implements Runnable
{
	private String url;
	private int response;

	public AsyncHttpRequest(String url, int response)
	{
		this.url = url;
		this.response = response;
	}

	@Override
	public void run()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status == HttpURLConnection.HTTP_OK)
				Utils.AdResponse(response);
			else
				Log.d("REVO", "HTTP request " + url + " answered " + status);
		}
		catch (Exception e)
		{
			Log.d("REVO", "HTTP request " + url + " failed", e);
		}
	}
}
