/*
 * Plain data for one widget slot, whose icon action starts as NULL and changed as false.
 */
package evdedor.android.fasttoggles.settings;

final class WidgetEntry
{
   int id;
   int row;
   int zone;
   int width;
   int vertical;
   int anchorIndex;
   boolean hasService;
   IconAction iconAction = IconAction.NULL;
   boolean changed = false;

   WidgetEntry(WidgetRefresher refresher)
   {
   }
}
