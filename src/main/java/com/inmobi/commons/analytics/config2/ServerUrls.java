/*
 * Holds three service addresses that start with built-in defaults and can be replaced together by
 * load, with getters returning the current values.
 */
package com.inmobi.commons.analytics.config2;

import com.inmobi.commons.internal.ConfigUtils;

import java.util.Map;

public final class ServerUrls {
  private String houseUrl;
  private String rulesUrl;
  private String eventsUrl;

  /**
   * These defaults stay in effect only until load is called.
   */
  public ServerUrls() {
    this.houseUrl = "http://house.analytics.example/v2/ad.html";
    this.rulesUrl = "https://rules.analytics.example/v2/rules.json";
    this.eventsUrl = "https://events.analytics.example/storm/v1/event";
  }

  public String getEventsUrl() {
    return this.eventsUrl;
  }

  public String getHouseUrl() {
    return this.houseUrl;
  }

  public String getRulesUrl() {
    return this.rulesUrl;
  }

  /**
   * All three fields are assigned whatever getString returns, so a key missing from the map
   * replaces its default too.
   */
  public void load(Map settings) {
    this.houseUrl = ConfigUtils.getString(settings, "house");
    this.rulesUrl = ConfigUtils.getString(settings, "rules");
    this.eventsUrl = ConfigUtils.getString(settings, "events");
  }
}
