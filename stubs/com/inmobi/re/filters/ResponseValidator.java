package com.inmobi.re.filters;

import java.util.Map;

/**
 * STAND-IN for the ad SDK's rich-ad response check: valid when the response has data and no
 * error.
 */
final class ResponseValidator {

	private ResponseValidator() {
	}

	static boolean isValid(Map map) {
		return map != null && map.get("data") != null && map.get("error") == null;
	}
}
