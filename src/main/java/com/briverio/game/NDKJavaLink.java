/*
 * Static bridge through which native game code makes platform requests by number. SendCommand
 * switches on a command constant and reads the string and int arguments each case needs, to drive
 * Google Play Games sign-in, achievements and leaderboards, in-app billing through the renderer,
 * the system keyboard buffer, screen settings, device queries and stored preferences. Commands
 * that touch Android go through GameActivity.selfreference, so it must be set before they are
 * sent. Results come back either as SendCommand's return value, which is -1 for commands that only
 * act, or through Utils callbacks for billing and player data. Separate helpers log analytics
 * events and read files from the expansion zip; ObbGetFile uses the zip that ObbContainsFile
 * opens, so a containment check must come first.
 */
package com.briverio.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.atypicalgames.radiationislandfree.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.briverio.game.natives.Utils;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * System Commands.
 */
public class NDKJavaLink {
	/**
	 * Opened on the first ObbContainsFile call and then kept for later lookups and for ObbGetFile.
	 */
	static ZipResourceFile expansionFile;
	static ZipResourceFile.ZipEntryRO[] zipFiles;
	/**
	 * 1 MiB read buffer shared by every ObbGetFile call, so a file of any size is copied through
	 * it in chunks.
	 */
	static byte[] data = new byte[1048576];
	/**
	 * Holds the last ObbGetFile result; it is reset to null at the start of each call, so a read
	 * whose stream cannot be opened returns null.
	 */
	static byte[] file = null;

	/**
	 * Counts ObbGetFile calls to space out garbage collection requests.
	 */
	static int call_gc = 0;

	// Command Constants

	final static int CMD_INAPPPURCHASE = 1;
	final static int CMD_OF_ACHIEVUNLOCK = 2;
	final static int CMD_OF_LEADERBOARDPUBLISH = 3;
	final static int CMD_OF_SHOWDASH = 4;
	final static int CMD_OF_SHOWLEADERBOARDS = 5;
	final static int CMD_OF_SHOWACHIEVEMENTS = 6;
	final static int CMD_OF_LOGGEDIN = 7;
	final static int CMD_NETWORKSTATUS = 8;
	final static int CMD_OPENLINK = 9;
	final static int CMD_FLURRY_EVENT = 10;
	final static int CMD_SHOW_OFGF = 11;
	final static int CMD_HIDE_OFGF = 12;
	final static int CMD_SHOW_NAB = 13;
	final static int CMD_HIDE_NAB = 14;
	final static int CMD_TMOB_IAP_VALIDATE = 15;
	final static int CMD_SHOW_MNG = 16;
	final static int CMD_SET_KEEPSCREENON = 17;

	final static int CMD_RESTART = 18;

	final static int CMD_SHOW_INTERSTITIALAD = 19;
	final static int CMD_RESTOREALL = 20;
	final static int CMD_ENABLE_SCREEN_ROTATION = 21;
	final static int CMD_DISABLE_SCREEN_ROTATION = 22;
	final static int CMD_POST_GOOGLE_PLUS = 23;
    final static int CMD_POST_FACEBOOK = 24;
	final static int CMD_GP_SHOW_LEADERBOARDS = 25;
    final static int CMD_GP_SHOW_ACHIEVEMENTS = 26;
    final static int CMD_GP_UPDATE_SCORE = 27;
    final static int CMD_GP_INCREMENT_ACHIEVEMENT = 28;
    final static int CMD_SAVE_DATA_TO_CLOUD = 29;
    final static int CMD_GP_STARTNETWORK_GAME = 30;
    final static int CMD_LOGIN_TO_GOOGLE_GAMES = 31;
    final static int CMD_ONLINESTATUS = 32;
    final static int CMD_PHREQUESTPLACEMENT = 33;
    final static int CMD_RESULTSCREEN_SHARE = 34;
    final static int CMD_SHOW_KEYBOARD = 35;
    final static int CMD_HIDE_KEYBOARD = 36;
    final static int CMD_GET_KBD_STATUS = 37;
    final static int CMD_GET_KBD_OUTPUT_CHAR = 38;
    final static int CMD_GET_KBD_OUTPUT_LENGTH = 39;
    final static int CMD_CLEAR_KBD_OUTPUT = 40;
    final static int CMD_IS_GOOGLE_AUTHENTICATED = 41;
    final static int CMD_GET_PLAYER_ID = 42;
    final static int CMD_GET_PLAYER_ALIAS = 43;
    final static int CMD_GET_DEVICE_RAM_MB = 44;
    final static int CMD_GET_NATIVE_RESOLUTION = 45;
    final static int CMD_SET_RESOLUTION = 46;
    final static int CMD_GET_RESOLUTION = 47;
    final static int CMD_GP_UNLOCK_ACHIEVEMENT = 48;
    final static int CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME = 49;
    final static int CMD_GP_UPDATE_LEADERBOARD = 50;
    final static int CMD_GP_UPDATE_LEADERBOARD_BY_NAME = 51;
    final static int CMD_CHECKPURCHASE = 52;

