package evdedor.android.fasttoggles.settings;

import java.util.HashMap;

public final class WidgetRegistry
{
   public boolean dirty = false;
   public boolean saving = false;
   /**
    * Keyed by widget id. A capacity of 60 rounds up to 64, so the first resize comes after 48
    * entries.
    */
   public HashMap<Integer, Widget> widgets = new HashMap<Integer, Widget>(60);
   public WidgetConfig primary = null;
   public WidgetConfig secondary = null;

   /**
    * The refresher argument is not stored.
    */
   public WidgetRegistry(WidgetRefresher refresher)
   {
   }
} //EOF
