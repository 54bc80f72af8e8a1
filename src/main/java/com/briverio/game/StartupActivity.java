/*
 * Chooses the first screen at startup: the permission screen when write access to external storage
 * is missing, the game when the main expansion file (and a patch file, if one is expected) is
 * found, and the downloader otherwise. The two search methods also record the found file's path on
 * GameActivity before the game is started. onCreate finishes the task's activities in every
 * branch, so this screen does not stay behind the next one.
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

public class StartupActivity extends AppCompatActivity 
{
	// Highest version code searched for expansion files
	public static int APKCodeVersion = 1000;
	/**
	 * When false, patchExpansionFilesDelivered reports success without searching.
	 */
	public static boolean OBBHasPatch = false;
	/**
	 * A file counts only when its length in bytes equals this value exactly, so a partial or
	 * different file is passed over.
	 */
	public static long OBBMainFileSize = 1915359301L;
	public static long OBBPatchFileSize = 0L;

	private static String extDir = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Base folders searched in this order; each is tried first with a subfolder named after the
	 * package, then directly.
	 */
	private static String[] paths = 
	{
				extDir + "/",
				extDir + "/Android/",
				extDir + "/Android/obb/"
	};

	
	public static boolean mainExpansionFilesDelivered(Context c) 
	{
		boolean foundFile = false;
		// Version codes 1 to APKCodeVersion are tried in rising order and the first matching file
		// wins; when none matches, up to 1000 × 3 × 2 = 6000 file checks are made.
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
						GameActivity.setObbPath(check.getAbsolutePath());
						foundFile = true;
						// Leaves the folder loop, and the outer loop then stops because foundFile
						// is true.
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
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    // permission and obb handling
    if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // Without write access the permission screen takes over, and it comes back here or to
      // TvActivity once access is granted.
      Intent i = new Intent(this, PermissionsActivity.class);
      startActivity(i);
    } else if(mainExpansionFilesDelivered(this)
    &&patchExpansionFilesDelivered(this)) 
    {

      // the files are there, no need to open up the download progress screen
      if(GameActivity.selfreference == null)
      {
				// Started only when no GameActivity instance is recorded, so a running game is not
				// launched twice; the path set by mainExpansionFilesDelivered is already in place.
				Intent i = new Intent(this, GameActivity.class);
				startActivity(i);
      }
    } else {
      Intent i = new Intent(this, SampleDownloaderActivity.class);
      // The folder Android/obb/<package> under external storage is created first, so it exists
      // when the downloader runs.
      File obbdir = new File(paths[2] + getPackageName());
      if (!obbdir.exists())
        obbdir.mkdirs();
      startActivity(i);
    }
    // Runs on every branch, after the next activity has been started.
    finishAffinity();
  }
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(null);
  }
}
