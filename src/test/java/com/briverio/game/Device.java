package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.storage.OnObbStateChangeListener;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the device's part for the start example and the tests: the storage permission, the
 * expansion file, the system starting the activities that the app asks for, the mount answer and
 * the GL thread's callbacks.
 */
class Device
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static void grantStorage()
	{
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Grants the storage permission when the screen has asked for it, as the user would in the dialog. */
	static void grantWhenAsked(Activity screen)
	{
		ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
		if (request == null)
			return;
		grantStorage();
		screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
	}

	/** The main expansion file where the launcher looks first under the obb root. */
	static File obbFile(Class<?> launcher) throws Exception
	{
		Field paths = launcher.getDeclaredField("paths");
		paths.setAccessible(true);
		String obbRoot = ((String[]) paths.get(null))[2];
		return new File(obbRoot + app().getPackageName() + "/" + Helpers.getExpansionAPKFileName(app(), true, 1));
	}

	/** A main expansion file of exactly OBBMainFileSize bytes (sparse) ending in a zip with bin/data.txt. */
	static File placeObb(Class<?> launcher) throws Exception
	{
		File obb = obbFile(launcher);
		obb.getParentFile().mkdirs();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped))
		{
			zip.putNextEntry(new ZipEntry("bin/data.txt"));
			zip.write("game data".getBytes());
		}
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
		{
			file.setLength(StartupActivity.OBBMainFileSize);
			file.seek(StartupActivity.OBBMainFileSize - zipped.size());
			file.write(zipped.toByteArray());
		}
		return obb;
	}

	/** Starts the activity that the app asked the system for last, or null when it asked for none. */
	static Activity startNext()
	{
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null)
			return null;
		Class<? extends Activity> type;
		try
		{
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Starts GameActivity in a fresh process and plays the GL thread up to the engine's init,
	 * answering the mount.
	 */
	static ActivityController<GameActivity> startGame() throws Exception
	{
		reset();
		grantStorage();
		GameActivity.setObbPath(placeObb(StartupActivity.class).getAbsolutePath());
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true);
		surfaceReady(game.get(), 1280, 720);
		GameRenderer renderer = game.get().gameView.mRenderer;
		renderer.onDrawFrame(null);
		game.get().mainObbInfo.onObbStateChange(GameActivity.getObbPath(), OnObbStateChangeListener.MOUNTED);
		renderer.onDrawFrame(null);
		return game;
	}

	static void surfaceReady(GameActivity game, int width, int height)
	{
		game.gameView.surfaceCreated(game.gameView.getHolder());
		game.gameView.mRenderer.onSurfaceCreated(null, null);
		game.gameView.mRenderer.onSurfaceChanged(null, width, height);
	}

	/** The statics a fresh process starts with. */
	static void reset()
	{
		GameActivity.selfreference = null;
		GameActivity.mKeyboardVisible = false;
		GameRenderer.lib_loaded = false;
		GameRenderer.mSuspendRun = false;
		GameView.nativeKbdOutput = "";
		GameView.periodEventSend = false;
		NDKJavaLink.expansionFile = null;
	}

	/** SendCommand as the engine calls it. */
	static int command(int cmd, String szArg1, String szArg2, int iArg1, int iArg2)
	{
		return NDKJavaLink.SendCommand(cmd, szArg1, szArg2, null, iArg1, iArg2, 0, 0, 0, 0);
	}

	/** The lines logged under tag since the last clear. */
	static List<String> log(String tag)
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	/** The engine's calls since the last clear. */
	static List<String> engine()
	{
		return log("Engine");
	}
}
