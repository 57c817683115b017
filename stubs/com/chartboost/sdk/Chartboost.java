package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad service, which can't be had here: one shared instance that logs
 * its calls and shows an interstitial until a back press closes it.
 */
public class Chartboost {

	private static final String TAG = "Chartboost";
	private static final Chartboost shared = new Chartboost();

	private boolean interstitialShowing;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.i(TAG, "configured for " + appId);
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "started");
	}

	public void startSession() {
		Log.i(TAG, "session started");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "stopped");
	}

	public void onDestroy(Activity activity) {
		Log.i(TAG, "destroyed");
	}

	public void showInterstitial() {
		interstitialShowing = true;
		Log.i(TAG, "interstitial shown");
	}

	/** Closes a showing interstitial and answers true; answers false when none shows. */
	public boolean onBackPressed() {
		if (!interstitialShowing) {
			return false;
		}
		interstitialShowing = false;
		Log.i(TAG, "interstitial closed");
		return true;
	}
}
