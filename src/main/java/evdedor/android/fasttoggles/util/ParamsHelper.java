/*
 * Fills, clears and locks request parameter maps: setup copies the given values and can add a
 * seconds stamp as "ts", and clear skips any map that was passed to lock before.
 */
package evdedor.android.fasttoggles.util;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A request's parameter map: filled at setup, cleared unless locked.
 */
public final class ParamsHelper {

	/**
	 * Maps are compared by identity, so a different map with equal contents is still cleared.
	 */
	private static final Set<Map> locked = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Map, Boolean>()));

	private ParamsHelper() {
	}

	/** Puts the given parameters and, with stamp, the time in seconds as "ts". */
	public static void setup(Map params, Map given, boolean stamp) {
		if (given != null)
			params.putAll(given);
		if (stamp)
			params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** Empties the map, unless it is locked. */
	public static void clear(Map params) {
		if (!locked.contains(params))
			params.clear();
	}

	/** From now on the map is not cleared. */
	public static void lock(Map params) {
		locked.add(params);
	}
}
