/*
 * Declares native engine calls: Init with width, height, tablet and TV values, plus Update,
 * Render, texture reload and two boolean queries.
 */
package com.briverio.game.natives;

public class Game {

	public static native void Init(int width, int height, int tablet, boolean tv);
	public static native void ReloadTextures();
	public static native boolean AllowChangeOrientation();
	public static native void Update();
	public static native void Render();
	public static native boolean ForceQuit();

}
