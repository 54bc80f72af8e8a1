/*
 * Robolectric tests of the running game screen. Each test starts from Device.startGame, which
 * leaves the expansion file mounted and the engine initialised, then calls onDrawFrame directly to
 * play frames. The engine's calls are read from lines logged under the Engine tag. ShadowLog.clear
 * runs before a step so that only that step's calls are compared. Commands enter through
 * NDKJavaLink.SendCommand, with the arguments the engine would pass.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
	ActivityController<GameActivity> controller;
	GameActivity game;

	/**
	 * Runs before every test, so each test gets a fresh activity and reset statics.
	 */
	@Before
	public void startGame() throws Exception
	{
		controller = Device.startGame();
		game = controller.get();
	}

	private void frame()
	{
		game.gameView.mRenderer.onDrawFrame(null);
	}

	@Test
	public void gameInitsTheEngineThenUpdatesAndRendersEachFrame()
	{
		// Init receives the 1280 by 720 surface that Device reported, a tablet value of 0 and
		// false for TV.
		assertTrue(Device.engine().contains("SetDocDir(" + android.os.Environment.getExternalStorageDirectory() + "/ExampleStudio/" + game.getPackageName() + ".save/)"));
		assertTrue(Device.engine().contains("SetApkPath(" + game.getApplicationInfo().sourceDir + ")"));
		assertTrue(Device.engine().contains("Init(1280, 720, 0, false)"));
		// In the first frame after init the engine refuses a change of orientation, and rotation
		// ends up locked.
		frame();
		assertEquals("the engine's refusal locks rotation", ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());
		ShadowLog.clear();
		frame();
		// From then on each frame makes these four calls, in this order.
		assertEquals(Arrays.asList("AllowChangeOrientation()", "Update()", "Render()", "ForceQuit()"), Device.engine());
	}

	@Test
	public void framesWaitWhileTheExpansionFileFailsToMount()
	{
		// A failed mount makes the next frame call nothing in the engine and puts the observer
		// back into waiting.
		game.mainObbInfo.onObbStateChange(GameActivity.getObbPath(), OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT);
		ShadowLog.clear();
		frame();
		assertEquals(Collections.emptyList(), Device.engine());
		assertTrue("the mount is asked for again", game.mainObbInfo.IsWaiting());
	}

	private static MotionEvent touch(int action, int... xy)
	{
		// Takes two ints per pointer: touch(ACTION_DOWN, 10, 20) is one pointer, id 0, at (10,
		// 20).
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchesReachTheEngineInOrder()
	{
		game.gameView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// The index shifted into the action marks pointer 1 as the one going down.
		game.gameView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		game.gameView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		game.gameView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 11, 21, 31, 41));
		ShadowLog.clear();
		frame();
		// Entries read type, id, x, y. The first two calls of the frame precede the touches. The
		// POINTER_UP carries no index, so pointer 0 is the one lifted, at its moved position (11,
		// 21).
		assertEquals(Arrays.asList("AddTouchEvent(0, 0, 10, 20)", "AddTouchEvent(0, 1, 30, 40)", "AddTouchEvent(2, 0, 11, 21)",
			"AddTouchEvent(2, 1, 31, 41)", "AddTouchEvent(1, 0, 11, 21)"), Device.engine().subList(2, 7));
	}

	@Test
	public void framesReloadAfterANewSurfaceAndDoNotUpdateWhileSuspended()
	{
		frame();
		// A second onSurfaceCreated makes the next frame do nothing but reload the textures.
		game.gameView.mRenderer.onSurfaceCreated(null, null);
		ShadowLog.clear();
		frame();
		assertEquals(Arrays.asList("ReloadTextures()"), Device.engine());

		// While suspended, frames still render but skip Update.
		GameRenderer.mSuspendRun = true;
		ShadowLog.clear();
		frame();
		assertFalse(Device.engine().contains("Update()"));
		assertTrue(Device.engine().contains("Render()"));
	}

	@Test
	public void screenControlCommands()
	{
		Device.command(NDKJavaLink.CMD_SET_KEEPSCREENON, null, null, 1, 0);
		assertTrue(game.gameView.getKeepScreenOn());
		Device.command(NDKJavaLink.CMD_SET_KEEPSCREENON, null, null, 0, 0);
		assertFalse(game.gameView.getKeepScreenOn());

		Device.command(NDKJavaLink.CMD_ENABLE_SCREEN_ROTATION, null, null, 0, 0);
		// The orientation is posted to the UI thread, so the looper runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		Device.command(NDKJavaLink.CMD_DISABLE_SCREEN_ROTATION, null, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());

		// Restart finishes the activity, and destroying it clears selfreference and opens
		// StartupActivity.
		Device.command(NDKJavaLink.CMD_RESTART, null, null, 0, 0);
		assertTrue(game.isFinishing());
		controller.pause().stop().destroy();
		assertNull(GameActivity.selfreference);
		// The first start is StartupActivity, opened by onDestroy. Once started, it opens
		// GameActivity again.
		assertTrue(Device.startNext() instanceof StartupActivity);
		GameActivity again = (GameActivity) Device.startNext();
		assertTrue(again != game && GameActivity.selfreference == again);

		// appDestroy finishes the activity that selfreference names.
		GameRenderer.appDestroy();
		assertTrue(again.isFinishing());
	}

	@Test
	public void engineReadsTheExpansionFile()
	{
		// placeObb stored the entry as bin/data.txt, yet the engine looks it up by its bare name.
		assertEquals(1, NDKJavaLink.ObbContainsFile("data.txt"));
		assertEquals(0, NDKJavaLink.ObbContainsFile("absent.txt"));
		assertEquals("game data", new String(NDKJavaLink.ObbGetFile("data.txt")));
	}

	@Test
	public void networkStatus()
	{
		((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// Wi-Fi on gives the Wi-Fi status. With Wi-Fi off and an LTE network type, the telephony
		// status comes back.
		assertEquals(NDKJavaLink.NETSTATUS_WIFI, Device.command(NDKJavaLink.CMD_NETWORKSTATUS, null, null, 0, 0));
		((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(NDKJavaLink.NETSTATUS_TELSERV, Device.command(NDKJavaLink.CMD_NETWORKSTATUS, null, null, 0, 0));
	}

	@Test
	public void openLink()
	{
		Device.command(NDKJavaLink.CMD_OPENLINK, "https://example.com/news", null, 0, 0);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
	}

	@Test
	public void deviceQueries()
	{
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 3221225472L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 3221225472 bytes divided by 1048576 gives 3072 MB.
		assertEquals(3072, Device.command(NDKJavaLink.CMD_GET_DEVICE_RAM_MB, null, null, 0, 0));
		assertEquals(470, Device.command(NDKJavaLink.CMD_GET_NATIVE_RESOLUTION, null, null, 0, 0));
		// Before any SET_RESOLUTION the getter answers -1. After 720 is set, it returns 720.
		assertEquals(-1, Device.command(NDKJavaLink.CMD_GET_RESOLUTION, null, null, 0, 0));
		Device.command(NDKJavaLink.CMD_SET_RESOLUTION, null, null, 720, 0);
		assertEquals(720, Device.command(NDKJavaLink.CMD_GET_RESOLUTION, null, null, 0, 0));
	}
}
