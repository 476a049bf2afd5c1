/*
 * Adapts AnalyticsConfig.isValid to the MapValidator interface for checking settings maps.
 */
package com.inmobi.commons.analytics.config2;

import com.inmobi.commons.network.MapValidator;

import java.util.Map;

final class SettingsFilter
  implements MapValidator
{
  @Override
  public final boolean validate(Map settings)
  {
    return AnalyticsConfig.isValid(settings);
  }
}
