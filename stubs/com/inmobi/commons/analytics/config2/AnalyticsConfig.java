package com.inmobi.commons.analytics.config2;

import java.util.Map;

/**
 * STAND-IN for the ad SDK's analytics settings check: settings are valid when the feature flags
 * and the server URLs load from them and every URL is there.
 */
final class AnalyticsConfig {

	static boolean isValid(Map map) {
		if (map == null)
			return false;
		try {
			new FeatureFlags().load(map);
			ServerUrls urls = new ServerUrls();
			urls.load(map);
			return urls.getEventsUrl() != null && urls.getHouseUrl() != null && urls.getRulesUrl() != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
