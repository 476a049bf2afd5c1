package evdedor.android.fasttoggles.execs;

import android.app.IActivityManager;
import android.content.res.Configuration;

import java.lang.reflect.Method;

/**
 * Sets the font scale. 
 */
public class mode_44_45
{

    public static void main(String[] args)
    {

        try
        {
            Class<?> AMN_class = Class.forName("android.app.ActivityManagerNative");
            Method AMN_getDefault = AMN_class.getMethod("getDefault");
            IActivityManager manager = (IActivityManager) AMN_getDefault.invoke(null);

            Configuration config = manager.getConfiguration();

            // args[0] is parsed as a float, e.g. "1.15". A non-numeric or missing value throws
            // before the configuration is updated; any failure ends the process with status 1.
            config.fontScale = Float.valueOf(args[0]);
            manager.updatePersistentConfiguration(config);
        }
        catch(Exception e) { System.exit(1); }

    }
}
