/*
 * Drives the game's native-command bridge through Device.command and checks what reaches the
 * engine (Device.engine) and each log tag (Device.log) for billing, Play Games sign-in,
 * leaderboards, achievements, network status, HTTP requests, ads and analytics. Each test gets a
 * freshly started game activity and an empty log. Billing answers are posted to the main looper,
 * so purchase tests run a renderer frame and then idle the looper before reading the engine's
 * calls. Waits on background work go through a polling helper.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	/**
	 * Kept so that tests can pause, stop and resume the game.
	 */
	ActivityController<GameActivity> controller;
	GameActivity game;

	@Before
	public void startGame() throws Exception
	{
		controller = Device.startGame();
		game = controller.get();
		// Start-up lines are dropped so log assertions see only this test's own output.
		ShadowLog.clear();
	}

	private static int command(int cmd, String szArg1, int iArg1, int iArg2)
	{
		// The second string argument is null here; the older leaderboard test passes one directly.
		return Device.command(cmd, szArg1, null, iArg1, iArg2);
	}

	/** A frame of the GL thread, then the store's answers on the main thread. */
	private void frame()
	{
		// The frame comes first, then the looper is idled, so answers posted during the frame are
		// delivered before the test reads them.
		game.gameView.mRenderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> purchaseCalls()
	{
		List<String> calls = Device.engine();
		// Only purchase and check calls are kept, e.g. "PurchasesRestored(7)" and
		// "CheckResponse(full_game, 1)", so engine calls from other services don't disturb the
		// expected list.
		calls.removeIf(call -> !call.startsWith("Purchase") && !call.startsWith("Check"));
		return calls;
	}

	@Test
	public void purchasesAreAnsweredUnpaid()
	{
		// The purchase command returns 0 at once; its answer reaches the engine only after a
		// frame.
		assertEquals(0, command(NDKJavaLink.CMD_INAPPPURCHASE, "full_game", 7, 0));
		frame();
		command(NDKJavaLink.CMD_CHECKPURCHASE, "full_game", 7, 0);
		frame();
		command(NDKJavaLink.CMD_RESTOREALL, null, 7, 0);
		frame();
		// With nothing owned, the restore reports no item before PurchasesRestored.
		assertEquals(Arrays.asList("PurchaseResponse(7, full_game, 0, 1)", "CheckResponse(full_game, 1)", "PurchasesRestored(7)"), purchaseCalls());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ownedItemsAreReportedPurchased() throws Exception
	{
		// The owned set is private and static, so it is reached by reflection; being static it
		// outlives the test, hence the clear in finally.
		Field owned = BillingClient.class.getDeclaredField("owned");
		owned.setAccessible(true);
		Set<String> items = (Set<String>) owned.get(null);
		items.add("full_game");
		try
		{
			command(NDKJavaLink.CMD_CHECKPURCHASE, "full_game", 7, 0);
			frame();
			command(NDKJavaLink.CMD_RESTOREALL, null, 7, 0);
			frame();
			// The owned item is now reported to the check and again by the restore, ahead of
			// PurchasesRestored.
			assertEquals(Arrays.asList("CheckResponse(full_game, 2)", "PurchaseResponse(7, full_game, 2, 1)", "PurchasesRestored(7)"), purchaseCalls());
		}
		finally
		{
			items.clear();
		}
	}

	@Test
	public void signInEndsTheSuspensionEitherWay()
	{
		assertEquals(0, command(NDKJavaLink.CMD_IS_GOOGLE_AUTHENTICATED, null, 0, 0));
		// With the activity stopped, sign-in ends with GoogleAuthStopped(true), and the renderer
		// must not stay suspended.
		controller.pause().stop();
		command(NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
		assertFalse(GameRenderer.mSuspendRun);
		assertEquals(Arrays.asList("GoogleAuthStopped(true)"), Device.engine());
		controller.start().resume();
		// After resuming, sign-in succeeds and the authenticated check turns from 0 to 1.
		command(NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
		assertFalse(GameRenderer.mSuspendRun);
		assertEquals(1, command(NDKJavaLink.CMD_IS_GOOGLE_AUTHENTICATED, null, 0, 0));
	}

	@Test
	public void leaderboardsByIndexAndByName()
	{
		command(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "grp.radisland.zombieskilled", 42, 0);
		// Signed out, scores are not submitted at all.
		assertEquals(Collections.emptyList(), Device.log("Games"));
		command(NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
		command(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "grp.radisland.zombieskilled", 42, 0);
		// Index 2 and the name zombieskilled reach the same board, and the unknown name submits
		// nothing, so four lines in all.
		command(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD, null, 2, 42);
		command(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "grp.radisland.unknown", 5, 0);
		command(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "grp.radisland.dayssurvived", 3, 0);
		command(NDKJavaLink.CMD_GP_UPDATE_LEADERBOARD_BY_NAME, "grp.radisland.itemscrafted", 9, 0);
		assertEquals(Arrays.asList("submitScore(leaderboard_zombies_killed, 42)", "submitScore(leaderboard_zombies_killed, 42)",
			"submitScore(leaderboard_days_survived, 3)", "submitScore(leaderboard_items_crafted, 9)"), Device.log("Games"));
		command(NDKJavaLink.CMD_GP_SHOW_LEADERBOARDS, null, 0, 0);
		ShadowActivity.IntentForResult boards = shadowOf(game).getNextStartedActivityForResult();
		// The board list is started for a result with request code 2016 and no single leaderboard
		// id.
		assertEquals(2016, boards.requestCode);
		assertFalse("all the boards, not one", boards.intent.hasExtra("leaderboardId"));
	}

	@Test
	public void achievementsByIndexAndByName()
	{
		command(NDKJavaLink.CMD_GP_SHOW_ACHIEVEMENTS, null, 0, 0);
		// Showing achievements while signed out signs in first.
		assertEquals("the screen asks for a sign-in first", 1, command(NDKJavaLink.CMD_IS_GOOGLE_AUTHENTICATED, null, 0, 0));
		command(NDKJavaLink.CMD_GP_UNLOCK_ACHIEVEMENT, null, 1, 0);
		command(NDKJavaLink.CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME, "achievement_3", 0, 0);
		command(NDKJavaLink.CMD_GP_INCREMENT_ACHIEVEMENT, null, 2, 3);
		command(NDKJavaLink.CMD_GP_INCREMENT_ACHIEVEMENT, null, 2, 4);
		// Increments on one achievement add up: 3, then 3 + 4 = 7.
		assertEquals(Arrays.asList("unlock(achievement_1)", "unlock(achievement_3)", "increment(achievement_2, 3) = 3",
			"increment(achievement_2, 4) = 7"), Device.log("Games"));
		command(NDKJavaLink.CMD_GP_SHOW_ACHIEVEMENTS, null, 0, 0);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void playerIdAndAliasReachTheEngine()
	{
		command(NDKJavaLink.CMD_GET_PLAYER_ID, null, 0, 0);
		command(NDKJavaLink.CMD_GET_PLAYER_ALIAS, null, 0, 0);
		// Signed out, no player is available, so nothing is sent.
		assertEquals("nothing before sign-in", Collections.emptyList(), Device.engine());
		command(NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
		command(NDKJavaLink.CMD_GET_PLAYER_ID, null, 0, 0);
		command(NDKJavaLink.CMD_GET_PLAYER_ALIAS, null, 0, 0);
		assertEquals(Arrays.asList("SendPlayerID(local_player)", "SendPlayerAlias(Player)"), Device.engine());
	}

	@Test
	public void olderLeaderboardAndAchievementCommands()
	{
		assertEquals(0, command(NDKJavaLink.CMD_OF_LOGGEDIN, null, 0, 0));
		command(NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES, null, 0, 0);
		assertEquals(1, command(NDKJavaLink.CMD_OF_LOGGEDIN, null, 0, 0));
		// A trailing 1 unlocks the named achievement; 0 leaves it locked.
		command(NDKJavaLink.CMD_OF_ACHIEVUNLOCK, "won", 1, 0);
		command(NDKJavaLink.CMD_OF_ACHIEVUNLOCK, "not_won", 0, 0);
		command(NDKJavaLink.CMD_OF_LEADERBOARDPUBLISH, "board", 5, 0);
		// With a second string the score goes to that board, board2, and the first string is then
		// unlocked after the submission.
		Device.command(NDKJavaLink.CMD_OF_LEADERBOARDPUBLISH, "with_board", "board2", 6, 0);
		assertEquals(Arrays.asList("unlock(won)", "submitScore(board, 5)", "submitScore(board2, 6)", "unlock(with_board)"), Device.log("Games"));
		command(NDKJavaLink.CMD_OF_SHOWLEADERBOARDS, null, 0, 0);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
		command(NDKJavaLink.CMD_OF_SHOWACHIEVEMENTS, null, 0, 0);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
	}

	private static void await(Callable<Boolean> done) throws Exception
	{
		// Polls up to 100 times, 50 ms apart (about 5 s), then asserts once more so a timeout
		// fails.
		for (int i = 0; i < 100 && !done.call(); i++)
			Thread.sleep(50);
		assertTrue(done.call());
	}

	@Test
	public void onlineCheckFollowsTheActiveNetwork() throws Exception
	{
		// CHECK answers WAIT at once; the result is read later with GET.
		assertEquals(NDKJavaLink.ONLINESTATUS_WAIT, command(NDKJavaLink.CMD_ONLINESTATUS, "CHECK", 0, 0));
		await(() -> command(NDKJavaLink.CMD_ONLINESTATUS, "GET", 0, 0) == NDKJavaLink.ONLINESTATUS_TRUE);
		// With no active network the next check must end FALSE.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		command(NDKJavaLink.CMD_ONLINESTATUS, "CHECK", 0, 0);
		await(() -> command(NDKJavaLink.CMD_ONLINESTATUS, "GET", 0, 0) == NDKJavaLink.ONLINESTATUS_FALSE);
	}

	@Test
	public void httpRequestHandsTheValueBackOnlyOn200() throws Exception
	{
		// Port 0 lets the system pick a free local port; only /ad answers 200, and -1 sends no
		// body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ad") ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Utils.StartAsyncHttpRequest(base + "/missing", 6);
			// A 404 is only logged and must never reach the engine as AdResponse(6).
			await(() -> Device.log("REVO").contains("HTTP request " + base + "/missing answered 404"));
			Utils.StartAsyncHttpRequest(base + "/ad", 5);
			await(() -> Device.engine().contains("AdResponse(5)"));
			assertFalse(Device.engine().contains("AdResponse(6)"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void interstitialIsAskedForOnlyWhileAdsShow()
	{
		command(NDKJavaLink.CMD_SHOW_INTERSTITIALAD, null, 0, 0);
		command(NDKJavaLink.CMD_HIDE_NAB, null, 0, 0);
		// After HIDE_NAB the second request is not made, so only the first shows in the log.
		command(NDKJavaLink.CMD_SHOW_INTERSTITIALAD, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("getAd(Online Multiplayer Access Gate AS): no ad"), Device.log("FlurryAds"));
	}

	@Test
	public void analyticsEventCarriesItsParameters()
	{
		// The count 2 takes the first two keys with the first two values, giving {level=3,
		// time=95}; the pair ignored/x beyond it is dropped.
		NDKJavaLink.FlurryLogEvent("level_done", 2, "level", "time", "ignored", null, "3", "95", "x", null);
		assertEquals(Arrays.asList("logEvent(level_done, {level=3, time=95})"), Device.log("FlurryAgent"));
	}
}
