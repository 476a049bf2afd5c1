/*
 * Carries one widget refresh: two flags, the changed entries, and the new and previous config. All
 * fields are public, start false, empty or null, and are filled in by callers.
 */
package evdedor.android.fasttoggles.settings;

import java.util.HashMap;

public final class WidgetUpdate
{
   public boolean needsRedraw = false;
   public boolean recalcAll = false;
   /**
    * Keyed by service id. A capacity of 60 rounds up to 64, so the first resize comes after 48
    * entries.
    */
   public HashMap<Integer, WidgetEntry> changedEntries = new HashMap<Integer, WidgetEntry>(60);
   public WidgetConfig config = null;
   public WidgetConfig previousConfig = null;

   /**
    * The refresher argument is not stored.
    */
   public WidgetUpdate(WidgetRefresher refresher)
   {
   }
}
