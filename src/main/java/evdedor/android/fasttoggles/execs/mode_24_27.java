/*
 * Runs as its own process: it gets the usb system service through the hidden ServiceManager by
 * reflection, wraps that binder with IUsbManager.Stub.asInterface, and calls setCurrentFunction
 * with args[0] as the function name and args[1] as the flag.
 */
package evdedor.android.fasttoggles.execs;

import android.os.IBinder;

import evdedor.android.fasttoggles.core.ServiceRegistry;

import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * Sets the current USB function.
 */
public class mode_24_27
{

    public static void main(String[] args)
    {
        try
        {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            IBinder ibind = (IBinder) getServiceMethod.invoke(serviceManagerClass, "usb");

            Class<?> iUsbClass = Class.forName("android.hardware.usb.IUsbManager$Stub");
            Method asInterfaceMethod = iUsbClass.getMethod("asInterface", IBinder.class);
            Object manager = asInterfaceMethod.invoke(iUsbClass, ibind);

            // The flag is true only for the exact lowercase string "true", so "TRUE" gives false;
            // a missing args[0] or args[1] throws into the catch below.
            manager.getClass().getMethod("setCurrentFunction", String.class, boolean.class).invoke(manager, args[0], "true".equals(args[1]));

        }
        catch(Exception e)
        {
            ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
            // The exit status tells the caller the action failed.
            System.exit(1);
        }
    }

}
