package com.inmobi.monetization.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ConfigFiltersTest {

	@Test
	public void configFiltersCheckSectionsAndRanges() {
		Map imai = new HashMap();
		imai.put("mdb", 25);
		Map config = new HashMap();
		config.put("imai", imai);
		config.put("metric", new HashMap());
		assertFalse(new ValidityFilter().validate(config));
		config.put("ids", new HashMap());
		assertTrue(new ValidityFilter().validate(config));
		assertTrue(new ConfigCheckFilter().validate(config));
		assertEquals(25, ConfigProvider.getAdConfig().getImaiConfig().getMaxDbSize());
		config.put("mrr", 0);
		assertFalse(new ConfigCheckFilter().validate(config));
		assertEquals(25, ConfigProvider.getAdConfig().getImaiConfig().getMaxDbSize());
	}
}
