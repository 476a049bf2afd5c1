/*
 * Runs the one-time root setup on a worker thread when root has not yet been enabled in settings.
 * If the device grants superuser access, it grants this package WRITE_SECURE_SETTINGS through the
 * root service and stores root_enabled as true. It then recalculates every registered service
 * whose status is still NULL, since those services may depend on root. Errors are logged, and the
 * task always returns null.
 */
package evdedor.android.fasttoggles.core;

import android.os.AsyncTask;

import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.logging.Level;

final class RootPermissionTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return grantRootPermission();
	}
	
	
	private static Void grantRootPermission() {
		try {
	    	// Enable root settings if possible
			if (!ServiceRegistry.getSettings().get("root_enabled", false)) {
            	// test root right 
                if (ServiceRegistry.getRootAccess().isSuperUser()) {
                    // GRANT_PERMISSION - grant write_secure_settings 
                	ServiceRegistry.getRootAccess().grantPermission(ServiceRegistry.getContext().getPackageName(), 
                    					"android.permission.WRITE_SECURE_SETTINGS");
                    // update settings to enable root permission                   
                	ServiceRegistry.getSettings().setBoolean("root_enabled", true);                    
                    // re-init services with NULL status, which may depend on root
            		synchronized (ServiceRegistry.services) {
	                	// Runs while holding the services array's monitor, the same lock used by
	                	// putService and removeService, so the entries cannot change during the
	                	// pass.
	                	for (int i = 0; i < ServiceRegistry.services.size(); i ++) {
	                		// get service
	                		ToggleService service = (ToggleService) ServiceRegistry.services.valueAt(i);

	                		// Null entries are skipped. Only services still in the NULL state get
	                		// a recalculated status; their current parameter is kept.
	                		if (service != null && service.getCurrentStatus() == ToggleState.NULL) {
	                			service.setCurrentStatus(service.recalcCurrentStatus(null), 
	                					service.getCurrentParam(), false, -1);
	                		}
	                	}
            		}
                }
            }
		} catch (Exception ex){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
		}
		
		
		return null;
	}
 

}
