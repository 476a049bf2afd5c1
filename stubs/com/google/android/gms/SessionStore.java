package com.google.android.gms;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * STAND-IN for the analytics session store of the Play services client library: the current
 * session (app id, start time, count) kept in the app's shared preferences.
 */
public final class SessionStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("analytics_session", Context.MODE_PRIVATE);
	}

	/** The open session's app id, null when none is open. */
	public static String getAppId(Context context) {
		return prefs(context).getString("app_id", null);
	}

	/** Opens a session for the app id. */
	public static void open(Context context, String appId) {
		prefs(context).edit().putString("app_id", appId).commit();
	}

	/** Notes the session's start time (seconds). */
	public static void markStart(Context context) {
		prefs(context).edit().putLong("start", System.currentTimeMillis() / 1000).commit();
	}

	/** Counts the session. */
	public static void count(Context context) {
		prefs(context).edit().putInt("count", prefs(context).getInt("count", 0) + 1).commit();
	}

	/** The session's start time (seconds). */
	public static long getStartTime(Context context) {
		return prefs(context).getLong("start", 0);
	}

	/** Closes the session. */
	public static void close(Context context) {
		prefs(context).edit().remove("app_id").remove("start").commit();
	}

	/** The parameters as JSON text. */
	public static String toJson(Map params) {
		return new JSONObject(params).toString();
	}
}
