package evdedor.android.fasttoggles.execs;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Switches USB tethering on or off.
 */
public class mode_23
{
    
    /**
     * args[0] goes through Boolean.parseBoolean, so any value but "true" in any case switches
     * tethering off. A missing argument throws, and like any failure it ends the process with
     * status 1, which the caller reads as failed.
     */
    public static void main(String[] args)
    {
        
        try
        {
            Class<?> svcManagerClass = Class.forName("android.os.ServiceManager");
            Method get_service_method = svcManagerClass.getMethod("getService", String.class);
            IBinder ibind = (IBinder) get_service_method.invoke(svcManagerClass, "connectivity");
            
            Class<?> connectManagerClass = Class.forName("android.net.IConnectivityManager$Stub");
            Method as_interface_method = connectManagerClass.getMethod("asInterface", IBinder.class);
            Object manager = as_interface_method.invoke(connectManagerClass, ibind);
            

            manager.getClass().getMethod("setUsbTethering", boolean.class).invoke(manager, Boolean.parseBoolean(args[0]));
        }
        catch(Exception e) { System.exit(1); }

    }

}