	// Return Constants
	public static int CBPURCHASE_USERCANCELLED = 0;
	public static int CBPURCHASE_FAILED = 1;
	public static int CBPURCHASE_PURCHASED = 2;
	public static int CBPURCHASE_REFUNDED = 3;

	/**
	 * Values returned by GetNetworkStatus.
	 */
	public static int NETSTATUS_WIFI = 2;
	public static int NETSTATUS_TELSERV = 1;
	public static int NETSTATUS_UNKNOWN = 0;

    public static int ONLINESTATUS_WAIT = 2;
    public static int ONLINESTATUS_TRUE = 1;
    public static int ONLINESTATUS_FALSE = 0;

	/**
	 * Starts at WAIT and is reset to WAIT each time GetOnlineStatus starts a check; the
	 * online-status command returns whatever it holds at the moment of the call.
	 */
	static int return_status = ONLINESTATUS_WAIT;
	
	// Java methods
	public static int SendCommand(int cmd, String szArg1, String szArg2,
			String szArg3, int iArg1, int iArg2, int iArg3, float fArg1,
			float fArg2, float fArg3) {

		// Each case reads only the arguments it needs, mostly szArg1, iArg1 and iArg2, and cases
		// that only act break out to the -1 at the end.
		switch (cmd) {
		case CMD_INAPPPURCHASE:
			// iArg1 is the native callback id and szArg1 the product id; the 0 returned here only
			// means the request was made, not that it succeeded.
			return MakeInAppPurchase(iArg1, szArg1);
		case CMD_OF_ACHIEVUNLOCK:
			// iArg1 == 1 marks the achievement as won; any other value makes the call do nothing.
			OFUnlockAchievement(szArg1, (iArg1 == 1));
			break;
		case CMD_OF_LEADERBOARDPUBLISH:
			// When szArg2 is given, the score goes to leaderboard szArg2 and achievement szArg1 is
			// unlocked as well; otherwise szArg1 is the leaderboard id.
			if (szArg2 != null) {
				OFReportScore(iArg1, szArg2, szArg1);
			} else
				OFReportScore(iArg1, szArg1);
			break;
		case CMD_OF_SHOWLEADERBOARDS:
			ShowOFLeaderboard();
			break;
		case CMD_OF_SHOWACHIEVEMENTS:
			ShowOFAchievements();
			break;
		case CMD_OF_LOGGEDIN:
			return OFLoggedInStatus() ? 1 : 0;
		case CMD_NETWORKSTATUS:
			return GetNetworkStatus();
		case CMD_ONLINESTATUS:
			// szArg1 must not be null here; "CHECK" starts a new background check, and any other
			// string only reads the current status.
			return GetOnlineStatus(szArg1.equals("CHECK"));
		case CMD_OPENLINK:
			Intent i = new Intent(Intent.ACTION_VIEW);
			// szArg1 is parsed as a URI and opened by whichever app handles ACTION_VIEW for it.
			i.setData(Uri.parse(szArg1));
			GameActivity.selfreference.startActivity(i);
			break;
		case CMD_SHOW_KEYBOARD:
			GameActivity.selfreference.showSystemKeyboard(true);
			break;
			
		case CMD_HIDE_KEYBOARD:
			GameActivity.selfreference.showSystemKeyboard(false);
			break;		
				
		case CMD_GET_KBD_STATUS:
			return GameActivity.mKeyboardVisible ? 1 : 0;
		case CMD_GET_KBD_OUTPUT_CHAR:
			// Returns the character at index iArg1 as its char code, so index 0 of "hi" gives 104,
			// and gives 0 when the buffer is empty or the index is past its end; native code can
			// loop up to the length the next command returns.
			if (GameView.nativeKbdOutput != null && !GameView.nativeKbdOutput.isEmpty()
					&& iArg1 < GameView.nativeKbdOutput.length()) {
				return GameView.nativeKbdOutput.charAt(iArg1);
			}
			return 0;
		case CMD_GET_KBD_OUTPUT_LENGTH:
			if (GameView.nativeKbdOutput != null && !GameView.nativeKbdOutput.isEmpty()) {
				return GameView.nativeKbdOutput.length();
			}
			return 0;
		case CMD_CLEAR_KBD_OUTPUT:
			// Setting an empty string makes the next length query return 0.
			GameView.nativeKbdOutput = "";
			break;
		case CMD_HIDE_NAB:
			GameActivity.selfreference.showAds = false;
			break;
		case CMD_SET_KEEPSCREENON:
			// iArg1 of 0 lets the screen sleep, and any other value keeps it on while the game
			// view is shown.
			if (iArg1 == 0) {
				System.out
						.println("###########################################################");
				System.out
						.println("###########    setKeepScreenOn(false)    ##################");
				System.out
						.println("###########################################################");
				GameActivity.selfreference.gameView.setKeepScreenOn(false);
			} else {
				System.out
						.println("###########################################################");
				System.out
						.println("###########    setKeepScreenOn(true)    ##################");
				System.out
						.println("###########################################################");
				GameActivity.selfreference.gameView.setKeepScreenOn(true);
			}
			break;
		case CMD_RESTART:
			GameActivity.selfreference.Restart();
			break;
		case CMD_SHOW_INTERSTITIALAD:
			GameActivity.selfreference.openInterstitial(
					"Online Multiplayer Access Gate AS");
			break;
		case CMD_RESTOREALL:
			// Like a purchase, returns 0 once the restore request is issued; results arrive
			// separately.
			return RestoreAllInAppPurchases(iArg1);
		case CMD_ENABLE_SCREEN_ROTATION:
			GameActivity.selfreference.enableScreenRotation();
			break;
		case CMD_DISABLE_SCREEN_ROTATION:
			GameActivity.selfreference.disableScreenRotation();
			break;
			
         case CMD_GP_SHOW_LEADERBOARDS:

                GoogleApiClient leaderboardsgoogleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();      

                // Request code 2016 is used for every Play Games screen opened here; nothing is
                // shown while the client is not connected.
                if(leaderboardsgoogleApiClient.isConnected()) {
                        GameActivity.selfreference.startActivityForResult(
                                Games.Leaderboards.getAllLeaderboardsIntent(leaderboardsgoogleApiClient), 2016);
                    }
            break;
        case CMD_GP_SHOW_ACHIEVEMENTS:

                GoogleApiClient achievementsgoogleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();      

                // When neither connecting nor signed in, the game loop is suspended through
                // GameRenderer.mSuspendRun and a user sign-in starts instead of the achievements
                // screen; while still connecting and not yet connected, nothing happens.
                if(GameActivity.selfreference.mGoogleGameHelp.isConnecting() || GameActivity.selfreference.mGoogleGameHelp.isSignedIn()) {
                        if(achievementsgoogleApiClient.isConnected())
                        {         
                            GameActivity.selfreference.startActivityForResult(
                Games.Achievements.getAchievementsIntent(achievementsgoogleApiClient), 2016);
                        }
                }
            else
               {

               GameRenderer.mSuspendRun = true;
                 GameActivity.selfreference.mGoogleGameHelp.beginUserInitiatedSignIn();                          
                     }
            break;

        case CMD_GP_INCREMENT_ACHIEVEMENT:

                GoogleApiClient incachegoogleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();      

                if(incachegoogleApiClient.isConnected()) {
                    // The achievement id is the string iArg1 places after achievement_0, so
                    // iArg1 = 2 reads achievement_2. The increment is sent only while connected.
                    Games.Achievements.increment(incachegoogleApiClient, GameActivity.selfreference.getString(iArg1 + R.string.achievement_0), iArg2);
                }
            break;

        case CMD_LOGIN_TO_GOOGLE_GAMES:

                // Sign-in starts only when none is in progress or done, so repeated commands do
                // not start a second one; the renderer is suspended first, as in the achievements
                // case.
                if(!GameActivity.selfreference.mGoogleGameHelp.isConnecting() && !GameActivity.selfreference.mGoogleGameHelp.isSignedIn()) {
               GameRenderer.mSuspendRun = true;
                 GameActivity.selfreference.mGoogleGameHelp.beginUserInitiatedSignIn(); 
            }

             
            break;
        case CMD_IS_GOOGLE_AUTHENTICATED:
            if(GameActivity.selfreference.mGoogleGameHelp.isSignedIn()) {
                return 1;
            } else {
                return 0;
            }
        case CMD_GET_PLAYER_ID:

                // The id goes back through Utils.SendPlayerID rather than the return value, so
                // this case returns -1; with no current player nothing is sent.
                Player idPlayer = Games.Players.getCurrentPlayer(GameActivity.selfreference.mGoogleGameHelp.getApiClient());
                if(idPlayer != null)
                    Utils.SendPlayerID(idPlayer.getPlayerId()); 

            break;
        case CMD_GET_PLAYER_ALIAS:

                // Same pattern as the id: the display name goes through Utils.SendPlayerAlias, or
                // nothing is sent when there is no player.
                Player aliasPlayer = Games.Players.getCurrentPlayer(GameActivity.selfreference.mGoogleGameHelp.getApiClient());
                if(aliasPlayer != null)
                    Utils.SendPlayerAlias(aliasPlayer.getDisplayName()); 

            break;    
        case CMD_GET_DEVICE_RAM_MB:
                ActivityManager actManager = (ActivityManager) GameActivity.selfreference.getSystemService(Context.ACTIVITY_SERVICE);

                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                // totalMem is in bytes, and two divisions by 1024 give whole megabytes, so
                // 3221225472 bytes returns 3072.
                return (int)(memInfo.totalMem/1024/1024);
        case CMD_GET_NATIVE_RESOLUTION:
                Display display = GameActivity.selfreference.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);

                // getRealSize gives the full display size, and the longer side is returned so the
                // answer does not depend on orientation; 1080x2340 gives 2340.
                return Math.max(size.x, size.y);
        case CMD_SET_RESOLUTION:
                SharedPreferences settings = GameActivity.selfreference.getSharedPreferences("AtypicalGames", Context.MODE_PRIVATE);        
                SharedPreferences.Editor editor = settings.edit();
                // Stored under UserResolution in private preferences, and commit writes it before
                // returning.
                editor.putInt("UserResolution", iArg1);
                editor.commit();
            break;
        case CMD_GET_RESOLUTION:
                SharedPreferences result = GameActivity.selfreference.getSharedPreferences("AtypicalGames", Context.MODE_PRIVATE);                
                // Reads the key written by CMD_SET_RESOLUTION and returns -1 if it was never set.
                return result.getInt("UserResolution", -1);

        case CMD_GP_UNLOCK_ACHIEVEMENT:

                GoogleApiClient cachegoogleApiClient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();      

                // Uses the same achievement_0 offset lookup as the increment case, but unlocks
                // outright with no step count.
                if(cachegoogleApiClient.isConnected()) {
                    Games.Achievements.unlock(cachegoogleApiClient, GameActivity.selfreference.getString(iArg1 + R.string.achievement_0));
                }

            break;
        case CMD_GP_UNLOCK_ACHIEVEMENT_BY_NAME:

                GoogleApiClient uachievementsclient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();      

                if(uachievementsclient.isConnected()) {
                    // szArg1 is passed through as the Play Games achievement id itself.
                    Games.Achievements.unlock(uachievementsclient, szArg1);
                }
         
            break;                

        case CMD_GP_UPDATE_LEADERBOARD:

                GoogleApiClient leaderboardclient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();      

                if(leaderboardclient.isConnected()) {
                    // The leaderboard id uses the same lookup as achievements, from
                    // leaderboard_days_survived.
                    Games.Leaderboards.submitScore(leaderboardclient, GameActivity.selfreference.getString(iArg1 + R.string.leaderboard_days_survived), iArg2);
                }
         
            break;
        case CMD_GP_UPDATE_LEADERBOARD_BY_NAME:

                // The game's leaderboard name in szArg1 is first mapped to an index, then to a
                // string resource id, and the score comes from iArg1 here rather than iArg2; an
                // unknown name gives -1, which matches no case, so nothing is submitted.
                int leaderboard = 0;
                        GoogleApiClient gpboardsclient = GameActivity.selfreference.mGoogleGameHelp.getApiClient();      

                        if(gpboardsclient.isConnected()) {
                            switch (szArg1) {
                                case "grp.radisland.zombieskilled":
                                leaderboard = 2;
                                break;
                            
                                case "grp.radisland.dayssurvived":
                                leaderboard = 0;
                                break;

                                case "grp.radisland.animalshunted":
                                leaderboard = 1;
                                break;

                                case "grp.radisland.daysplayed":
                                leaderboard = 3;
                                break;

                                case "grp.radisland.itemscrafted": 
                                leaderboard = 4;
                                break;

                                default:
                                leaderboard = -1;
                                break;
                            }

                            switch (leaderboard) {
                                case 0:
                                Games.Leaderboards.submitScore(gpboardsclient, GameActivity.selfreference.getString(R.string.leaderboard_days_survived), iArg1);
                                break;
                            
                                case 1:
                                Games.Leaderboards.submitScore(gpboardsclient, GameActivity.selfreference.getString(R.string.leaderboard_animals_hunted), iArg1);
                                break;

                                case 2:
                                Games.Leaderboards.submitScore(gpboardsclient, GameActivity.selfreference.getString(R.string.leaderboard_zombies_killed), iArg1);
                                break;

                                case 3:
                                Games.Leaderboards.submitScore(gpboardsclient, GameActivity.selfreference.getString(R.string.leaderboard_days_played), iArg1);
                                break;

                                case 4: 
                                Games.Leaderboards.submitScore(gpboardsclient, GameActivity.selfreference.getString(R.string.leaderboard_items_crafted), iArg1);
                                break;
                            }
                        }
                    
                        
                    
            break;

        case CMD_CHECKPURCHASE:
                // iArg1 is the callback id and szArg1 the product id; the result arrives through
                // the renderer, not this return value.
                return CheckPurchase(iArg1, szArg1);
            
         
		}
		
		
		
