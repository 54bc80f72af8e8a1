/*
 * Declares the native engine's file setup calls, which take its document, app and patch
 * directories and its APK path as strings.
 */
package com.briverio.game.natives;

public class FileMgr {

	public static native void SetDocDir(String dir);
	public static native void SetAppDir(String dir);
	public static native void SetPatchDir(String dir);
	public static native void SetApkPath(String path);

}
