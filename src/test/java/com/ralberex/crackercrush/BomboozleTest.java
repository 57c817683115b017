/*
 * Drives the game's activity under Robolectric and checks what it does through the log lines that
 * the Chartboost, Flurry, Session and Graph Request classes write, along with its alerts, toasts
 * and started intents. startGame installs a package signature, makes background tasks run at once
 * and clears the active session before building the activity. Facebook flows are advanced by hand:
 * answerFacebook takes the login screen that the activity started, hands the result back, and
 * idles the main looper so that session and request callbacks run.
 */
package com.ralberex.crackercrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the game's activity does, as Android starts it. Bomboozle's statics and the active
 * Facebook session outlive a test, so every login that a test starts is finished in it.
 */
@RunWith(RobolectricTestRunner.class)
public class BomboozleTest {

	/**
	 * Kept so a test can drive later lifecycle steps, such as pause, stop and destroy.
	 */
	private ActivityController<Bomboozle> controller;
	private Bomboozle activity;

	@Before
	public void startGame() {
		// An installer gives the package its signing certificate; Robolectric's has none.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.ralberex.crackercrush").signatures =
				new Signature[] {new Signature("cafe0123")};
		// Facebook requests then run as soon as they are sent; their callbacks wait for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Session keeps the active session in a static field, so a session opened by an earlier
		// test would otherwise still be active here.
		Session.setActiveSession(null);
		controller = Robolectric.buildActivity(Bomboozle.class).setup();
		activity = controller.get();
	}

	@Test
	public void startLoadsTheGameLogsTheCertificateAndRunsTheSessions() {
		assertSame(activity, Bomboozle.getInstance());
		// This is the Trace text expected for the certificate installed in startGame, including
		// its trailing newline.
		assertTrue(logged("Trace", "8GpRK0ZgtlQ10r8n5haURUVt9ZU=\n"));
		assertTrue(logged("Chartboost", "session started"));
		assertTrue(logged("Flurry", "session started"));
		// The end of the Flurry session must not be logged until the controller pauses, stops and
		// destroys the activity.
		assertFalse(logged("Flurry", "session ended"));
		controller.pause().stop().destroy();
		assertTrue(logged("Flurry", "session ended"));
	}

	@Test
	public void backPressWithoutAnAdFinishes() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adTakesTheNextBackPress() {
		// After the ad is shown, the first back press must be taken by the ad and leave the
		// activity running. Chartboost.onBackPressed answers true only while an interstitial
		// shows.
		Bomboozle.showVServe("menu");
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eventReachesFlurry() {
		Bomboozle.sendFlurryEvent("LevelCleared");
		assertTrue(logged("Flurry", "event LevelCleared"));
	}

	@Test
	public void networkCheckNeedsAConnectedNetwork() {
		// Robolectric starts with a connected active network, and goOffline replaces it.
		assertTrue(Bomboozle.isConnectedToInternet());
		assertTrue(Bomboozle.isInternetReachable());
		goOffline();
		assertFalse(Bomboozle.isConnectedToInternet());
		assertFalse(Bomboozle.isInternetReachable());
	}

	@Test
	public void shareOfflineOnlyAlerts() {
		goOffline();
		Bomboozle.fb_CheckSession("Scored 10");
		assertTrue(alertMessage().startsWith("No active internet connection found!"));
		// Offline, no login screen is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(logged("Graph", "Scored 10"));
	}

	@Test
	public void shareWithoutSessionLogsInThenPostsTheScore() {
		Bomboozle.fb_CheckSession("Scored 42");
		assertFalse(logged("Graph", "Scored 42"));
		// The first answer opens the session for read. Request refuses to post without
		// publish_actions, so the next screen is the publish permission request.
		answerFacebook(Activity.RESULT_OK);
		// The post waits until publish_actions is granted.
		assertFalse(logged("Graph", "Scored 42"));
		answerFacebook(Activity.RESULT_OK);
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertTrue(logged("Graph", "POST me/feed"));
		assertTrue(logged("Graph", "Scored 42"));
		assertTrue(logged("Graph", "https://play.google.com/store/apps/details?id=com.ralberex.crackercrush"));
		assertEquals("Score posted to your wall!", alertMessage());
		assertTrue(Bomboozle.isFacebookCalled);
		// The dialog's listener is posted to the main looper, so isFacebookCalled clears only
		// after idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(Bomboozle.isFacebookCalled);

		goOffline();
		// Offline, Request answers "no network connected", and the activity shows its failure
		// alert.
		Bomboozle.FB_SendScore();
		idle();
		assertEquals("Score could not be posted! Please try again.", alertMessage());
	}

	@Test
	public void shareWithOpenSessionPostsAtOnce() {
		logIn(Activity.RESULT_OK);
		// The second screen grants publish_actions. With the executor from startGame the post runs
		// at once, and its callback runs on idle.
		answerFacebook(Activity.RESULT_OK);
		Bomboozle.fb_CheckSession("Scored 77");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(logged("Graph", "Scored 77"));
	}

	@Test
	public void pendingLoginOnlyAlertsAndAFailedOnePostsNothing() {
		Bomboozle.fb_CheckSession("Scored 5");
		// A second login while the first screen is still pending only alerts.
		Bomboozle.fb_Login();
		assertTrue(alertMessage().startsWith("Login in progress"));
		answerFacebook(Activity.RESULT_CANCELED);
		// A cancelled login leaves the session CLOSED_LOGIN_FAILED, and no further screen is
		// started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(Session.getActiveSession().isOpened());
		assertFalse(logged("Graph", "Scored 5"));
		// A fresh login after the failed one must start a new screen, which answerFacebook
		// asserts; cancelling it leaves no request pending.
		logIn(Activity.RESULT_CANCELED);
	}

	@Test
	public void versionIsTheManifests() {
		assertEquals(1, Bomboozle.getVersion());
	}

	@Test
	public void timeIsTheClocks() {
		long before = System.currentTimeMillis();
		long time = Bomboozle.getTime();
		// The bounds are read on both sides of the call, so any clock value between them passes.
		assertTrue(before <= time && time <= System.currentTimeMillis());
	}

	@Test
	public void rateOpensTheStoreOrToastsWithoutOne() {
		Bomboozle.goToRate("");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.ralberex.crackercrush", market.getDataString());

		// With checking on, starting an activity that nothing resolves throws, so the toast path
		// runs.
		shadowOf(activity.getApplication()).checkActivities(true);
		Bomboozle.goToRate("");
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}

	/** Starts a login and gives the login screen's result back to the activity. */
	private void logIn(int resultCode) {
		Bomboozle.fb_Login();
		answerFacebook(resultCode);
	}

	/** Gives the result of the last Facebook login screen back to the activity. */
	private void answerFacebook(int resultCode) {
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(screen);
		// The request code proves that this screen is Session's login screen, not another
		// activity.
		assertEquals(Session.LOGIN_REQUEST_CODE, screen.requestCode);
		// Session.onActivityResult ignores the data intent, so an empty one is enough.
		shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent());
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void goOffline() {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		ShadowConnectivityManager connectivity =
				shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Request reads getActiveNetworkInfo, so setting only the per-type info would leave the
		// active network connected.
		connectivity.setActiveNetworkInfo(mobile);
	}

	private static String alertMessage() {
		// Reads the most recent dialog; this fails when no alert has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * A substring match over every entry under the tag; a tag with no entries gives false.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
