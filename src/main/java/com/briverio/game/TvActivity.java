/*
 * Startup route for TV devices, as chosen by PermissionsActivity: it checks write access to
 * external storage, then searches for the main expansion file and, if one is expected, a patch
 * file, and opens the permission screen, the game or the downloader to match. The search logic and
 * the size and version settings are separate copies of those in StartupActivity, so the two routes
 * agree only while both are changed together. The found file's path is stored on GameActivity
 * before the game starts.
 */
package com.briverio.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.vending.expansion.downloader.Helpers;
import com.briverio.game.downloader.SampleDownloaderActivity;

import java.io.File;

public class TvActivity extends AppCompatActivity
{
	/**
	 * Upper bound of the version codes tried when building expansion file names.
	 */
	public static int APKCodeVersion = 1000;
	public static boolean OBBHasPatch = false;
	/**
	 * Exact byte length a main file must have to be accepted; OBBPatchFileSize plays the same role
	 * for patches.
	 */
	public static long OBBMainFileSize = 1915359301L;
	public static long OBBPatchFileSize = 0L;
	
	private static String extDir = Environment.getExternalStorageDirectory().getPath();
	private static String[] paths = 
	{
		extDir + "/",
		extDir + "/Android/",
		extDir + "/Android/obb/"
	};
	
	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
  }
	public static boolean mainExpansionFilesDelivered(Context c) 
	{
		boolean foundFile = false;
		// Stops at the first version whose file exists with the expected size; for each version
		// the three folders are tried with the package subfolder first, then directly.
		for (int i = 1; i <= APKCodeVersion && !foundFile; i++)
		{
			String fileName = Helpers.getExpansionAPKFileName(c, true, i);
			for (String p :paths)
			{
				File check = new File(p + c.getPackageName() + "/" + fileName);
				if (check.exists())
				{
					if (check.length() == OBBMainFileSize)
					{
						// Recorded for GameActivity, which is started only after this returns
						// true.
						GameActivity.setObbPath(check.getAbsolutePath());
						foundFile = true;
						break;
					}
				}
				check = new File(p + fileName);
				if (check.exists()) 
				{
					if (check.length() == OBBMainFileSize)
					{
						GameActivity.setObbPath(check.getAbsolutePath());
						foundFile = true;
						break;
					}
				}
			}
		}
		return foundFile;
	}
	public static boolean patchExpansionFilesDelivered(Context c) 
	{
		// No patch is expected by default, so this returns true without touching storage.
		if(!OBBHasPatch) return true;
		
		boolean foundFile = false;
		for (int i = 1; i <= APKCodeVersion && !foundFile; i++)
		{
			String fileName = Helpers.getExpansionAPKFileName(c, false, i);
			for (String p :paths)
			{
				File check = new File(p+c.getPackageName()+"/" + fileName);
				if (check.exists())
				{
					if (check.length() == OBBPatchFileSize)
					{
						GameActivity.setObbPatchPath(check.getAbsolutePath());
						foundFile = true;
						break;
					}
				}
				check = new File(p + fileName);
				if (check.exists())
				{
					if (check.length() == OBBPatchFileSize)
					{
						GameActivity.setObbPatchPath(check.getAbsolutePath());
						foundFile = true;
						break;
					}
				}
			}
		}
		return foundFile;
	}
	
	@Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
		
  	// permission and obb handling
    if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			Intent i = new Intent(this, PermissionsActivity.class);
			startActivity(i);
		} 
		else if(mainExpansionFilesDelivered(this)
		&&patchExpansionFilesDelivered(this))
		{
			// Skipped when a GameActivity instance is already recorded, and the task is still
			// finished below.
			if(GameActivity.selfreference == null)
			{
				Intent i = new Intent(this, GameActivity.class);
				startActivity(i);	
			}
		} 
		else 
		{
			Intent i = new Intent(this, SampleDownloaderActivity.class);
			// Makes sure Android/obb/<package> exists under external storage before the downloader
			// opens.
			File obbdir = new File(paths[2] + getPackageName());
			if (!obbdir.exists())
				obbdir.mkdirs();
			startActivity(i);
		}
		// Ends this task's activities in each branch once the next screen has been started.
		finishAffinity();
	}
	@Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(null);
  }
}
