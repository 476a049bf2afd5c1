/*
 * Background service that makes sure the service registry is loaded, then asks the settings
 * handler to redraw every placed widget. On a start before the registry is loaded, it initialises
 * the registry unless it is locked. It then registers itself as a result callback, so each
 * positive result redraws the widgets. A start after loading redraws them at once.
 */
package evdedor.android.fasttoggles.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ResultCallback;
import evdedor.android.fasttoggles.settings.ServiceState;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.settings.MessageType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.List;
import java.util.logging.Level;

public class WidgetService extends Service implements ResultCallback {
	@Override
	public final void onResult(int result) {
		// A result of zero or less sends no refresh.
		if (result > 0) {
			List<Widget> widgets = ServiceRegistry.getSettings().getWidgets();
			for (int i = 0; i < widgets.size(); i++) {
				// Entries whose widget id is -1 have no placed widget and are skipped.
				if (widgets.get(i).widget_id != -1) {
					Message message = new Message();
					ServiceState state = new ServiceState();
					state.kind = MessageType.REFRESH;
					// serviceId -1 and a NULL status make this a refresh of the whole widget.
					state.widgetId = widgets.get(i).widget_id;
					state.serviceId = -1;
					state.status = ToggleState.NULL;
					message.obj = state;

					ServiceRegistry.getSettings().getHandler().sendMessage(message);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Unregistering comes first, so no further results reach the destroyed service.
		ServiceRegistry.removeListener(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!ServiceRegistry.isInitialized())
			try {
				if (!ServiceRegistry.isLocked())
					ServiceRegistry.init(getApplicationContext(), true);

				// The callback is added even when a locked registry skipped init.
				ServiceRegistry.addListener(WidgetService.this);
			}
			catch (Exception ex) {
				ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
			}
		else
			// Loaded already: the widgets, a new one among them, are drawn now.
			onResult(1);

		// START_STICKY asks the system to restart the service after it is killed.
		return Service.START_STICKY;
	}
}
