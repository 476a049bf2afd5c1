/*
 * Writes the settings screen's widget registry to storage on a worker thread, but only while the
 * screen is marked dirty. Holding the registry's monitor, it saves each named widget through the
 * screen, writes a widget settings cache under a FAST_SERVICES folder on external storage, and
 * serializes the whole registry to FAST_SERVICES.bin under the registry's storage path. The backup
 * manager is notified whether or not that write worked. Only after a successful registry write is
 * every widget force-refreshed and the dirty flag cleared. Failures in the named saves or the
 * cache write are logged and do not stop the rest.
 */
package evdedor.android.fasttoggles.settings;

import android.app.backup.BackupManager;
import android.os.AsyncTask;
import android.os.Environment;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.utils.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

final class SaveWidgetsTask extends AsyncTask<Void, Void, Void>
{
   private AppSettings screen = null;

   SaveWidgetsTask(AppSettings screen)
   {
      super();
      this.screen = screen;
   }

   private Void saveWidgets()
   {
      // With no registry, no widgets map, or no pending change, this returns at once and dirty
      // keeps its value.
      if (screen.registry == null || screen.registry.widgets == null || !screen.dirty)
         return null;

      /* Save the named widgets, the widget settings cache on external
       * storage and the registry itself.
       */
      try
      {
         // Code that synchronizes on the registry waits until the save, the refresh and the flag
         // reset are all done.
         synchronized (screen.registry)
         {
            // The streams are declared outside their try blocks so the matching finally blocks can
            // close them.
            ObjectOutputStream oosMapIcons = null;
            FileOutputStream fosMapIcons = null;

            FileOutputStream fos = null;
            ObjectOutputStream oos = null;

            try
            {
               /* Save each named widget */
               try
               {
                  // One failing save ends this loop early, but the cache and registry writes below
                  // still run.
                  Iterator<?> it = screen.registry.widgets.entrySet().iterator();
                  Widget primary = null;
                  
                  Map.Entry<?, ?> pairs = null;
                  while (it.hasNext())
                  {
                     pairs = (Map.Entry<?, ?>)it.next();
                     primary = (Widget)pairs.getValue();   
                     if (primary != null)
                     {
                        // Widgets with an empty name are not saved by name. A null name is not
                        // equal to "", so it still reaches saveWidget.
                        if (!"".equals(primary.name))
                           screen.saveWidget(primary.name, primary.widget_id);
                     }
                  }
               }
               catch (Exception ex)
               {
                  /* Resiliency */
                  ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + ex.getMessage() + "]", ex);
               }

               // *** STORE WIDGET SETTINGS CACHE ***
               try
               {
                  // The result of mkdir is not checked. A folder that could not be made shows up
                  // as the FileOutputStream error caught below.
                  File dirMapIcons = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.fileSeparator+"FAST_SERVICES");
                  if (!dirMapIcons.exists())
                  {
                     dirMapIcons.mkdir(); 
                  }

                  File pathMapIcons = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.fileSeparator+"FAST_SERVICES"+AppConstants.fileSeparator+"FAST_SERVICES.tmp");
                  if (pathMapIcons.exists())
                     pathMapIcons.delete(); 
                  
                  fosMapIcons = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.fileSeparator+"FAST_SERVICES"+AppConstants.fileSeparator+"FAST_SERVICES.tmp");
                  oosMapIcons = new ObjectOutputStream(fosMapIcons);

                  // The cache holds only the single object returned by
                  // getInstanceWidgetSettingsDop, written as one serialized object.
                  oosMapIcons.writeObject(screen.registry.getInstanceWidgetSettingsDop());
               }
               catch (Exception ioex)
               {
                  /* Resiliency: a failed cache write is only logged */
                  ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + ioex.getMessage() + "]", ioex);
               }
               finally
               {                 
                  try  
                  {  
                     // The object stream is closed before the file stream beneath it, and errors
                     // from closing are dropped.
                     if (oosMapIcons != null)
                        oosMapIcons.close();

                     if (fosMapIcons != null)
                        fosMapIcons.close();
                  }  
                  catch (Exception ioex) {}
               }
               
               /* Save the registry */
               fos = new FileOutputStream(ServiceRegistry.getStoragePath()+AppConstants.fileSeparator+"FAST_SERVICES.bin");
               oos = new ObjectOutputStream(fos);

               // This serializes the whole object graph the registry reaches, so any part that is
               // not Serializable makes it throw, and the method returns before the refresh.
               oos.writeObject(screen.registry);
            }
            catch (Exception ex)
            {
               /* Resiliency: on failure the widgets are not refreshed and stay dirty */
               ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + ex.getMessage() + "]", ex);
               // The finally block below runs before this return, so the backup notice and the
               // stream closing happen on failure too.
               return null;
            }
            finally
            {
               /* Notify the backup manager */            
               try
               {
                  // dataChanged is called after every registry write attempt, whether or not the
                  // write succeeded.
                  new BackupManager(ServiceRegistry.getContext()).dataChanged();
               }
               catch (Exception sex)
               {
                  /* Resiliency */
                  ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + sex.getMessage() + "]", sex);
               }
               
               try
               {
                  if (oos != null)
                     oos.close();

                  if (fos != null)
                     fos.close();
               }
               catch (Exception ex)
               {
                  /* Fail silently */
               }
            }

            try
            {
               // This point is reached only after the registry file was written. Every widget is
               // refreshed with both flags true.
               if (screen.registry.widgets != null && screen.registry.widgets.size() > 0)
               {
                  Iterator<?> it = screen.registry.widgets.entrySet().iterator();

                  Map.Entry<?, ?> pairs = null;
                  while (it.hasNext())
                  {
                     pairs = (Map.Entry<?, ?>)it.next();
                     
                     screen.refresher.refreshWidget((Widget)pairs.getValue(), true, true);
                  }
               }
            }
            catch (Exception ex)
            {
               /* Resiliency */
               ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
            }
            finally
            {
               // dirty is cleared even if a refresh throws, so the next save happens only after a
               // new change marks the screen dirty again.
               screen.dirty = false;
            }
         } //SYNCHRONIZED-END
      }
      catch (Exception ex)
      {
         // Outer guard, so no exception leaves doInBackground.
         ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
      }

      return null;
   }


   @Override
   protected final Void doInBackground(Void... v)
   {
      return saveWidgets();
   }
}
