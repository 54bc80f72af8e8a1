/*
 * Checks under Robolectric where a fresh launch leads: to the permission screen without storage
 * access, to the downloader when access is granted but no expansion file of the expected size is
 * in place, and to the game once it is. Each test starts from a reset Device with both launchers'
 * expansion files and folders removed. It then launches through a helper that requires the
 * launcher to finish itself and returns the screen it started. Further tests drive the permission
 * screen's buttons and the downloader's refused-licence path.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.atypicalgames.radiationislandfree.R;
import com.briverio.game.downloader.SampleDownloaderActivity;
import com.briverio.game.downloader.SampleDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Before
	public void freshProcess() throws Exception
	{
		Device.reset();
		for (Class<?> launcher : new Class<?>[] { StartupActivity.class, TvActivity.class })
		{
			// The file goes before its folder, since File.delete removes a folder only when it is
			// empty.
			Device.obbFile(launcher).delete();
			Device.obbFile(launcher).getParentFile().delete();
		}
	}

	private static Activity launch(Class<? extends Activity> launcher)
	{
		// setup() runs the launcher through create, start and resume, where it must already have
		// chosen the next screen and finished.
		Activity screen = Robolectric.buildActivity(launcher).setup().get();
		assertTrue(screen.isFinishing());
		return Device.startNext();
	}

	@Test
	public void launchRoutesToPermissionsThenGameOrDownloader() throws Exception
	{
		assertTrue(launch(StartupActivity.class) instanceof PermissionsActivity);

		Device.grantStorage();
		// Storage granted but no expansion file, so the downloader is chosen, and the file's
		// folder exists afterwards for it to write into.
		assertTrue(launch(StartupActivity.class) instanceof SampleDownloaderActivity);
		assertTrue("the obb folder is made for the downloader", Device.obbFile(StartupActivity.class).getParentFile().isDirectory());

		File obb = Device.placeObb(StartupActivity.class);
		assertTrue(launch(StartupActivity.class) instanceof GameActivity);
		// The game is handed the absolute path of the very file that was placed.
		assertEquals(obb.getAbsolutePath(), GameActivity.getObbPath());
	}

	@Test
	public void expansionFileOfAnotherSizeIsNotTaken() throws Exception
	{
		Device.grantStorage();
		try (RandomAccessFile file = new RandomAccessFile(Device.placeObb(StartupActivity.class), "rw"))
		{
			// One byte short of the expected main file size, e.g. a size of N becomes N - 1, so
			// the file counts as absent.
			file.setLength(StartupActivity.OBBMainFileSize - 1);
		}
		assertTrue(launch(StartupActivity.class) instanceof SampleDownloaderActivity);
	}

	@Test
	public void tvLaunchRoutesTheSameWay() throws Exception
	{
		// With the leanback feature the device counts as a TV, and TvActivity must route the same
		// three ways.
		shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		assertTrue(launch(TvActivity.class) instanceof PermissionsActivity);
		Device.grantStorage();
		assertTrue(launch(TvActivity.class) instanceof SampleDownloaderActivity);
		Device.placeObb(TvActivity.class);
		assertTrue(launch(TvActivity.class) instanceof GameActivity);
	}

	@Test
	public void permissionScreenAsksThenOffersSettingsAfterDenial()
	{
		PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
		screen.permissionsBtn.performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

		// Denial is answered as the system would, and the settings button becomes visible.
		screen.onRequestPermissionsResult(11, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(View.VISIBLE, screen.goToSettingsBtn.getVisibility());
		screen.goToSettingsBtn.performClick();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + screen.getPackageName(), settings.getDataString());

		// Once storage is granted, the screen restarts the launch at StartupActivity.
		Device.grantWhenAsked(screen);
		assertTrue(Device.startNext() instanceof StartupActivity);
	}

	@Test
	public void permissionScreenGoesOnWhenGrantedMeanwhile()
	{
		Device.grantStorage();
		// Storage is already granted, so setup alone moves on, to StartupActivity on a phone and
		// to TvActivity on a TV.
		Robolectric.buildActivity(PermissionsActivity.class).setup();
		assertEquals(StartupActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());

		shadowOf(Device.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
		Robolectric.buildActivity(PermissionsActivity.class).setup();
		assertEquals(TvActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void downloaderShowsTheUnlicensedFailure()
	{
		Device.grantStorage();
		SampleDownloaderActivity screen = (SampleDownloaderActivity) launch(StartupActivity.class);
		Intent service = shadowOf(Device.app()).getNextStartedService();
		assertEquals(SampleDownloaderService.class.getName(), service.getComponent().getClassName());
		// The service runs with the intent the screen recorded, which carries its Messenger; the
		// licence check is refused and the unlicensed failure is sent.
		Robolectric.buildService(SampleDownloaderService.class, service).create().startCommand(0, 1);
		// The service's state messages are handled on the main looper, so it is idled before the
		// screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The status text is the first child of the content view's layout.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.state_failed_unlicensed), ((TextView) layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void downloaderWithTheFilesInPlaceLeadsToTheGame() throws Exception
	{
		Device.grantStorage();
		Device.placeObb(StartupActivity.class);
		// With the files already in place, the downloader hands back to StartupActivity, which
		// then starts the game.
		Robolectric.buildActivity(SampleDownloaderActivity.class).setup();
		assertTrue(Device.startNext() instanceof StartupActivity);
		assertTrue(Device.startNext() instanceof GameActivity);
	}
}
