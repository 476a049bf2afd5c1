package com.inmobi.monetization.config;

import java.util.Map;

/**
 * STAND-IN for the ad SDK's response check: a config response is valid when it carries its
 * sections (imai, metric, ids) as maps.
 */
final class ConfigValidator {

	private ConfigValidator() {
	}

	static boolean validate(Map map) {
		if (map == null)
			return false;
		for (String section : new String[] { "imai", "metric", "ids" })
			if (!(map.get(section) instanceof Map))
				return false;
		return true;
	}
}
