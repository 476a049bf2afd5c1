package com.inmobi.commons.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the ad SDK's JSON reader: JSON text to a Map of plain values (maps, lists,
 * strings, numbers, booleans, null).
 */
final class JsonParser {

	Map parse(String text) throws JSONException {
		Object value = new JSONTokener(text).nextValue();
		if (!(value instanceof JSONObject))
			throw new JSONException("not a JSON object");
		return (Map) plain(value);
	}

	private static Object plain(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, plain(o.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++)
				list.add(plain(a.get(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
