package com.inmobi.commons.internal;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the ad SDK's config reader: typed, range-checked reads from a config map. A null
 * map or a missing value gives the fallback (the minimum, false, null, an empty map or array); a
 * number out of range or of the wrong type throws IllegalArgumentException.
 */
public final class ConfigUtils {

	private ConfigUtils() {
	}

	private static Object value(Map map, String key) {
		return map == null ? null : map.get(key);
	}

	public static long getLong(Map map, String key, long min, long max) {
		Object v = value(map, key);
		if (v == null)
			return min;
		long n;
		if (v instanceof Number)
			n = ((Number) v).longValue();
		else {
			try {
				n = Long.parseLong(v.toString().trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(key + " is not a number: " + v);
			}
		}
		if (n < min || n > max)
			throw new IllegalArgumentException(key + " out of range [" + min + ", " + max + "]: " + n);
		return n;
	}

	public static int getInt(Map map, String key, int min, long max) {
		return (int) getLong(map, key, min, Math.min(max, Integer.MAX_VALUE));
	}

	public static boolean getBoolean(Map map, String key) {
		Object v = value(map, key);
		if (v == null)
			return false;
		if (v instanceof Boolean)
			return (Boolean) v;
		if ("true".equalsIgnoreCase(v.toString()) || "false".equalsIgnoreCase(v.toString()))
			return Boolean.parseBoolean(v.toString());
		throw new IllegalArgumentException(key + " is not a boolean: " + v);
	}

	public static String getString(Map map, String key) {
		Object v = value(map, key);
		return v == null ? null : v.toString();
	}

	public static Map getMap(Map map, String key) {
		Object v = value(map, key);
		if (v == null)
			return Collections.emptyMap();
		if (!(v instanceof Map))
			throw new IllegalArgumentException(key + " is not a map");
		return (Map) v;
	}

	public static String[] getStringArray(Map map, String key) {
		Object v = value(map, key);
		if (v == null)
			return new String[0];
		if (v instanceof List) {
			List list = (List) v;
			String[] out = new String[list.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = String.valueOf(list.get(i));
			return out;
		}
		if (v instanceof String[])
			return (String[]) v;
		throw new IllegalArgumentException(key + " is not a list");
	}
}
