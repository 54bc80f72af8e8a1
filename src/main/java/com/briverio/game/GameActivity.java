/*
 * Hosts the game on Android. onCreate records the APK path, the device language and a tablet flag,
 * sets up Google game sign-in and a billing client, then shows a full-screen GameView. Any method
 * that changes the UI posts its work with runOnUiThread, because the engine calls in from
 * elsewhere. mountOBB hands the expansion files to the storage manager through two ObbObserver
 * listeners. KeyMap turns controller input into codes for InputMgr, and purchase results go back
 * to the engine through Utils with GameRenderer.cbMarketPtr.
 */
package com.briverio.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.billingclient.api.BillingClient;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;
import com.flurry.android.FlurryAds;
import com.google.example.games.basegameutils.GameHelper;

import java.util.List;
import java.util.Locale;

/**
 * The game screen: loads the engine, mounts the expansion files and shows the GameView. The engine
 * reaches it through selfreference, from the GL thread.
 */
public class GameActivity extends AppCompatActivity
{
	/**
	 * Static link through which GetContext, the static storage helpers and the engine reach the
	 * live activity.
	 */
	public static GameActivity selfreference = null;
	public static String apkFilePath;
	/**
	 * Written by showSystemKeyboard. GameView reads it to decide whether typed characters are
	 * added to nativeKbdOutput.
	 */
	public static boolean mKeyboardVisible = false;
	/**
	 * Stays null until setObbPath is called, so setObbPath must run before mountOBB or
	 * getMountedObbPath.
	 */
	private static String obbPath = null;
	private static String obbPatchPath = null;

