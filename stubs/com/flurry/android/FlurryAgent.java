package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Flurry analytics service, which can't be had here: it logs sessions and events. */
public final class FlurryAgent {

	private static final String TAG = "Flurry";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