		// Commands that only act, and command numbers with no case, return -1.
		return -1;
	}


	
	public static void FlurryLogEvent(String arg1, int nParams, String paramName1, String paramName2, String paramName3, String paramName4, String paramValue1, String paramValue2, String paramValue3, String paramValue4) {
    	// Builds the parameter map from up to four name/value pairs: nParams sets how many to
    	// consider and a null name skips its pair, so nParams = 2 with names "a" and null logs
    	// only "a"; a repeated name keeps the later value.
    	Map<String, String> nParam = new HashMap<String, String>();
    	if(nParams > 0 && paramName1 != null) {
    		nParam.put(paramName1, paramValue1);
    	}
    	if(nParams > 1 && paramName2 != null) {
    		nParam.put(paramName2, paramValue2);
    	}
    	if(nParams > 2 && paramName3 != null) {
    		nParam.put(paramName3, paramValue3);
    	}
    	if(nParams > 3 && paramName4 != null) {
    		nParam.put(paramName4, paramValue4);
    	}
    	FlurryAgent.logEvent(arg1, nParam);
	}
	
	
	public static void OFReportScore(int nScore, String leaderboardID) {
		GoogleApiClient client = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
		// The score is submitted only while connected; otherwise it is dropped, not queued.
		if (client.isConnected()) {
			Games.Leaderboards.submitScore(client, leaderboardID, nScore);
		}
	}
	
	public static void OFReportScore(int nScore, String leaderboardID, String achievementID) {
		// Reports the score first, then unlocks the achievement as won.
		OFReportScore(nScore, leaderboardID);
		OFUnlockAchievement(achievementID, true);
	}
	
	public static void OFUnlockAchievement(String achievementID, boolean isWon) {
		GoogleApiClient client = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
		if (isWon && client.isConnected()) {
			Games.Achievements.unlock(client, achievementID);
		}
	}
	

	public static void ShowOFLeaderboard() {
		GoogleApiClient client = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
		if (client.isConnected()) {
			GameActivity.selfreference.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), 2016);
		}
	}
	
	public static void ShowOFAchievements() {
		GoogleApiClient client = GameActivity.selfreference.mGoogleGameHelp.getApiClient();
		if (client.isConnected()) {
			GameActivity.selfreference.startActivityForResult(Games.Achievements.getAchievementsIntent(client), 2016);
		}
	}
	
	public static void ShowOFDashBoard() {
		
	}
	
	public static boolean OFLoggedInStatus() {	
		return GameActivity.selfreference.mGoogleGameHelp.isSignedIn();
		
	}
	
	public static int GetOnlineStatus(boolean check)
	{
		
            // A check resets the status to WAIT and runs CheckOnlinStatus on a new thread, then
            // returns at once, so that call returns WAIT and the caller polls with a non-CHECK
            // argument to read the value afterwards.
            if (check)
            {
                
                return_status = ONLINESTATUS_WAIT;
                CheckOnlinStatus oTask = new CheckOnlinStatus(); 
                Thread newThread = new Thread(oTask);
                newThread.start();
            }
            
            return return_status;
            
	}

        public static int CheckPurchase(int cbId, String szArg1) {

            Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::CheckPurchase(): sku = " + szArg1 );
            
             try {
                // Any exception from the renderer is reported as a failed restore through
                // Utils.PurchasesRestoredFailed, aimed at GameRenderer.cbMarketPtr rather than
                // cbId.
                GameActivity.selfreference.gameView.mRenderer.CheckPurchased(cbId, szArg1);
             } catch (Exception e)  {
                 Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::CheckPurchase() failed");
                 Utils.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);
             }

             return 0;
	}

	public static int MakeInAppPurchase(int cbId, String szArg1) {

            Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::MakeInAppPurchase(): marketptr = " + cbId + ", sku = " + szArg1 );
             try {
                 // The same fixed developer payload is sent with every purchase; on an exception
                 // the failure goes straight to Utils.PurchaseResponse with
                 // GameRenderer.cbMarketPtr as the target.
                 GameActivity.selfreference.gameView.mRenderer.MakePurchase(szArg1, "DEVPAYLOAD", cbId);
              } catch (Exception e) {
                 Utils.PurchaseResponse(GameRenderer.cbMarketPtr, szArg1, CBPURCHASE_FAILED, 1);
             }

             return 0;
	}

	public static int RestoreAllInAppPurchases(int cbId) {

            Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::RestoreAllInAppPurchases()" );
             try {
                 GameActivity.selfreference.gameView.mRenderer.RestoreAllPurchases(cbId);
              } catch (Exception e) {
                 // An empty product id marks a failure that belongs to no single product.
                 Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "", CBPURCHASE_FAILED, 1);
             }

            return 0;
	}
	
        public static int GetNetworkStatus()
        {
            int status = NETSTATUS_UNKNOWN;

            WifiManager wifi =  (WifiManager) GameActivity.selfreference.getSystemService(
                    Context.WIFI_SERVICE);

            // Wi-Fi counts once its radio is enabled, even with no connection; otherwise any
            // mobile network type above UNKNOWN gives TELSERV, and UNKNOWN stays when neither
            // holds.
            if (wifi.isWifiEnabled()) {
                status = NETSTATUS_WIFI;
            } else {
                TelephonyManager tm = (TelephonyManager) GameActivity.selfreference.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getNetworkType() > TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    status = NETSTATUS_TELSERV;
                }
            }
            
            return status;
            
        }
    
	public static int ObbContainsFile(String filename) {
		// Returns 1 when a stream for bin/filename can be opened from the expansion zip, and 0
		// when none is returned or an IOException occurs; the first call opens the zip at
		// GameActivity.getObbPath() and keeps it.
		int retval = 0;
		String mainPath = GameActivity.getObbPath();

		try {
			if (expansionFile == null) {
				expansionFile = new ZipResourceFile(mainPath);
				zipFiles = expansionFile.getAllEntries();
			}

			InputStream fileStream = expansionFile.getInputStream("bin/"
					+ filename);

			if (fileStream != null) {
				retval = 1;
				// The stream is opened only to test that the entry exists, so it is closed
				// straight away.
				fileStream.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return retval;
	}

	public static byte[] ObbGetFile(String filename) {

                // Reads bin/filename whole into a new array; a 2.5 MiB entry passes through the 1
                // MiB shared buffer in at least three reads.
                file = null;
		int sz = 0;
		int offset = 0;

		// Requests a garbage collection once the counter passes 30, then restarts it at zero.
		if(call_gc++ > 30) { call_gc = 0; System.gc(); };

		try {
			InputStream fileStream = expansionFile.getInputStream("bin/" + filename);

                        System.gc();
                        call_gc = 30;
			// The array is sized from available(), so the copy loop relies on that figure covering
			// the whole entry.
			file = new byte[fileStream.available()];
		    // Copy chunk by chunk through the shared buffer
		    while((sz = fileStream.read(data, 0, data.length)) != -1){
		    	System.arraycopy(data, 0, file, offset, sz);
		    	// offset advances by each chunk's size so the next copy lands right after the
		    	// previous one.
		    	offset += sz;
		    }
			fileStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return file;
	}

}
