/*
 * Drives a native game engine from a GLSurfaceView render thread: each frame waits for the OBB
 * expansion files to mount, runs one-time native setup, then forwards queued input, controller
 * changes and pending billing requests before updating and rendering the engine. Touch and key
 * events come in from other threads through queueTouchEvent and queueKeyEvent and are drained
 * oldest-first under this renderer's lock in onDrawFrame. MakePurchase, RestoreAllPurchases and
 * CheckPurchased only post static fields, which the next frame reads and clears. init reads the
 * normalized size that onSurfaceChanged stores.
 */
package com.briverio.game;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.InputDevice;

import com.briverio.game.natives.FileMgr;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GameRenderer. Initializes native engine. Sends user events to native engine.  
 */
public class GameRenderer implements GLSurfaceView.Renderer{	
	private AssetManager assetManager;
	public boolean initDone;
	/**
	 * When true, frames still render but skip Game.Update.
	 */
	public static boolean mSuspendRun = false;
	/**
	 * Set at the start of init so it runs only once; the constructor clears it for a new renderer.
	 */
	public static boolean called_init=false;
	public static int cbMarketPtr;
	/**
	 * A non-null value marks a pending purchase or check; onDrawFrame clears it after dispatching.
	 */
	public static String billingProductId = null;
	public static String billingDevPayload = null;
	public static boolean restoreAllPurchases = false;
	public static boolean checkPurchase = false;
	/**
	 * Set once init finishes; onSurfaceCreated uses it to tell a first surface from a later one.
	 */
	public static boolean lib_loaded = false;
	/**
	 * Last controller state sent to native code, so SetControllerState fires only on a change.
	 */
	public static boolean ctrlConnected = false;
	
	private ArrayList<MyTouchEvent> myTouchEventQueue = new ArrayList<MyTouchEvent>();
	private ArrayList<MyKeyEvent> myKeyEventQueue = new ArrayList<MyKeyEvent>();
	
	private int scrWidth, scrHeight;
	/**
	 * Current recursion depth of Process, starting at -1 so the root is at depth 0.
	 */
	static int spc_count = -1;

	public static void appDestroy() {
		GameActivity.selfreference.quitApp();
	}
	
	public GameRenderer(AssetManager aAssetManager) {
		assetManager = aAssetManager;
		initDone = false;
		called_init = false;
	}
	
	/**
	 * Count of frames still to spend reloading textures instead of updating and rendering.
	 */
	int callReloading = 0;
	
	public void init(AssetManager am)
	{
		called_init = true;
		
		Utils.Register();
		Utils.InitAll();
		String locDoc = Environment.getExternalStorageDirectory() + "/ExampleStudio/" + GameActivity.selfreference.getPackageName() + ".save" + "/";
		String locAndroid= Environment.getExternalStorageDirectory()+ "/Android/" + GameActivity.selfreference.getPackageName() + ".save" + "/";
		final File docDir = new File(locDoc);
		final File android = new File(locAndroid);
		// An existing Android/<package>.save folder wins; otherwise the ExampleStudio folder is
		// used, created first if absent.
		if(android.exists())
		{
			FileMgr.SetDocDir(locAndroid);
		}
		else
		{
			if(docDir.exists())
			{
				FileMgr.SetDocDir(locDoc);
			}
			else
			{
				docDir.mkdirs();
				FileMgr.SetDocDir(locDoc);
			}	
		}
		
		String mainObbDir = GameActivity.getMountedObbPath() + "/";
		if(mainObbDir != null)
		{
			FileMgr.SetAppDir(mainObbDir);
		}
				
		// The patch directory is set only when the startup activity for this device type reported
		// a patch OBB.
		if((GameActivity.isGoogleTV(GameActivity.selfreference) && TvActivity.OBBHasPatch)
		  || (!GameActivity.isGoogleTV(GameActivity.selfreference) && StartupActivity.OBBHasPatch))
		{
			String patchObbDir = GameActivity.getMountedObbPatchPath() + "/";
			if(patchObbDir != null)
			{
				FileMgr.SetPatchDir(patchObbDir);
			}
		}
		
		Utils.SetDeviceLanguage(Utils.DevLocale);
		FileMgr.SetApkPath(GameActivity.apkFilePath);
						
		Utils.SetDeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
		Log.d("WIDTH", "" + scrWidth);
		Log.d("HEIGHT", "" + scrHeight);
		boolean isTv = GameActivity.isGoogleTV(GameActivity.selfreference);
		// The third argument is 1 on tablets and 0 otherwise.
		if(GameActivity.selfreference.isTablet)
			Game.Init(scrWidth, scrHeight, 1, isTv);
		else
			Game.Init(scrWidth, scrHeight, 0, isTv);
		
		Utils.InitFMod();
		
		
		// Until this is set, queued events are dropped and frames return early.
		initDone = true;
		lib_loaded = true;
		
	}
	
