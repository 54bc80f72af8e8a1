/*
 * Gives Java code one static entry point to native game services and runs HTTP requests off the
 * calling thread. Most members are native calls covering startup and teardown, audio, screen
 * setup, online play, ads, purchases, device details and exit. Two public static strings carry
 * device details.
 */
package com.briverio.game.natives;

import com.briverio.game.AsyncHttpRequest;

public class Utils {

	/**
	 * Nothing here assigns these fields, so they are null until set elsewhere.
	 */
	public static String Android_ID; 
	public static String DevLocale; 

	public static void StartAsyncHttpRequest( String url, int response )
	{
		// The request object is passed to Thread, so it runs as a Runnable; url and response are
		// handed over unchanged.
		AsyncHttpRequest httpRequest = new AsyncHttpRequest(url, response);
		
		// Each call starts a new thread and keeps no reference to it, so the caller cannot join or
		// cancel the request and returns at once.
		Thread httpThread = new Thread( httpRequest );
		httpThread.start();
	}
	
	// Logging is disabled; messages are discarded.
	public static void Print( String txt ) {}
	
	public static native void InitAll();
	public static native void DestroyAll();
	public static native void InitFMod();
	public static native void StopFMod();
	
	public static native void SetResolution(int width, int height);
	
	public static native boolean IsValidScreen();

	public static native void GooglePlayCleanGPUIDs();
	public static native void GooglePlayAddGPUID( String id );
	public static native void GooglePlayIncrementPostsCount();
	public static native void GooglePlayStartGame();
	public static native void GooglePlayJoinGame( String name, String opponent );
	public static native void GooglePlayCreateGame( String opponent );
	
	public static native void HideRevoKbd();
	
	public static native void Register();
	
	public static native void SetDeviceLanguage( String lang );

	public static native void AdResponse( int response );
	
	public static native void SetControllerState(boolean connected);
	public static native void SetDUID(String id);
	public static native void SendPlayerID(String id);
	public static native void SendPlayerAlias(String alias);			
	
	public static native void GoogleAuthStopped(boolean stopped);	
	
	public static native void SetDeviceInfo(String devTag, String manTag, String osTag);
	
	public static native boolean Exit();
	
	/**
	 * Purchase results pass an int token that the two restore callbacks below also take.
	 */
	public static native void PurchaseResponse( int guid, String id, int token, int value );
	public static native void PurchasesRestored( int token );
	public static native void PurchasesRestoredFailed( int token );
	
	public static native void CheckResponse(String sku, int state);		
}
