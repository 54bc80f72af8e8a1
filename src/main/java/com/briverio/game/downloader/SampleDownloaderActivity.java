/*
 * Returns straight to the launcher when both expansion-file checks pass. Otherwise it builds its
 * layout in code and connects a downloader stub. The stub's callbacks then update the status text
 * and progress bar until the download completes and the launcher is reopened.
 */
package com.briverio.game.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.atypicalgames.radiationislandfree.R;
import com.briverio.game.GameActivity;
import com.briverio.game.StartupActivity;
import com.briverio.game.TvActivity;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Opened by the launcher when the expansion files are missing: downloads them through
 * SampleDownloaderService, showing its state and progress, then opens the launcher again.
 */
public class SampleDownloaderActivity extends AppCompatActivity implements IDownloaderClient
{
	TextView statusText;
	ProgressBar progressBar;
	IStub downloaderClientStub;

	/** The launcher's own checks: TvActivity's on a TV, StartupActivity's elsewhere. */
	boolean expansionFilesDelivered()
	{
		// Both the main and the patch check must pass. Either one missing keeps this screen open.
		if (GameActivity.isGoogleTV(this))
			return TvActivity.mainExpansionFilesDelivered(this) && TvActivity.patchExpansionFilesDelivered(this);
		return StartupActivity.mainExpansionFilesDelivered(this) && StartupActivity.patchExpansionFilesDelivered(this);
	}

	void startLauncher()
	{
		startActivity(new Intent(this, GameActivity.isGoogleTV(this) ? TvActivity.class : StartupActivity.class));
		// This activity is finished after the launcher starts, so pressing back does not return to
		// it.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (expansionFilesDelivered())
		{
			startLauncher();
			return;
		}
		statusText = new TextView(this);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The bar stays indeterminate until the first progress callback supplies real numbers.
		progressBar.setIndeterminate(true);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(100, 0, 100, 0);
		layout.addView(statusText);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		// Creates the stub that relays the service's callbacks to this activity, then connects it.
		downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
		downloaderClientStub.connect(this);
	}

	@Override
	protected void onDestroy()
	{
		// The early return in onCreate leaves the stub null, so it is disconnected only when it
		// was created.
		if (downloaderClientStub != null)
			downloaderClientStub.disconnect(this);
		super.onDestroy();
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		switch (newState)
		{
		case STATE_FETCHING_URL:
			statusText.setText(R.string.state_fetching_url);
			break;
		case STATE_COMPLETED:
			// No message is shown on completion: the launcher is reopened and this activity
			// finishes.
			startLauncher();
			break;
		case STATE_FAILED_UNLICENSED:
			statusText.setText(R.string.state_failed_unlicensed);
			break;
		// Every other state shows the general failure text.
		default:
			statusText.setText(R.string.state_failed);
			break;
		}
	}

	@Override
	public void onDownloadProgress(long overallProgress, long overallTotal)
	{
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		// Computes a percentage in long arithmetic before the cast. For example, 50 of 200 units
		// gives 50 * 100 / 200 = 25.
		progressBar.setProgress((int) (overallProgress * 100 / overallTotal));
	}
}
