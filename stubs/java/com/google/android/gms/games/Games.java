/*
 * Stand-in for Google Play Games services, which can't be had here: a local player, and each
 * score, unlock and increment logged under "Games" by id, increments with their running total.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final PlayersApi Players = new PlayersApi();

	public static class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.d("Games", "submitScore(" + leaderboardId + ", " + score + ")");
		}
	}

	public static class AchievementsApi {
		private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String id) {
			Log.d("Games", "unlock(" + id + ")");
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			Integer steps = mSteps.get(id);
			mSteps.put(id, (steps == null ? 0 : steps) + numSteps);
			Log.d("Games", "increment(" + id + ", " + numSteps + ") = " + mSteps.get(id));
		}
	}

	public static class PlayersApi {
		private final Player mLocal = new Player("local_player", "Player");

		/** The signed-in player, or null while the client is not connected. */
		public Player getCurrentPlayer(GoogleApiClient client) {
			return client.isConnected() ? mLocal : null;
		}
	}
}
