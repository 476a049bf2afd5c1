/*
 * Widget provider that routes broadcasts by action. A settings tap opens the main activity for
 * that widget, and a service tap runs the matching toggle service. Widget deletion drops the
 * widget from settings, and two actions switch notifications off. Any other action gets the
 * default provider handling. On any failure, and on every update, WidgetService is started so the
 * registry loads and the widgets are redrawn.
 */
package evdedor.android.fasttoggles.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import evdedor.android.fasttoggles.ActivityMain;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

import java.util.logging.Level;

public class WidgetSwitch extends AppWidgetProvider {
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Only delegates; settings cleanup happens in the deleted branch of onReceive.
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int appWidgetId = -1;
		try {
			Uri uriData = intent.getData();
			// The data URI must be a bare decimal string: "17" gives 17. Anything else throws, and
			// the id stays -1.
			appWidgetId = (uriData != null) ? Integer.valueOf(uriData.toString()) : -1;
		}
		catch (Exception ex) {
		}

		try {
			if ("action_pending_settings".equals(action)) {
				// Vibrates only for a real id, and only when vibrate_on_click is set, which
				// defaults to true.
				if (ServiceRegistry.getSettings().getWidgetBoolean(appWidgetId, "vibrate_on_click", true) && appWidgetId != -1)
					ServiceRegistry.vibrate();

				Intent intentActivity = new Intent(context, ActivityMain.class);
				// NEW_TASK is required to start an activity from a receiver context.
				intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentActivity.putExtra("widget_id", appWidgetId);
				context.startActivity(intentActivity);
			}
			else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
				// An intent without extras throws here and lands in the outer catch.
				int deletedWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

				if (ServiceRegistry.isInitialized() && deletedWidgetId != -1)
					ServiceRegistry.getSettings().removeWidget(deletedWidgetId);

				// The superclass dispatch then calls onDeleted.
				super.onReceive(context, intent);
			}
			else if ("action_pending_service".equals(action)) {
				int widgetId = -1;
				try {
					// Bundle.getInt returns 0 when the key is missing, so a missing extra reads as
					// 0, not -1.
					widgetId = intent.getExtras().getInt("widget_id");
				}
				catch (Exception ex) {
					ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
				}

				// The number from the data URI picks the toggle service, while the widget_id extra
				// names the widget it acts for.
				if (appWidgetId >= 0 && widgetId != -1) {
					ToggleService service = ServiceRegistry.getService(appWidgetId);
					service.execAction(service.getServiceExecParam(), false, widgetId);
				}
			}
			else if ("action_pending_delete_notification_settings".equals(action))
				ServiceRegistry.getSettings().setBoolean("notification_settings_enabled", false);
			else if ("action_pending_delete_notification_widget".equals(action))
				ServiceRegistry.getSettings().setBoolean("notification_widget_enabled", false);
			else
				super.onReceive(context, intent);
		}
		catch (Exception ex) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
			// Starting WidgetService loads the registry if needed and redraws the widgets.
			context.startService(new Intent(context, WidgetService.class));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			super.onUpdate(context, appWidgetManager, appWidgetIds);
			// WidgetService loads the services if needed and draws every widget.
			context.startService(new Intent(context, WidgetService.class));
		}
		catch (Exception ex) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
		}
	}
}
