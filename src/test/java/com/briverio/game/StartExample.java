/*
 * Walks the launch chain with the expansion file placed first, starting each screen the last one
 * asked for, tapping and granting on the permission screen, until the game runs. It then readies a
 * 1280×720 surface, draws a frame, reports the file mounted and draws three more.
 */
package com.briverio.game;

import android.app.Activity;
import android.os.storage.OnObbStateChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as a device would: mvn -B test -Dtest=StartExample. Prints each screen it
 * reaches and every log line, the engine's among them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start() throws Exception
	{
		// Sends every log line to standard output.
		ShadowLog.stream = System.out;
		Device.placeObb(StartupActivity.class);
		Activity screen = Robolectric.buildActivity(StartupActivity.class).setup().get();
		System.out.println("Screen: StartupActivity");
		while (!(screen instanceof GameActivity))
		{
			if (screen instanceof PermissionsActivity)
			{
				System.out.println("Tapping \"" + ((PermissionsActivity) screen).permissionsBtn.getText() + "\"; the device grants it");
				((PermissionsActivity) screen).permissionsBtn.performClick();
				Device.grantWhenAsked(screen);
			}
			screen = Device.startNext();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
		}
		GameActivity game = (GameActivity) screen;
		Device.surfaceReady(game, 1280, 720);
		game.gameView.mRenderer.onDrawFrame(null);
		System.out.println("The expansion file is mounted");
		// The mount is reported by hand through the game's own listener, using its expansion file
		// path.
		game.mainObbInfo.onObbStateChange(GameActivity.getObbPath(), OnObbStateChangeListener.MOUNTED);
		for (int frame = 0; frame < 3; frame++)
			game.gameView.mRenderer.onDrawFrame(null);
	}
}
