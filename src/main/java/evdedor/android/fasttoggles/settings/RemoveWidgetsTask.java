/*
 * Deletes a batch of widgets from the settings screen's registry on a worker thread. If any were
 * removed, the screen is rebuilt and saved on the UI thread. For each id found, the widget is
 * dropped from the map, from the widget manager and from its icon directory. The anchor then moves
 * to the lowest remaining key, and each listed service gets onRemovedFromWidget. The count of
 * removed ids decides whether onPostExecute does anything.
 */
package evdedor.android.fasttoggles.settings;

import android.os.AsyncTask;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.services.list.ServiceItem;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/*
 * Removes the given widget ids in the background and notifies the services.
 */
final class RemoveWidgetsTask extends AsyncTask<List, Void, Integer>
{
   private AppSettings screen = null;

   RemoveWidgetsTask(AppSettings screen)
   {
      super();
      this.screen = screen;
   }


   /**
    * Reads only widgets[0], the first list given to execute. Its elements are cast to Integer, so
    * an element of another type ends the loop through the outer catch.
    */
   private Integer removeWidgets(List... widgets)
   {
      int result = 0;

      // Returns 0 while the registry is uninitialized or locked, or when the screen has no
      // widgets, so onPostExecute then does nothing.
      if (!ServiceRegistry.isInitialized() || ServiceRegistry.isLocked())
         return result;

      if (screen.registry == null || screen.registry.widgets == null ||
          screen.registry.widgets.size() <= 0)
         return result;

      try
      {
         // Holding the map's monitor keeps the check, the removal and the firstKey read together
         // against other code that synchronizes on the same map.
         synchronized (screen.registry.widgets)
         {
            for (int i = 0; i < widgets[0].size(); i++)
            {
               Integer widgetId = (Integer)widgets[0].get(i);

               // Ids not in the map, including a repeat of an id already removed earlier in this
               // list, are skipped and not counted.
               if (screen.registry.widgets.containsKey(widgetId))
               {
                  /* Remove from list of widgets */
                  screen.registry.widgets.remove(widgetId);

                  /* Remove from widget store */
                  try
                  {
                     // A failure here is only logged, so the services are still told and the
                     // widget still counts as removed.
                     ServiceRegistry.getSettings().getWidgetManager().deleteWidget(widgetId);
                     ToggleIcons.deleteServiceDir(widgetId);
                  }
                  catch (Exception ex)
                  {
                     ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + ex.getMessage() + "]");
                  }

                  /* Recalculate anchor and notify services of widget removal */
                  if (!screen.registry.widgets.isEmpty())
                     screen.updateAnchor((Integer) screen.registry.widgets.firstKey());

                  // All services returned for -1, -1 are notified in turn. An id with no service
                  // behind it is skipped.
                  ArrayList<ServiceItem> serviceList = ServiceRegistry.listServices(-1, -1);
                  if (serviceList != null)
                     for (int j = 0; j < serviceList.size(); j++)
                     {
                        ToggleService service = ServiceRegistry.getService(serviceList.get(j).serviceId);
                        if (service != null)
                           service.onRemovedFromWidget(widgetId);
                     }

                  // Example: given ids [5, 9, 5] with only 5 present, the first 5 is removed, 9
                  // and the second 5 are skipped, and result ends at 1.
                  result += 1;
               }
            }
         }
      }
      catch (Exception ex)
      {
         // An exception stops the rest of the list, but the count reached so far is still
         // returned.
         ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
      }

      return result;
   }


   @Override
   protected final Integer doInBackground(List... widgets)
   {
      return removeWidgets(widgets);
   }


   @Override
   protected final void onPostExecute(Integer result)
   {
      // Runs on the UI thread. A result of 0 leaves the screen's flag and layout untouched.
      if (result > 0)
      {
         screen.dirty = true;
         screen.rebuildWidgets();
         screen.saveSettings();
      }
   }
}
