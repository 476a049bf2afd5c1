package com.inmobi.commons.analytics.config;

import java.util.Map;

/**
 * STAND-IN for the ad SDK's analytics config check: a config is valid when the upload settings
 * load from it.
 */
final class AnalyticsConfig {

	static boolean isValid(Map map) {
		if (map == null)
			return false;
		try {
			new UploadConfig().loadConfig(map);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
