// Stand-in for the Flurry analytics agent: sessions and events go to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getSimpleName() + " key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event: " + event);
	}

	/**
	 * No timer is kept, unlike Flurry; the end is only logged.
	 */
	public static void endTimedEvent(String event) {
		Log.i(TAG, "timed event end: " + event);
	}
}
