/*
 * Stand-in for Google Play's expansion-file downloader library (not served): its file-name helper.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers {

	/** The expansion file's name: main. or patch., the version code, the package name, .obb */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}
}