	/**
	 * Visits every entry under dir recursively, raising spc_count on entry and lowering it on
	 * exit.
	 */
	static void Process(File dir) 
	{
	    ++spc_count;
	    String spc="";
	    for(int s=0;s<spc_count;s++) spc=spc+" ";

	    if (dir.isFile()) 
	    {
	        
	    }
	    else if (dir.isDirectory()) 
	    {
	        File[] entries = dir.listFiles();
	        if (entries != null) 
	        {
	            for (File entry : entries) 
	                Process(entry);
	        }
	    }
	    --spc_count;
	}
	
	public void onDrawFrame(GL10 unused) 
	{
		if (!GameActivity.selfreference.IsOpenGLInitialized())
			return; 
		
		boolean hasPatch = GameActivity.selfreference.hasObbPatch();
		
		// Until the main OBB, and the patch OBB when present, are mounted, a frame only asks to
		// mount when one is not already waiting, then returns.
		if (!GameActivity.selfreference.mainObbInfo.IsMounted() || (hasPatch && !GameActivity.selfreference.patchObbInfo.IsMounted()))
		{
			if (!GameActivity.selfreference.mainObbInfo.IsWaiting() || (hasPatch && !GameActivity.selfreference.patchObbInfo.IsWaiting()))
			{
				GameActivity.selfreference.mountOBB();
			}
			return;
		}
		
		// init takes a whole frame; engine work starts on the next one.
		if (!called_init) {init(assetManager); return;}
		if (!initDone) {return;}
		
		// After a surface is recreated, one frame only calls Game.ReloadTextures.
		if (callReloading > 0) 
		{
			--callReloading;
			Game.ReloadTextures();
			return;
		}
		else if (callReloading <= 0) 
		{
			if(!GameActivity.isGoogleTV(GameActivity.selfreference))
			{
				// allowChangeOrientation starts true, so rotation is toggled only when the
				// engine's flag differs from the last value seen.
				if(allowChangeOrientation != Game.AllowChangeOrientation())
				{
					allowChangeOrientation = Game.AllowChangeOrientation();
					if(allowChangeOrientation)
					{
						GameActivity.selfreference.enableScreenRotation();
					}
					else
					{
						GameActivity.selfreference.disableScreenRotation();
					}
				}
				
				// Each getTouchEvent call locks separately, so producer threads can add events
				// while this loop drains.
				MyTouchEvent touchEvent = getTouchEvent();
				while (touchEvent != null) 
				{
					InputMgr.AddTouchEvent(touchEvent.type, touchEvent.id, touchEvent.x, touchEvent.y);
					touchEvent = getTouchEvent();
				}
				
				MyKeyEvent keyEvent = getKeyEvent();
				while (keyEvent != null)
				{
					InputMgr.AddKeyEvent(keyEvent.keyCode, keyEvent.type);
					keyEvent = getKeyEvent();
				}
			}
			
			{
				// A joystick or gamepad among the input devices counts as a connected controller
				boolean curCtrlState = false;
				// Any joystick or gamepad among the input devices counts as a controller.
				int [] ids = InputDevice.getDeviceIds();
				for (int i = 0, l = ids.length; i < l; i++) 
				{
					InputDevice dev = InputDevice.getDevice(ids[i]);
					int sources = dev.getSources();

					
					if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
				     ||	((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD))
					{
						curCtrlState = true;
						break;
					}
				}
				
				{
					if (curCtrlState == true && ctrlConnected != true)
					{
						ctrlConnected = true;
						Utils.SetControllerState(ctrlConnected);
					}
					else if (curCtrlState == false && ctrlConnected != false)
					{
						ctrlConnected = false;
						Utils.SetControllerState(ctrlConnected);
					}
				}
			}
			
			// checkPurchase picks CheckPurchase over ExecPurchase; a restore request waits until
			// no product request is pending.
			if(billingProductId != null)
			{
				if(checkPurchase == true)
				{
					GameActivity.GetContext().CheckPurchase(billingProductId);
					checkPurchase = false;
				}
				else
				{
					GameActivity.GetContext().ExecPurchase(billingProductId);
				}
				
				billingProductId = null;
				billingDevPayload = null;
			}
			else if(restoreAllPurchases == true)
			{
				GameActivity.GetContext().RestorePurchases();
				restoreAllPurchases = false;
			}
			
			if(!mSuspendRun)
			{
				Game.Update();

			}
			
			Game.Render();
			
			// The frame still renders before the engine's quit request is acted on.
			if(Game.ForceQuit())
			{
				GameActivity.selfreference.quitApp();
			}
		}	
	}
	
