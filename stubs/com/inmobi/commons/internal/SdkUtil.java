package com.inmobi.commons.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for the ad SDK's utilities: map copies, request parameters, ranged reads, the user
 * agent, network state and the SDK's context, which is the application's.
 */
public final class SdkUtil {

	private SdkUtil() {
	}

	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public static Map copyMap(Map map) {
		return map == null ? new HashMap() : new HashMap(map);
	}

	/** key=value pairs, URL-encoded, in key order, joined by the separator. */
	public static String joinParams(Map params, String separator) {
		StringBuilder out = new StringBuilder();
		if (params == null)
			return "";
		for (Object o : new TreeMap(params).entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (out.length() > 0)
				out.append(separator);
			out.append(encode(String.valueOf(e.getKey()))).append('=').append(encode(String.valueOf(e.getValue())));
		}
		return out.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getIntInRange(Map map, String key, int min, long max) {
		return ConfigUtils.getInt(map, key, min, max);
	}

	public static String getString(Map map, String key) {
		return ConfigUtils.getString(map, key);
	}

	public static String getUserAgent() {
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static boolean isNetworkAvailable(Context c) {
		if (c == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
