package com.brisarix.puebla.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps small values across restarts (shared and liked items, rank flags, tab flags) and tells
 * whether the device is online. init must run before any other call.
 */
public final class CManager {

	private static Context context;
	private static SharedPreferences preferences;

	public static void init(Context c) {
		context = c.getApplicationContext();
		preferences = context.getSharedPreferences("CManager", Context.MODE_PRIVATE);
	}

	/**
	 * Null for a key never set.
	 */
	public static String getCache(String key) {
		return preferences.getString(key, null);
	}

	public static void setCache(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * False for a key never set.
	 */
	public static boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public static void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
