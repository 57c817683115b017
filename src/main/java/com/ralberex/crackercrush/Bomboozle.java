/*
 * Hosts the Cocos2d-x game in an Android activity and offers static entry points for Chartboost
 * interstitials, Flurry events, connectivity checks, store rating, the app version and a Facebook
 * score post. The lifecycle overrides forward creation, start, stop, destroy and back presses to
 * Chartboost and Flurry. onCreate stores the activity in a static field, and every static helper
 * reaches the activity through it, so none of them may run before onCreate. A Facebook post starts
 * in fb_CheckSession, which saves the message in postScore and then calls FB_SendScore directly or
 * through fb_Login's session callback; FB_SendScore may first ask for publish_actions and return,
 * leaving the post to a later callback.
 */
package com.ralberex.crackercrush;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Bomboozle extends Cocos2dxActivity{

	private static String FbEmailId;
	private static String FbPhotoLink;
	private static String FbUserId;
	private static String FbUserName;
	private static String FbUserNick;

	/**
	 * Shared Chartboost object assigned in onCreate; the lifecycle methods and showVServe
	 * dereference it, so they depend on onCreate having run.
	 */
	private static Chartboost cb;
	 /**
	  * Set true by fb_CheckSession and reset to false by onCreate and by the OK button of any
	  * alert from showAlert.
	  */
	 static boolean isFacebookCalled;
	
	/**
	 * The most recently created activity; getInstance returns it and the static helpers use it as
	 * their Context.
	 */
	private static Bomboozle instance;
	/**
	 * Written by fb_CheckSession: true when a session opened from a cached token without login UI,
	 * false when a login had to be started.
	 */
	private static boolean isUserFbLoggedIn;

	static {
		// Runs once when the class is initialized, before any activity method, so the game's
		// native methods can be resolved.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else in onCreate so that code reached from here through
		// getInstance sees this activity.
		instance = this;
		isFacebookCalled = false;
		
		//Instantiate Chartboost Sdk
		cb = Chartboost.sharedChartboost();
		//App Id & App Signature
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		//Configure Chartboost
		cb.onCreate(this, appId, appSignature, null);

		
		// Logs the Base64 form of the SHA-1 digest of each signing certificate of the package;
		// either lookup failure is only logged and onCreate carries on.
		try {
			Log.v("Trace", "Inside try");
		    PackageInfo info = getPackageManager().getPackageInfo(
		            "com.ralberex.crackercrush", PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) {
		        // A fresh digest per signature keeps each logged value tied to exactly one
		        // certificate.
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        Log.v("Trace", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		    }
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("Trace", e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.v("Trace", e.getMessage());
		}
	}
	
	@Override
	protected void onStart() {
		// The Flurry and Chartboost sessions begin before super.onStart, and onStop ends the
		// Flurry session before super.onStop.
		FlurryAgent.onStartSession(getInstance(), "YOUR_FLURRY_API_KEY");
		cb.onStart(this);
		cb.startSession();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(getInstance());
		cb.onStop(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		cb.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Chartboost
		if (!cb.onBackPressed()) {
			// Use the default back action if no interstitial was displayed
			super.onBackPressed();
		}
	}
	
	/**
	 * Forwards results to the active Facebook session so that a login from openForRead or a
	 * publish permission request can finish and fire its status callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);						
		}
	}
	
	/**
	 * The argument is not read; each call shows a Chartboost interstitial.
	 */
	public static void showVServe(String sVal) {
		cb.showInterstitial();
	}
	
	public static Bomboozle getInstance() {
		return instance;
	}
	
	/**
	 * Returns true at the first network whose state is CONNECTED. For example, Wi-Fi DISCONNECTED
	 * and mobile CONNECTED returns true at the second entry; a null service, a null list or no
	 * connected entry gives false.
	 */
	public static boolean isConnectedToInternet(){
		        ConnectivityManager connectivity = (ConnectivityManager) getInstance()
		                        .getSystemService(Context.CONNECTIVITY_SERVICE);
		        if (connectivity != null){
		                NetworkInfo[] info = connectivity.getAllNetworkInfo();
		                if (info != null){
		                        for (int i = 0; i < info.length; i++){
		                                if (info[i].getState() == NetworkInfo.State.CONNECTED){
		                                        return true;
		                                }
		                        }
		                }
		        }

		        return false;
		 }

	public static void sendFlurryEvent(String stringEvent) {
		FlurryAgent.logEvent(stringEvent);
	}
	

	
	//FB functions
	private static Boolean bHaveRequestedPublishPermissions;
	private static String postScore;
	private static boolean isLoginInProgress;

		public static void fb_Login()
		{
			// While a login is pending, this only shows an alert and returns. The flag is cleared
			// only by the session callback below, so a login that never reports back blocks all
			// later logins.
			if(isLoginInProgress){
				// Unlike showAlert, this dialog is built and shown on the calling thread.
				AlertDialog alert = new AlertDialog.Builder(getInstance()).create();
				alert.setTitle("Facebook");
				alert.setMessage("Login in progress, Please check your Facebook application or Browser.");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					} 
				});
				alert.show();
				return;
			}
			
			isLoginInProgress = true;
	        // Login asks only for a read permission; publish_actions is requested later by
	        // FB_SendScore.
	        List<String> permissions = new ArrayList<String>();
	        permissions.add("user_activities");
			 Session session = new Session(getInstance());
			 session.addCallback(new Session.StatusCallback() {
	          // callback when session changes state
	          @Override
	          public void call(Session session, SessionState state, Exception exception) {
	        	  // The flag is cleared on every state change, whether the login succeeded or not.
	        	  isLoginInProgress = false;
	            Log.v("Trace", "session State " + state);
	            if (state.isOpened() && session.isOpened()){
	            	if(state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CREATED){
	            		Log.v("Trace", "inside session open");
	            		session.closeAndClearTokenInformation();
	                	Session.setActiveSession(null);
	                	fb_CreateNewSession();
	            	}else{
	            		// Once the session is open, the post goes through FB_SendScore, which
	            		// reads the message saved earlier in postScore.
	            		Log.v("Trace", "SEND SCORE CALLED");
	            		FB_SendScore();
	            	}
	            }
	          }
	        });
	        // The session is made active before it opens so that onActivityResult can route the
	        // login result to it.
	        Session.setActiveSession(session);
	        Session.OpenRequest request = new Session.OpenRequest(getInstance());
	        request.setPermissions(permissions);
	        session.openForRead(request);
		}
		/**
		 * Replaces the active session with a new session that has not been opened.
		 */
		private static void fb_CreateNewSession() {
			Session session = new Session(getInstance());
			Session.setActiveSession(session);
		}
		/**
		 * openActiveSession with allowLoginUI false returns a session only when one can open from
		 * cached token data, so a non-null result is treated as logged in.
		 */
		private boolean fb_IsUserLoggedIn() {
		    Session session = Session.openActiveSession(this, false, new Session.StatusCallback() {

		        // callback when session changes state
		        public void call(Session session, SessionState state, Exception exception) {
		        }
		    });
		        if(session != null) {
		            return true;
		        }
		    return false;
		}
		/**
		 * Stores the message before anything posts, because FB_SendScore reads postScore rather
		 * than taking an argument. With a session it calls FB_SendScore at once; without one it
		 * starts a login, which posts from its callback. When offline it only shows an alert and
		 * leaves postScore unchanged.
		 */
		public static void fb_CheckSession(String messageToPost)
		{
			if(isConnectedToInternet())
			{
				FlurryAgent.logEvent("Facebook");
			
			Log.v("Trace", "in checksession method");
			postScore = messageToPost;
			isFacebookCalled = true;
			 // No login UI is shown here; a null result means no cached token, which sends the
			 // flow to fb_Login.
			 Session session = Session.openActiveSession(getInstance(), false, new Session.StatusCallback() {
		          // callback when session changes state
		          @Override
		          public void call(Session session, SessionState state, Exception exception) {
		          }
		        });
			
			 if (session != null)
			 {
				 FB_SendScore();
				 isUserFbLoggedIn =  true;
				 Log.v("Trace", "User is Logged in with permissions" + Session.getActiveSession().getPermissions());
			 }
			 else
			 {
				 isUserFbLoggedIn =  false;
				 Log.v("Trace", "User is not Logged in");
				 fb_Login(); 
			 }
			}
			else
			{
				showAlert("No active internet connection found! Please try again after connecting to internet.");
			}

		}
		
		/**
		 * The dialog is posted to the UI thread, so callers on any thread may use it. It cannot be
		 * cancelled by back or an outside touch, so only OK closes it and resets isFacebookCalled.
		 */
		private static void showAlert(final String message) {
			Bomboozle.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final AlertDialog alertpop = new AlertDialog.Builder(Bomboozle.getInstance()).create();
					alertpop.setTitle("Cracker Crush");
					alertpop.setMessage(message);
					alertpop.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									alertpop.dismiss();
									if (isFacebookCalled){
										isFacebookCalled = false;
									}
								}
							});
					alertpop.setCancelable(false);
					alertpop.setCanceledOnTouchOutside(false);
					alertpop.show();
					}
				});
		}
		
		
		/**
		 * Posts postScore and the store link to the user's feed as a Graph POST to me/feed. It
		 * does nothing when no session can be opened without login UI. Without publish_actions it
		 * only asks for it; the session's callback from fb_Login posts once it is granted.
		 */
		public static void FB_SendScore()
		{
			final Session session = Session.openActiveSession(getInstance(), false, new Session.StatusCallback() {
				// callback when session changes state
				@Override
				public void call(Session session, SessionState state, Exception exception) {
				}
			});
			
			// For example, a session holding only user_activities gets a publish request here and
			// the method returns without posting; the fb_Login callback posts once the session
			// changes state again.
			if (session != null && !session.getPermissions().contains("publish_actions"))		
			{
			    List<String> publishPermissions = new ArrayList<String>();
		        publishPermissions.add("publish_actions");
		        Session.NewPermissionsRequest publishRequest = new Session.NewPermissionsRequest(Bomboozle.getInstance(), publishPermissions)
		                            .setDefaultAudience(SessionDefaultAudience.FRIENDS);
		        session.requestNewPublishPermissions(publishRequest);	        
		        return;
			} 
			
			if(session != null) {
	            
				Bundle postParams = new Bundle();
	            postParams.putString("message", postScore);
	            postParams.putString("link", "https://play.google.com/store/apps/details?id=com.ralberex.crackercrush");

	            Request.Callback callback= new Request.Callback() {
	            		
	                @Override
	                public void onCompleted(Response response)
	                {

	                	// The alert text depends only on whether the response carries an error.
	                	showAlert(response.getError() == null ? "Score posted to your wall!" : "Score could not be posted! Please try again.");


	                	
	                	if(response != null && response.getGraphObject() != null)
	                	{
	                		JSONObject  graphResponse = response.getGraphObject().getInnerJSONObject();
	                        try {
	                            // The value is not kept; the read only checks that an id came
	                            // back, and a missing id is logged as a JSON error.
	                            graphResponse.getString("id");
	                        } catch (JSONException e) {
	                            Log.i("JSON", "JSON error "+ e.getMessage());
	                        }
	                        response.getError();
	                        Log.e("post response", response.toString());
	                	}
	                }

					public void onFacebookError(FacebookError error) {
					}

					public void onIOException(IOException e) {
					}

					public void onMalformedURLException(MalformedURLException e) {
					}
	            };  

	            final Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
	            
	            // The request runs as an AsyncTask started from the UI thread, which AsyncTask
	            // expects.
	            getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						RequestAsyncTask task = new RequestAsyncTask(request);
		                task.execute();
					}
				});
	        }            
		}

		/**
		 * Returns the versionCode of this app's own package.
		 */
		protected static int getVersion() {
			return getAppVersion(instance);
		}
		/**
		 * Wall-clock milliseconds since the epoch.
		 */
		protected static long getTime() {
			return System.currentTimeMillis();
		}
		
		/**
		 * url2 is not read; the market URI is built from this app's package name. A negative
		 * request code means no result comes back to onActivityResult, and a device with no app
		 * for the URI gets a toast instead.
		 */
		protected static void goToRate(String url2) {
			String url = "market://details?id=" + instance.getPackageName();
	        Uri uri = Uri.parse(url);
	        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	        try {
	        	instance.startActivityForResult(goToMarket, -1);
	        } catch (ActivityNotFoundException e) {
	            Toast.makeText(instance,"Couldn't launch the market", Toast.LENGTH_LONG).show();
	        }
	    }

		/**
		 * A lookup failure is rethrown unchecked, so callers of getVersion get an exception, not a
		 * default value.
		 */
		private static int getAppVersion(Context ctx) {
			try {
				PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
				return packInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException("Could not get package name: " + e);
			}
		}
		
		/**
		 * Makes the same check as isConnectedToInternet, but reads the static field directly
		 * rather than calling getInstance.
		 */
		public static boolean isInternetReachable() 
		{

		        ConnectivityManager connectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);

		        if (connectivity != null){

		            NetworkInfo[] info = connectivity.getAllNetworkInfo();

		            if (info != null){

		                for (int i = 0; i < info.length; i++){

		                    if (info[i].getState() == NetworkInfo.State.CONNECTED){

		                        return true;

		                    }

		                }

		            }

		        }

		        return false;
		}
}
