/*
 * Holds one widget's layout: grid size, margins, spacing, start and end coordinates, three flags,
 * and nested lists of WidgetEntry items.
 */
package evdedor.android.fasttoggles.settings;

import java.util.ArrayList;

final class WidgetConfig
{
   int id;
   int rows;
   int columns;
   int marginX;
   int marginY;
   int spacing;
   int startX;
   int startY;
   int endX;
   int endY;
   
   boolean locked;
   boolean visible;
   boolean enabled;
   
   ArrayList<ArrayList<WidgetEntry>> services;

   WidgetConfig(WidgetRefresher refresher)
   {
   }
}
