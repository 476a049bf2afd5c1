package evdedor.android.fasttoggles.execs;

import android.os.IBinder;
import android.os.IPowerManager;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * Shutdown android.
 */
public class mode_30
{

    public static void main(String[] args)
    {
        try
        {
            // getService and asInterface are static, so the receiver passed to invoke is ignored.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            IBinder ibind = (IBinder) getServiceMethod.invoke(serviceManagerClass, "power");
            
            Class<?> powerManagerNativeClass = Class.forName("android.os.IPowerManager$Stub");
            Method asInterfaceMethod = powerManagerNativeClass.getMethod("asInterface", IBinder.class);
            IPowerManager manager = (IPowerManager) asInterfaceMethod.invoke(powerManagerNativeClass, ibind);

            // shutdown is matched on the proxy's runtime class by the signature (boolean,
            // boolean). Any other signature throws NoSuchMethodException, which is logged and
            // reported through the exit status.
            Method shutdownMethod = manager.getClass().getMethod("shutdown", boolean.class, boolean.class);
            shutdownMethod.setAccessible(true);
            shutdownMethod.invoke(manager, false, true);
        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
            // The exit status tells the caller the action failed.
            System.exit(1);
        }
    }

}
