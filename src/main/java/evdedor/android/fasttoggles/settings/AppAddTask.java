/*
 * Registers an installed application as a toggle service. Under a lock on the settings registry it
 * checks that the package has a launch intent and asks AppSettings for a free slot. It then builds
 * a ToggleService through ServiceRegistry's reflective constructor, stores it under that slot and
 * saves the settings. Any failure is logged, and dirty then stays as it was.
 */
package evdedor.android.fasttoggles.settings;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

import java.util.logging.Level;

final class AppAddTask implements Runnable
{
    private ApplicationInfo appInfo = null;
    private AppSettings     settings = null;
    
    AppAddTask(AppSettings settings, ApplicationInfo appInfo)
    {
        this.settings = settings;
        this.appInfo = appInfo;
    }

    @Override
    public final void run()
    {
        // With no registry loaded the task does nothing.
        if(this.settings.registry != null)
        {
            try
            {
                // AppRemoveTask locks the same registry object, so adds and removes never
                // interleave.
                synchronized(this.settings.registry)
                {
                    PackageManager pckManager = ServiceRegistry.getContext().getPackageManager();
                    Intent launcher_intent = pckManager.getLaunchIntentForPackage(this.appInfo.packageName);
                    // Packages with no launch intent are skipped without any log entry.
                    if(launcher_intent != null)
                    {
                        int segregate_id = this.settings.findPackageSlot(this.appInfo.packageName);
                        // -1 means no free slot was found, and nothing is added.
                        if(segregate_id != -1)
                        {
                            String groups[] = ServiceRegistry.getContext().getResources().getStringArray(R.array.services_groups_name);
                            // The arguments go to the constructor in this order: slot id, launch
                            // intent, package name, label, application info, the number of group
                            // names, and app_packages size plus one. With 3 packages the last one
                            // is 4.
                            ToggleService ts = (ToggleService) ServiceRegistry.serviceConstructor.newInstance(Integer.valueOf(segregate_id),
                                                                                                              launcher_intent,
                                                                                                              this.appInfo.packageName,
                                                                                                              appInfo.loadLabel(pckManager).toString(),
                                                                                                              this.appInfo,
                                                                                                              Integer.valueOf(groups.length),
                                                                                                              Integer.valueOf(this.settings.registry.app_packages.size() + 1));
                            ServiceRegistry.putService(segregate_id, ts);
                            this.settings.saveSettings();
                            // dirty is set only after saveSettings returns without throwing.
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
