/*
 * Keeps all settings in one WidgetSettings registry loaded once at construction. Typed getters
 * return the default when a value is missing or of another type, and changes reach disk by setting
 * dirty and queueing SaveWidgetsTask. Construction also adds the two built-in widgets, listens for
 * package changes and starts the daemon StatusUpdateThread. Drawing runs on the main looper:
 * WidgetHandler takes ServiceState messages, paint chooses the notification or the home screen,
 * drawWidget builds RemoteViews and iconUri picks icons from the widget's saved uris. App packages
 * map to service ids 200..500 through AppAddTask and AppRemoveTask.
 */
package evdedor.android.fasttoggles.settings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import evdedor.android.fasttoggles.ActivityMain;
import evdedor.android.fasttoggles.BootReceiver;
import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.widget.WidgetDisplay;
import evdedor.android.fasttoggles.utils.AppConstants;
import evdedor.android.fasttoggles.utils.DrawableCache;
import evdedor.android.fasttoggles.utils.ToggleState;
import evdedor.android.fasttoggles.widget.WidgetSwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * The application's settings: the widgets, saved widgets, colour schemes, per-service parameters
 * and app packages of one WidgetSettings, saved to FAST_SERVICES.bin in the store path. Values
 * without an id belong to the current widget, but for the app's own keys, kept in the global
 * params; per-widget reads name the widget; per-service values are keyed by service id. Writes take
 * the registry's monitor, which SaveWidgetsTask holds while it saves. Its handler draws the widgets
 * from ServiceState messages.
 */
public final class AppSettings
{
   /** Widget -2 is the notification widget, -1 the desktop template. */
   static final int NOTIFICATION_WIDGET_ID = -2;
   static final int DESKTOP_WIDGET_ID = -1;
   private static final String CHANNEL_ID = "fast_toggles";
   /**
    * Both tables are indexed by the stored alignment, which must stay in 0..2: 0 left or top, 1
    * centre, 2 right or bottom.
    */
   private static final int[] HORIZONTAL_GRAVITY = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
   private static final int[] VERTICAL_GRAVITY = { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };
   /** Keys of the app, not of a widget. */
   private static final List<String> APP_KEYS = Arrays.asList("root_enabled", "notification_settings_enabled",
         "notification_widget_enabled", "version_code", "rating_count", "rating_send");

   /**
    * Set once, in the constructor; its monitor guards writes, and callers here take it before the
    * inner locks on services_params or widgets.
    */
   WidgetSettings registry = null;
   /**
    * Set by every change; volatile, so a value written under the lock is seen by threads that read
    * it without the lock.
    */
   volatile boolean dirty = false;
   final WidgetRefresher refresher = new WidgetRefresher();
   private final DrawableCache toggleService = new DrawableCache();
   /**
    * One thread, so app additions and removals run one at a time in the order they were submitted.
    */
   private final ExecutorService executor = Executors.newSingleThreadExecutor();
   private final Handler handler;
   /**
    * The desktop template until updateAnchor selects another widget; unsynchronized, so every
    * thread shares one current widget.
    */
   private int currentWidgetId = DESKTOP_WIDGET_ID;

   public AppSettings()
   {
      // load never gives null: it falls back to a new WidgetSettings when neither file can be
      // read.
      registry = load();
      // The built-ins are added when missing, for example on first run, with order ids 1 and 2.
      if (!registry.widgets.containsKey(NOTIFICATION_WIDGET_ID))
         registry.widgets.put(NOTIFICATION_WIDGET_ID, new Widget(NOTIFICATION_WIDGET_ID, 1));
      if (!registry.widgets.containsKey(DESKTOP_WIDGET_ID))
         registry.widgets.put(DESKTOP_WIDGET_ID, new Widget(DESKTOP_WIDGET_ID, 2));
      // Assigned before the status thread starts, so getHandler already returns it to that thread.
      handler = new WidgetHandler(this);
      // apps installed or removed while the app runs
      IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
      packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
      packages.addDataScheme("package");
      // Package broadcasts carry a package: data URI, so the filter needs the package scheme to
      // match them.
      ServiceRegistry.getContext().registerReceiver(new BootReceiver(), packages);
      StatusUpdateThread statusThread = new StatusUpdateThread(this);
      // A daemon thread, so it does not keep the process's JVM from exiting.
      statusThread.setDaemon(true);
      statusThread.start();
   }

