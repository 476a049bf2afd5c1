/*
 * Removes an application's toggle service. Under the same registry lock used by AppAddTask it
 * looks up the package's service id and removes that service from ServiceRegistry. If the package
 * is still listed in app_packages, it also drops the entry, saves the settings and marks them
 * dirty. Failures are logged.
 */
package evdedor.android.fasttoggles.settings;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.util.logging.Level;

final class AppRemoveTask implements Runnable
{
    private AppSettings settings = null;
    private String      package_name = null;
    
    AppRemoveTask(AppSettings settings, String package_name)
    {
        this.settings = settings;
        this.package_name = package_name;
    }

    @Override
    public final void run()
    {
        if(this.settings.registry != null)
        {
            try
            {
                synchronized(this.settings.registry)
                {
                    int service_id = this.settings.findPackageServiceId(this.package_name);
                    if(service_id != -1)
                    {
                        ServiceRegistry.removeService(service_id);
                        // The service is removed even when the package is no longer in
                        // app_packages; saving and dirty happen only when that map actually
                        // changes.
                        if(this.settings.registry.app_packages.containsKey(this.package_name))
                        {
                            this.settings.registry.app_packages.remove(this.package_name);
                            this.settings.saveSettings();
                            this.settings.dirty = true;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
            }
        }
    }

}
