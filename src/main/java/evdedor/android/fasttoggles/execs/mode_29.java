package evdedor.android.fasttoggles.execs;

import android.os.IBinder;
import android.os.IPowerManager;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * Reboot android.
 */
public class mode_29
{

    public static void main(String[] args)
    {
        try
        {
            // ServiceManager and the Stub are reached by reflection. getService and asInterface
            // are static, so invoke ignores the receiver given to it.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            IBinder ibind = (IBinder) getServiceMethod.invoke(serviceManagerClass, "power");
            
            Class<?> powerManagerNativeClass = Class.forName("android.os.IPowerManager$Stub");
            Method asInterfaceMethod = powerManagerNativeClass.getMethod("asInterface", IBinder.class);
            IPowerManager manager = (IPowerManager) asInterfaceMethod.invoke(powerManagerNativeClass, ibind);

            // reboot is matched on the proxy's runtime class by the signature (boolean, String,
            // boolean). Where that signature differs, NoSuchMethodException is thrown, logged and
            // reported through the exit status.
            Method rebootMethod = manager.getClass().getMethod("reboot", boolean.class, String.class, boolean.class);
            rebootMethod.setAccessible(true);
            rebootMethod.invoke(manager, false, "mode_29", true);
        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
            // The exit status tells the caller the action failed.
            System.exit(1);
        }
    }

}
