/*
 * Handles broadcasts: package-added and package-removed events update the settings' application
 * list, and every other action starts WidgetService. Package events are used only when the Uri
 * data is present and ServiceRegistry is initialized and not locked, so they are otherwise
 * dropped. Any exception is logged.
 */
package evdedor.android.fasttoggles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.widget.WidgetService;

import java.util.logging.Level;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
					|| intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				final Uri data = intent.getData();
				if (data != null) {
					if(ServiceRegistry.isInitialized() == true){
						if(ServiceRegistry.isLocked() == false){
							final PackageManager pm = ServiceRegistry.getContext()
									.getPackageManager();
							// The data Uri has the form "package:<name>", so removing the prefix
							// gives the bare name, e.g. "package:com.example.app" becomes
							// "com.example.app".
							final String def = data.toString()
									.replaceAll("package:", "").trim();
							if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
								ServiceRegistry.getSettings().removeApplication(def);
							} else {
								// getApplicationInfo throws NameNotFoundException for an unknown
								// package; the outer catch logs it and the list is left unchanged.
								final ApplicationInfo applicationInfo = pm
										.getApplicationInfo(def,PackageManager.GET_META_DATA);
								ServiceRegistry.getSettings().addApplication(
										applicationInfo);
							}
						}
					}
				}
			} else {
				// Any action other than the two package events starts the widget service.
				Intent serviceIntent = new Intent(context, WidgetService.class);
				context.startService(serviceIntent);
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,
					"Error: [" + e.getMessage() + "]", e);
		}
	}
}