	/** The joystick axes KeyMap knows. */
	private static final int[] joystickAxes = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
		MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER,
		MotionEvent.AXIS_GAS, MotionEvent.AXIS_BRAKE };

	/**
	 * True when the smallest screen width is at least 600dp: a 600dp-wide tablet qualifies, a
	 * 360dp phone does not.
	 */
	public boolean isTablet;
	/**
	 * When false, openInterstitial returns without asking for an ad.
	 */
	public boolean showAds = true;
	public GameView gameView;
	/**
	 * Listeners handed to mountObb. They are created in onCreate, so mountOBB cannot run before
	 * onCreate.
	 */
	ObbObserver mainObbInfo;
	ObbObserver patchObbInfo;
	public GameHelper mGoogleGameHelp;
	private BillingClient billingClient;
	private KeyMap keyMap = new KeyMap();
	/**
	 * Set by Restart so that onDestroy, which runs after finish, opens StartupActivity.
	 */
	private boolean restartRequested = false;

	static
	{
		// Loads libgame.so once per process, when GameActivity is first initialised.
		System.loadLibrary("game");
	}

	public static GameActivity GetContext()
	{
		return selfreference;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set first, so that the static helpers such as storage() and the engine's callbacks can
		// reach this instance during the rest of setup.
		selfreference = this;
		apkFilePath = getApplicationInfo().sourceDir;
		Utils.DevLocale = Locale.getDefault().getLanguage();
		isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		mainObbInfo = new ObbObserver();
		patchObbInfo = new ObbObserver();

		// Both sign-in outcomes clear GameRenderer.mSuspendRun so that frames update again. A
		// failure also tells the engine through GoogleAuthStopped(true).
		mGoogleGameHelp = new GameHelper(this, GameHelper.CLIENT_GAMES);
		mGoogleGameHelp.setup(new GameHelper.GameHelperListener()
		{
			@Override
			public void onSignInSucceeded()
			{
				GameRenderer.mSuspendRun = false;
			}

			@Override
			public void onSignInFailed()
			{
				GameRenderer.mSuspendRun = false;
				Utils.GoogleAuthStopped(true);
			}
		});

		billingClient = new BillingClient(this, new BillingClient.PurchasesUpdatedListener()
		{
			@Override
			public void onPurchasesUpdated(int responseCode, String sku)
			{
				// Maps the billing code to the engine's codes: OK becomes purchased, USER_CANCELED
				// becomes cancelled, and any other code becomes failed. Each result goes back with
				// a last argument of 1.
				int result = NDKJavaLink.CBPURCHASE_FAILED;
				if (responseCode == BillingClient.OK)
					result = NDKJavaLink.CBPURCHASE_PURCHASED;
				else if (responseCode == BillingClient.USER_CANCELED)
					result = NDKJavaLink.CBPURCHASE_USERCANCELLED;
				Utils.PurchaseResponse(GameRenderer.cbMarketPtr, sku, result, 1);
			}
		});
		// The result of the store connection is only logged.
		billingClient.startConnection(new BillingClient.BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(int responseCode)
			{
				Log.d("REVO", "[BILLING] >>>>> store connected: " + responseCode);
			}
		});

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gameView = new GameView(this);
		setContentView(gameView);
		// Focus lets key events reach GameView's onKeyDown and onKeyUp.
		gameView.requestFocus();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mGoogleGameHelp.onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gameView.onResume();
	}

	@Override
	protected void onPause()
	{
		// Pauses the GL thread before the activity pauses, the mirror of onResume, which resumes
		// it after.
		gameView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mGoogleGameHelp.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Compares before clearing, so that destroying an old instance after a new one's onCreate
		// does not erase the new reference.
		if (selfreference == this)
			selfreference = null;
		// StartupActivity opens the game again only once selfreference is null
		if (restartRequested)
			getApplicationContext().startActivity(new Intent(getApplicationContext(), StartupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static boolean isGoogleTV(Context c)
	{
		// Leanback is the feature TV devices declare. hasObbPatch and the downloader use it to
		// choose TvActivity over StartupActivity.
		return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
	}

	public static String getObbPath()
	{
		return obbPath;
	}

	public static void setObbPath(String path)
	{
		obbPath = path;
	}

	public static void setObbPatchPath(String path)
	{
		obbPatchPath = path;
	}

	public static String getMountedObbPath()
	{
		// The storage manager returns null while the file is not mounted.
		return storage().getMountedObbPath(obbPath);
	}

	public static String getMountedObbPatchPath()
	{
		return storage().getMountedObbPath(obbPatchPath);
	}

	private static StorageManager storage()
	{
		// Needs a live activity in selfreference, so every static OBB helper depends on one
		// existing.
		return (StorageManager) selfreference.getSystemService(Context.STORAGE_SERVICE);
	}

	public boolean hasObbPatch()
	{
		// The launcher that checked for a patch file differs by device, so its flag is read from
		// that launcher.
		return isGoogleTV(this) ? TvActivity.OBBHasPatch : StartupActivity.OBBHasPatch;
	}

	/** Each observer waits from here until the storage manager reports on its file. */
	public void mountOBB()
	{
		mainObbInfo.SetWaitState(true);
		storage().mountObb(obbPath, null, mainObbInfo);
		// The patch file is mounted only when the launcher reported one. Otherwise its observer is
		// left untouched.
		if (hasObbPatch())
		{
			patchObbInfo.SetWaitState(true);
			storage().mountObb(obbPatchPath, null, patchObbInfo);
		}
	}

	public boolean IsOpenGLInitialized()
	{
		// True between GameView's surfaceCreated and surfaceDestroyed.
		return gameView.surfaceExists;
	}

	public void enableScreenRotation()
	{
		// SENSOR_LANDSCAPE lets the sensor switch between the two landscape directions only.
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/** Locks the landscape orientation the screen has now. */
	public void disableScreenRotation()
	{
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	private void setOrientation(final int orientation)
	{
		// setRequestedOrientation must run on the UI thread, so it is posted there whatever thread
		// calls these methods.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setRequestedOrientation(orientation);
			}
		});
	}

	public void Restart()
	{
		// The flag is set before finish so that onDestroy sees it.
		restartRequested = true;
		quitApp();
	}

	public void quitApp()
	{
		finish();
	}

	public void showSystemKeyboard(final boolean show)
	{
		// The flag changes at once, while the IME call waits for the UI thread.
		mKeyboardVisible = show;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (show)
					imm.showSoftInput(gameView, InputMethodManager.SHOW_FORCED);
				else
					imm.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
			}
		});
	}

	public void openInterstitial(final String adSpace)
	{
		if (!showAds)
			return;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// getAd returns false when it shows nothing for the space. That case is only
				// logged.
				if (!FlurryAds.getAd(GameActivity.this, adSpace))
					Log.d("REVO", "no interstitial in " + adSpace);
			}
		});
	}

	/** Gamepad buttons and d-pads go to the engine as joystick keys. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int source = event.getSource();
		// A key counts as controller input when its source holds all the bits of the gamepad,
		// d-pad or joystick class. Keys that KeyMap maps to NILL go on to the normal dispatch.
		if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
		 || (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
		 || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
		{
			int code = keyMap.GetKeyJoystick(event);
			if (code != keyMap.NILL)
			{
				// Down sends 1 and up sends 0. Any other action is consumed without calling the
				// engine.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					InputMgr.AddJoystickKeyEvent(code, 1);
				else if (event.getAction() == KeyEvent.ACTION_UP)
					InputMgr.AddJoystickKeyEvent(code, 0);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/** Sticks, hat and triggers go to the engine as joystick axes. */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		// Handles joystick moves only. Every axis in joystickAxes that the device gives a range
		// for is read, so one event sends all those axes, not just the one that changed.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
		 && event.getAction() == MotionEvent.ACTION_MOVE)
		{
			for (int axis : joystickAxes)
			{
				// Axes without a range on this device are skipped, so KeyMap is never asked about
				// them.
				if (event.getDevice().getMotionRange(axis) == null)
					continue;
				int code = keyMap.GetMotionJoystick(event, axis);
				if (code != keyMap.NILL)
					InputMgr.SetJoystickAxis(code, event.getAxisValue(axis));
			}
			// The move is consumed even when no axis mapped to a code.
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}

	public void ExecPurchase(final String sku)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The outcome arrives later through onPurchasesUpdated.
				billingClient.launchBillingFlow(GameActivity.this, sku);
			}
		});
	}

	public void RestorePurchases()
	{
		// A successful query reports each owned sku as purchased, one PurchaseResponse each, and
		// then calls PurchasesRestored. A failed query calls only PurchasesRestoredFailed.
		billingClient.queryPurchases(new BillingClient.PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(int responseCode, List<String> skus)
			{
				if (responseCode != BillingClient.OK)
				{
					Utils.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);
					return;
				}
				for (String sku : skus)
					Utils.PurchaseResponse(GameRenderer.cbMarketPtr, sku, NDKJavaLink.CBPURCHASE_PURCHASED, 1);
				Utils.PurchasesRestored(GameRenderer.cbMarketPtr);
			}
		});
	}

	public void CheckPurchase(final String sku)
	{
		billingClient.queryPurchases(new BillingClient.PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(int responseCode, List<String> skus)
			{
				// Reports purchased when the returned list contains sku, and failed otherwise.
				Utils.CheckResponse(sku, skus.contains(sku) ? NDKJavaLink.CBPURCHASE_PURCHASED : NDKJavaLink.CBPURCHASE_FAILED);
			}
		});
	}
}