   /** FAST_SERVICES.bin of the store path, else a FAST_SERVICES.tmp that BackupAgent restored. */
   private static WidgetSettings load()
   {
      WidgetSettings loaded = new WidgetSettings();
      String path = ServiceRegistry.getStoragePath() + AppConstants.fileSeparator;
      // A full save always wins; the restored temp file is read only when the main file is missing
      // or unreadable.
      Object stored = readObject(new File(path + "FAST_SERVICES.bin"));
      if (stored instanceof WidgetSettings)
         return (WidgetSettings) stored;
      stored = readObject(new File(path + "FAST_SERVICES.tmp"));
      // The backup holds only saved widgets, service params, colours and packages, so widgets and
      // global params stay as a new WidgetSettings has them, apart from the built-ins the
      // constructor adds.
      if (stored instanceof WidgetSettingsDop)
      {
         WidgetSettingsDop restored = (WidgetSettingsDop) stored;
         loaded.saved_widgets = restored.saved_widgets;
         loaded.services_params = restored.services_params;
         loaded.global_colors = restored.global_colors;
         loaded.app_packages = restored.app_packages;
      }
      return loaded;
   }

   private static Object readObject(File file)
   {
      // A missing file gives null without logging; any read or class error is logged and also
      // gives null, so a corrupt file falls back to the next source.
      if (!file.exists())
         return null;
      FileInputStream fis = null;
      ObjectInputStream ois = null;
      try
      {
         fis = new FileInputStream(file);
         ois = new ObjectInputStream(fis);
         return ois.readObject();
      }
      catch (Exception ex)
      {
         ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + ex.getMessage() + "]", ex);
         return null;
      }
      finally
      {
         // Errors while closing are swallowed, since the object has already been read or the
         // failure logged.
         try
         {
            if (ois != null)
               ois.close();
            if (fis != null)
               fis.close();
         }
         catch (Exception ex) {}
      }
   }

   // ----- the current widget -----

   public int getWidgetId()
   {
      return currentWidgetId;
   }

   /** Makes widgetId the current widget. */
   public void updateAnchor(int widgetId)
   {
      currentWidgetId = widgetId;
   }

   private HashMap currentParams(String key)
   {
      // App keys always use the global params; other keys use the current widget's params, and the
      // global ones when no widget has the current id.
      Widget w = APP_KEYS.contains(key) ? null : getWidget(currentWidgetId);
      return w != null ? w.widget_params : registry.global_params;
   }

   /** The value when it has the default's type, else the default. */
   private static <T> T typed(Object value, T def)
   {
      // Example: a stored Integer 5 with default 0 gives 5, while a stored Boolean or a missing
      // value gives 0; the cast follows the isInstance check on the default's class.
      return def.getClass().isInstance(value) ? (T) value : def;
   }

   public int get(String key, int def)
   {
      return typed(currentParams(key).get(key), def);
   }

   public boolean get(String key, boolean def)
   {
      return typed(currentParams(key).get(key), def);
   }

   public void setInt(String key, int value)
   {
      setValue(key, value);
   }

   public void setBoolean(String key, boolean value)
   {
      setValue(key, value);
   }

   private void setValue(String key, Object value)
   {
      // Marks dirty without queueing a save, so setInt and setBoolean changes wait for the next
      // saveSettings.
      synchronized (registry)
      {
         currentParams(key).put(key, value);
         dirty = true;
      }
   }

   // ----- per widget -----

   private Object widgetValue(int widgetId, String key)
   {
      Widget w = getWidget(widgetId);
      // An unknown widget or a missing key both give null, so the getters below return the
      // default.
      return w != null ? w.widget_params.get(key) : null;
   }

   public int getWidgetInt(int widgetId, String key, int def)
   {
      return typed(widgetValue(widgetId, key), def);
   }

   public boolean getWidgetBoolean(int widgetId, String key, boolean def)
   {
      return typed(widgetValue(widgetId, key), def);
   }

   public void putBitmap(int widgetId, String key, Bitmap bitmap)
   {
      Widget w = getWidget(widgetId);
      if (w == null)
         return;
      // The tmp map is created on first use; drawWidget reads button_add_bitmap from it for empty
      // slots.
      if (w.widget_params_tmp == null)
         w.widget_params_tmp = new HashMap(10);
      w.widget_params_tmp.put(key, bitmap);
   }

   // ----- per service -----

   private HashMap serviceParams(int serviceId)
   {
      // Locks the map itself so that finding and creating a missing entry happen once; even
      // reading a service's value creates its empty entry.
      synchronized (registry.services_params)
      {
         HashMap params = (HashMap) registry.services_params.get(serviceId);
         if (params == null)
         {
            params = new HashMap(10);
            registry.services_params.put(serviceId, params);
         }
         return params;
      }
   }

   private void putValue(int serviceId, String key, Object value)
   {
      synchronized (registry)
      {
         // Nested lock order is registry, then services_params inside serviceParams; getWidgets
         // also takes registry before widgets, keeping one order throughout.
         serviceParams(serviceId).put(key, value);
      }
      // Every per-service write queues a save of its own, outside the lock.
      saveSettings();
   }

   public int getInt(int serviceId, String key, int def)
   {
      return typed(serviceParams(serviceId).get(key), def);
   }

   public boolean getBoolean(int serviceId, String key, boolean def)
   {
      return typed(serviceParams(serviceId).get(key), def);
   }

   public String getString(int serviceId, String key)
   {
      // These reads cast whatever is stored, so the key must hold the matching type; a missing key
      // gives null.
      return (String) serviceParams(serviceId).get(key);
   }

   public ArrayList getStringList(int serviceId, String key)
   {
      return (ArrayList) serviceParams(serviceId).get(key);
   }

   public TreeSet<Integer> getGroupSet(int serviceId, String key)
   {
      return (TreeSet<Integer>) serviceParams(serviceId).get(key);
   }

   public void putInt(int serviceId, String key, int value)
   {
      putValue(serviceId, key, value);
   }

   public void putBoolean(int serviceId, String key, boolean value)
   {
      putValue(serviceId, key, value);
   }

   public void putString(int serviceId, String key, String value)
   {
      putValue(serviceId, key, value);
   }

   public void putStringList(int serviceId, String key, ArrayList value)
   {
      putValue(serviceId, key, value);
   }

   public void putGroupSet(int serviceId, String key, TreeSet value)
   {
      putValue(serviceId, key, value);
   }

   // ----- widgets -----

   public Widget getWidget(int widgetId)
   {
      // Unknown ids give null, which the callers here check.
      return (Widget) registry.widgets.get(widgetId);
   }

   /** Every widget, home-screen widgets new to the settings added first. */
   public List<Widget> getWidgets()
   {
      synchronized (registry)
      {
         synchronized (registry.widgets)
         {
            try
            {
               Context ctx = ServiceRegistry.getContext();
               // Home-screen widgets that the settings don't know yet get a new Widget ordered one
               // past the highest order: with orders 1, 2 and 5, the new one gets 6.
               int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, WidgetSwitch.class));
               for (int id : ids)
               {
                  if (!registry.widgets.containsKey(id))
                  {
                     int order = 0;
                     for (Object w : registry.widgets.values())
                        order = Math.max(order, ((Widget) w).order_id);
                     registry.widgets.put(id, new Widget(id, order + 1));
                     dirty = true;
                  }
               }
            }
            catch (Exception ex)
            {
               // A failure while asking the launcher is logged, and the known widgets are still
               // returned.
               ServiceRegistry.getLogger().log(Level.WARNING, "Warning: [" + ex.getMessage() + "]", ex);
            }
            // A copy, so callers can iterate it while the map changes.
            return new ArrayList<Widget>(registry.widgets.values());
         }
      }
   }

   public int getWidgetCount()
   {
      return registry.widgets.size();
   }

   /**
    * The widgets the main screen's navigation lists: the built-in ones (notification, desktop;
    * their order is their id) and the saved ones.
    */
   public List<WidgetDisplay> getSavedWidgets()
   {
      ArrayList<WidgetDisplay> items = new ArrayList<WidgetDisplay>();
      Context ctx = ServiceRegistry.getContext();
      for (int id : new int[] { NOTIFICATION_WIDGET_ID, DESKTOP_WIDGET_ID })
      {
         Widget w = getWidget(id);
         if (w == null)
            continue;
         WidgetDisplay item = new WidgetDisplay();
         // The built-ins use their ids, -2 and -1, as order; saved widgets follow in the map's own
         // order.
         item.order = id;
         item.name = ctx.getString(id == NOTIFICATION_WIDGET_ID ? R.string.label_widget_notification : R.string.label_widget_desktop);
         item.createdAt = w.date_create;
         items.add(item);
      }
      for (Object saved : registry.saved_widgets.values())
      {
         WidgetDisplay item = new WidgetDisplay();
         item.name = ((Widget) saved).name;
         item.order = ((Widget) saved).order_id;
         item.createdAt = ((Widget) saved).date_create;
         items.add(item);
      }
      return items;
   }

   public Widget getSavedWidget(String name)
   {
      return (Widget) registry.saved_widgets.get(name);
   }

   public boolean addNewSavedWidget(String name, int widgetId)
   {
      boolean added;
      synchronized (registry)
      {
         // The save is queued even when the registry reports false.
         added = registry.addNewSavedWidget(name, widgetId);
      }
      saveSettings();
      return added;
   }

   public boolean deleteSavedWidget(String name)
   {
      boolean deleted;
      synchronized (registry)
      {
         deleted = registry.deleteSavedWidget(name);
      }
      saveSettings();
      return deleted;
   }

   public boolean copySavedWidget(Widget savedWidget, int widgetId)
   {
      boolean copied;
      synchronized (registry)
      {
         copied = registry.copySavedWidget(savedWidget, widgetId);
      }
      saveSettings();
      return copied;
   }

   /** Removes the widget at once through RemoveWidgetsTask, which then saves and redraws. */
   public void removeWidget(int widgetId)
   {
      ArrayList<Integer> ids = new ArrayList<Integer>(1);
      ids.add(widgetId);
      RemoveWidgetsTask task = new RemoveWidgetsTask(this);
      // Runs both steps of the task at once on the calling thread instead of executing it in the
      // background.
      task.onPostExecute(task.doInBackground(ids));
   }

   /** Redraws every widget. */
   void rebuildWidgets()
   {
      // getWidgets may first add home-screen widgets the settings didn't know yet, so they are
      // drawn too.
      for (Widget w : getWidgets())
         refresher.refreshWidget(w, true, true);
   }

   public WidgetRefresher getWidgetManager()
   {
      return refresher;
   }

   public DrawableCache getToggleService()
   {
      return toggleService;
   }

   public Handler getHandler()
   {
      return handler;
   }

   /** True when the services are loaded and no load holds their lock. */
   public boolean acquireLock(boolean wait, boolean save)
   {
      // Both parameters are unused; the answer depends only on the registry's state.
      return ServiceRegistry.isInitialized() && !ServiceRegistry.isLocked();
   }

   public void setSettingsFlags(int horizontalAlign, int verticalAlign)
   {
      // The keys are spelled horizontal_alig and vertical_alig, as drawWidget and resetSettings
      // read them.
      setInt("horizontal_alig", horizontalAlign);
      setInt("vertical_alig", verticalAlign);
   }

   /** Gives the current widget cols x rows slots, each holding serviceId. */
   public void setWidgetLayout(int cols, int rows, int serviceId)
   {
      Widget w = getWidget(currentWidgetId);
      if (w == null)
         return;
      // Example: cols 2, rows 1 and id 7 give {1: {1: 7, 2: 7}}, with 1-based rows and columns; id
      // -1 marks an empty slot, which drawWidget shows as the add button, a gap, or nothing.
      TreeMap services = new TreeMap();
      for (int r = 1; r <= rows; r++)
      {
         TreeMap row = new TreeMap();
         for (int c = 1; c <= cols; c++)
            row.put(c, serviceId);
         services.put(r, row);
      }
      // The registry lock is reentrant, so setInt's own lock inside is taken again without
      // blocking.
      synchronized (registry)
      {
         // setInt writes to the current widget, which is w here; the per-slot maps are emptied
         // because the slots were replaced.
         setInt("widget_cols", cols);
         setInt("widget_rows", rows);
         w.services = services;
         w.services_on_widget = new TreeMap();
         w.service_colors = new TreeMap();
      }
   }

   /** Stores the current widget's style; with save, the settings are written. */
   public boolean saveStyle(int colorBg, int colorOn, int colorOff, WidgetShape shape, int size, boolean fx, boolean save)
   {
      setInt("color_bg", colorBg);
      setInt("color_on", colorOn);
      setInt("color_off", colorOff);
      setInt("button_type", shape.getType());
      setInt("buttons_size", size);
      setBoolean("buttons_fx", fx);
      // Without save the values are only marked dirty.
      if (save)
         saveSettings();
      return true;
   }

   /** Drops the current widget's style so that the defaults apply. */
   public boolean resetSettings(boolean style, boolean layout)
   {
      synchronized (registry)
      {
         // Removing the keys makes each get fall back to its caller's default; app keys among them
         // would be removed from the global params.
         if (style)
            for (String key : new String[] { "color_bg", "color_on", "color_off", "button_type", "buttons_size", "buttons_fx",
                  "horizontal_alig", "vertical_alig", "show_add_button", "show_empty_space", "vibrate_on_click" })
               currentParams(key).remove(key);
         // A reset layout is a single empty slot.
         if (layout)
            setWidgetLayout(1, 1, -1);
         // Nothing is queued here; the changes stay dirty until some later saveSettings.
         dirty = true;
      }
      return true;
   }

   /** Gives every widget the current widget's parameters. */
   public boolean applyToAll()
   {
      Widget current = getWidget(currentWidgetId);
      if (current == null)
         return false;
      synchronized (registry)
      {
         // Every other widget, the built-ins included, gets a shallow copy of the current params:
         // the map is new but its values are shared.
         for (Widget w : getWidgets())
            if (w.widget_id != currentWidgetId)
               w.widget_params = new HashMap(current.widget_params);
      }
      saveSettings();
      return true;
   }

   // ----- colours -----

   public ArrayList<WidgetSettingsColors> getColorSchemes()
   {
      // The schemes are the map's keys, in the map's order; each Boolean value only marks
      // presence.
      return new ArrayList<WidgetSettingsColors>(registry.global_colors.keySet());
   }

   public void saveColors(int colorBg, int colorOn, int colorOff)
   {
      synchronized (registry)
      {
         registry.global_colors.put(new WidgetSettingsColors(colorBg, colorOn, colorOff), Boolean.TRUE);
      }
      saveSettings();
   }

   public void removeColors(WidgetSettingsColors colors)
   {
      synchronized (registry)
      {
         registry.global_colors.remove(colors);
      }
      saveSettings();
   }

   /** Resets the service's own colours on the widget to the widget's; false when it had none. */
   public boolean assignService(int widgetId, int serviceId)
   {
      Widget w = getWidget(widgetId);
      synchronized (registry)
      {
         // Both a missing widget and a service with no colours of its own give false without
         // saving; only an actual removal queues a save.
         if (w == null || w.service_colors.remove(serviceId) == null)
            return false;
      }
      saveSettings();
      return true;
   }

   /** Resets every service's own colours on the widget; false when there were none. */
   public boolean hasCustomColors(int widgetId)
   {
      Widget w = getWidget(widgetId);
      synchronized (registry)
      {
         // An empty map gives false without saving; otherwise every service loses its own colours
         // at once.
         if (w == null || w.service_colors.isEmpty())
            return false;
         w.service_colors.clear();
      }
      saveSettings();
      return true;
   }

   /** True when some service on the widget still has its own colours. */
   public boolean canResetAll(int widgetId)
   {
      Widget w = getWidget(widgetId);
      return w != null && !w.service_colors.isEmpty();
   }

   // ----- services -----

   public boolean isServiceChecked(int widgetId, int serviceId)
   {
      Widget w = getWidget(widgetId);
      if (w == null)
         return false;
      // Scans every row's values, so asking with -1 finds empty slots.
      for (Object row : w.services.values())
         if (((TreeMap) row).containsValue(serviceId))
            return true;
      return false;
   }

   public boolean isServiceEnabled(int serviceId)
   {
      ToggleService service = ServiceRegistry.getService(serviceId);
      return service != null && service.getCurrentStatus() == ToggleState.ENABLED;
   }

   public WidgetSettingsDop getInstanceWidgetSettingsDop()
   {
      return registry.getInstanceWidgetSettingsDop();
   }

   // ----- app packages -----

   /** The package's service id, a free id in 200..500 for a new package, or -1. */
   int findPackageSlot(String packageName)
   {
      int id = findPackageServiceId(packageName);
      if (id != -1)
         return id;
      // Example: with 200 and 201 taken, a new package gets 202; when all 301 slots are used the
      // result is -1.
      for (int slot = 200; slot <= 500; slot++)
      {
         if (!registry.app_packages.containsValue(slot))
         {
            // The slot is reserved at once, without a lock or a save.
            registry.app_packages.put(packageName, slot);
            return slot;
         }
      }
      return -1;
   }

   int findPackageServiceId(String packageName)
   {
      Object id = registry.app_packages.get(packageName);
      return id != null ? (Integer) id : -1;
   }

   public void addApplication(ApplicationInfo appInfo)
   {
      // Both tasks go to the single executor, so an add followed by a remove of the same package
      // apply in that order.
      executor.execute(new AppAddTask(this, appInfo));
   }

   public void removeApplication(String packageName)
   {
      executor.execute(new AppRemoveTask(this, packageName));
   }

   /**
    * Builds the stored packages' launcher services with the "app" constructor, then adds each other
    * installed app with a launcher activity that has none yet.
    */
   public void setConstructor(Constructor constructor)
   {
      if (constructor == null)
         return;
      PackageManager pm = ServiceRegistry.getPackageManager();
      // Iterates a copy of the keys because failing packages are removed from the map inside the
      // loop.
      for (Object pkg : new ArrayList(registry.app_packages.keySet()))
      {
         try
         {
            // Runs on the calling thread; getApplicationInfo throws for a package that is no
            // longer installed, and that drops its entry.
            new AppAddTask(this, pm.getApplicationInfo((String) pkg, 0)).run();
         }
         catch (Exception ex)
         {
            synchronized (registry)
            {
               registry.app_packages.remove(pkg);
            }
         }
      }
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
      for (ResolveInfo app : pm.queryIntentActivities(launcher, 0))
      {
         String pkg = app.activityInfo.packageName;
         // Skips packages that already have a service id, and the app itself.
         if (findPackageServiceId(pkg) == -1 && !pkg.equals(ServiceRegistry.getContext().getPackageName()))
            new AppAddTask(this, app.activityInfo.applicationInfo).run();
      }
   }

   // ----- saving -----

   /** Stores a copy of the widget under the name. */
   boolean saveWidget(String name, int widgetId)
   {
      // No lock and no save here; the caller decides both.
      return registry.saveWidget(name, widgetId);
   }

   /** Marks the settings changed and writes them in the background. */
   public void saveSettings()
   {
      // Locked so that dirty is set only while no save holds the registry.
      synchronized (registry)
      {
         dirty = true;
      }
      ServiceRegistry.executeTask(new SaveWidgetsTask(this));
   }

   // ----- notification -----

   public void updateNotification()
   {
      Context ctx = ServiceRegistry.getContext();
      NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      // Channels exist from API 26; creating one again with the same id does not make a second
      // channel.
      if (Build.VERSION.SDK_INT >= 26)
         nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
      // An app key, so it is read from the global params whatever the current widget is.
      if (get("notification_settings_enabled", true))
      {
         Intent open = new Intent(ctx, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // Fixed ids 1 and 2 make each call replace the earlier notification; the delete intent
         // tells WidgetSwitch when the user dismisses it.
         nm.notify(1, new Notification.Builder(ctx, CHANNEL_ID)
               .setSmallIcon(R.drawable.ic_launcher)
               .setContentTitle(ctx.getString(R.string.app_name))
               .setContentIntent(PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_IMMUTABLE))
               .setDeleteIntent(broadcast(ctx, "action_pending_delete_notification_settings"))
               .build());
      }
      else
         nm.cancel(1);
      Widget w = getWidget(NOTIFICATION_WIDGET_ID);
      // Off, or with no notification widget, the widget notification is cancelled.
      if (get("notification_widget_enabled", true) && w != null)
      {
         nm.notify(2, new Notification.Builder(ctx, CHANNEL_ID)
               .setSmallIcon(R.drawable.ic_launcher)
               .setCustomContentView(drawWidget(ctx, w))
               .setDeleteIntent(broadcast(ctx, "action_pending_delete_notification_widget"))
               .build());
      }
      else
         nm.cancel(2);
   }

   private static PendingIntent broadcast(Context ctx, String action)
   {
      // Both intents use request code 0, but their actions differ, so they remain separate
      // PendingIntents.
      return PendingIntent.getBroadcast(ctx, 0, new Intent(action, null, ctx, WidgetSwitch.class), PendingIntent.FLAG_IMMUTABLE);
   }

   // ----- drawing -----

   /**
    * The widget's RemoteViews: a row of buttons per layout row, each showing its service's icon,
    * the rows placed by the widget's alignment (0 left or top, 1 centre, 2 right or bottom).
    */
   RemoteViews drawWidget(Context ctx, Widget widget)
   {
      RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.layout_widget);
      views.removeAllViews(R.id.id_widget_rows);
      // The stored alignments index the gravity tables: the defaults 1 and 1 give
      // CENTER_HORIZONTAL | CENTER_VERTICAL.
      views.setInt(R.id.id_widget_rows, "setGravity",
            HORIZONTAL_GRAVITY[getWidgetInt(widget.widget_id, "horizontal_alig", 1)] | VERTICAL_GRAVITY[getWidgetInt(widget.widget_id, "vertical_alig", 1)]);
      boolean showAdd = getWidgetBoolean(widget.widget_id, "show_add_button", true);
      boolean showEmpty = getWidgetBoolean(widget.widget_id, "show_empty_space", true);
      Bitmap addBitmap = widget.widget_params_tmp == null ? null : (Bitmap) widget.widget_params_tmp.get("button_add_bitmap");
      // Rows and slots come in TreeMap key order, so row 1 is drawn first and column 1 leftmost.
      for (Object rowObject : widget.services.values())
      {
         RemoteViews row = new RemoteViews(ctx.getPackageName(), R.layout.layout_widget_row);
         for (Object idObject : ((TreeMap) rowObject).values())
         {
            int serviceId = (Integer) idObject;
            RemoteViews button = new RemoteViews(ctx.getPackageName(), R.layout.layout_widget_button);
            // -1 marks an empty slot; an id with no registered service is drawn the same way.
            ToggleService service = serviceId == -1 ? null : ServiceRegistry.getService(serviceId);
            if (service == null)
            {
               // Empty slot: with show_add_button and its bitmap, the add button opens the
               // widget's settings; otherwise, with show_empty_space off, the slot is dropped and
               // the row shrinks, and with it on an invisible button keeps the space.
               if (showAdd && addBitmap != null)
               {
                  button.setImageViewBitmap(R.id.id_widget_button, addBitmap);
                  button.setOnClickPendingIntent(R.id.id_widget_button, widget.action_settings);
               }
               else if (!showEmpty)
                  continue;
               else
                  button.setViewVisibility(R.id.id_widget_button, View.INVISIBLE);
            }
            else
            {
               Uri uri = iconUri(widget, service);
               // With no icon uri the button keeps the layout's own image.
               if (uri != null)
                  button.setImageViewUri(R.id.id_widget_button, uri);
               button.setOnClickPendingIntent(R.id.id_widget_button, service.getActionPendingIntent(widget.widget_id));
            }
            row.addView(R.id.id_widget_row, button);
         }
         views.addView(R.id.id_widget_rows, row);
      }
      return views;
   }

   /**
    * The saved icon of the service's state, of its current parameter when it has one; a state
    * without an icon (NULL, NOT_FREE, NOT_AVAIBLE) shows the DISABLED one, a VIEW_ONLY service its
    * only one.
    */
   private static Uri iconUri(Widget widget, ToggleService service)
   {
      // Widgets without saved icons give null here; paint refreshes such home-screen widgets
      // first.
      if (widget.uris == null)
         return null;
      ToggleState state = service.getCurrentStatus();
      HashMap icons = null;
      // Per-parameter icons, such as a time part's digits, win over the service's general icons
      // when the current parameter has an entry.
      if (widget.params_uris != null && service.getCurrentParam() != null)
      {
         SparseArray params = (SparseArray) widget.params_uris.get(service.getServiceId());
         if (params != null)
            icons = (HashMap) params.get(service.getCurrentParam());
      }
      if (icons == null)
         icons = (HashMap) widget.uris.get(service.getServiceId());
      if (icons == null)
         return null;
      // Fallback order: the state's icon, then DISABLED, then ENABLED; a NOT_FREE service whose
      // icons are saved only for ENABLED and DISABLED shows DISABLED.
      Uri uri = (Uri) icons.get(state);
      if (uri == null)
         uri = (Uri) icons.get(ToggleState.DISABLED);
      return uri != null ? uri : (Uri) icons.get(ToggleState.ENABLED);
   }

   /** Draws the widget on the home screen, or in the notification for widget -2. */
   void paint(Widget widget)
   {
      Context ctx = ServiceRegistry.getContext();
      // The notification widget updates both notifications, the desktop template is never drawn,
      // and every other id is a home-screen widget.
      if (widget.widget_id == NOTIFICATION_WIDGET_ID)
         updateNotification();
      else if (widget.widget_id != DESKTOP_WIDGET_ID)
      {
         // Widgets without saved icons are refreshed first so that drawWidget finds their uris.
         if (widget.uris == null || widget.uris.size() == 0)
            refresher.refreshWidget(widget, true, false);
         AppWidgetManager.getInstance(ctx).updateAppWidget(widget.widget_id, drawWidget(ctx, widget));
      }
   }

   /** Takes the ServiceState messages: REFRESH draws a widget, SERVICE every widget showing it. */
   private static final class WidgetHandler extends Handler
   {
      private final AppSettings settings;

      WidgetHandler(AppSettings settings)
      {
         // Bound to the main looper, so drawing runs on the UI thread whichever thread sends the
         // message.
         super(Looper.getMainLooper());
         this.settings = settings;
      }

      @Override
      public void handleMessage(Message msg)
      {
         // Messages carrying any other object are ignored.
         if (!(msg.obj instanceof ServiceState))
            return;
         ServiceState state = (ServiceState) msg.obj;
         try
         {
            if (state.kind == MessageType.REFRESH)
            {
               Widget w = settings.getWidget(state.widgetId);
               if (w != null)
                  settings.paint(w);
            }
            else if (state.kind == MessageType.SERVICE)
            {
               // Iterates a copy, so a change to the widget map during painting does not break the
               // loop.
               for (Object w : new ArrayList(settings.registry.widgets.values()))
                  if (settings.isServiceChecked(((Widget) w).widget_id, state.serviceId))
                     settings.paint((Widget) w);
            }
         }
         catch (Exception ex)
         {
            // Logged and caught, so a drawing error ends only this message and does not propagate
            // out of the main looper's dispatch.
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
         }
      }
   }
}