	public static void logHeap() {
	}
	
	boolean allowChangeOrientation = true;
	
	public void onSurfaceChanged(GL10 unused, int width, int height) 
	{
        int shortSide, longSide;
		
		// Sizes are stored landscape-first: a 720x1280 surface gives scrWidth 1280 and scrHeight
		// 720.
		if(width < height)
		{
			shortSide = width;
			longSide = height;
		}
		else
		{
			shortSide = height;
			longSide = width;
		}
		
        scrWidth = longSide;
        scrHeight = shortSide;
        
        // Round some reported sizes up to standard resolutions
        if	   (scrHeight == 562) scrHeight = 600;
        else if(scrHeight == 762) scrHeight = 800;
        else if(scrHeight == 986) scrHeight = 1024;
        else if(scrHeight == 580) scrHeight = 600; 
        
        // Example: a long side of 762 is stored as 800.
        if 	   (scrWidth == 562) scrWidth = 600; 
        else if(scrWidth == 762) scrWidth = 800;
	}
	
	public void onSurfaceCreated(GL10 unused, EGLConfig config) 
	{
		// The first surface, before init, leaves the count at 0; later surfaces schedule one
		// reload frame.
		if(lib_loaded) callReloading = 1;
	}
	
	public void queueTouchEvent(MyTouchEvent touchEvent) {
		// Events that arrive before init finishes are dropped, not kept.
		if (!initDone) return;
		synchronized (this) {
			myTouchEventQueue.add(touchEvent);
		}
	}
	
	public void queueKeyEvent(MyKeyEvent keyEvent) {
		if (!initDone) return;
		synchronized (this) {
			myKeyEventQueue.add(keyEvent);
		}
	}
	
	/**
	 * Returns the oldest queued event, or null when the queue is empty.
	 */
	public MyTouchEvent getTouchEvent() {
	    synchronized (this) {			
			if (myTouchEventQueue.size() > 0) {
				return myTouchEventQueue.remove(0);
			}
		}
		return null;
	}	
	
	public MyKeyEvent getKeyEvent() {
	    synchronized (this) {			
			if (myKeyEventQueue.size() > 0) {
				return myKeyEventQueue.remove(0);
			}
		}
		return null;
	}	
	
	/**
	 * Runs on the caller's thread and only records the request; each new request overwrites
	 * cbMarketPtr, so only the latest callback is kept.
	 */
	public void MakePurchase(String productID, String devPayload, int cbPtr)
	{
		cbMarketPtr = cbPtr;
		billingProductId = productID;
		billingDevPayload = devPayload;
	}
	
	public void RestoreAllPurchases(int cbPtr)
	{
		cbMarketPtr = cbPtr;
		restoreAllPurchases = true;
	}
	
	/**
	 * Setting checkPurchase makes the next frame verify the product rather than buy it.
	 */
	public void CheckPurchased(int cbPtr, String productID)
	{
		cbMarketPtr = cbPtr;
		checkPurchase = true;
		billingProductId = productID;
	}
}
