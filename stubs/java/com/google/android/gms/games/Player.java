/*
 * Stand-in for Google Play Games' player (Play Games can't be had here).
 */
package com.google.android.gms.games;

public class Player {
	private final String mId;
	private final String mName;

	Player(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getPlayerId() {
		return mId;
	}

	public String getDisplayName() {
		return mName;
	}
}
