package com.inmobi.monetization.config;

import java.util.Map;

/**
 * STAND-IN for the ad SDK's config provider: the ad config in force, and the check that a config
 * map applies to an AdConfig.
 */
public final class ConfigProvider {

	private static AdConfig adConfig = new AdConfig();

	private ConfigProvider() {
	}

	public static AdConfig getAdConfig() {
		return adConfig;
	}

	/** Valid when the map applies to a fresh AdConfig; a valid map then becomes the config. */
	public static boolean check(Map map) {
		if (map == null)
			return false;
		try {
			AdConfig config = new AdConfig();
			config.applyConfig(map);
			adConfig = config;
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
