package com.inmobi.commons.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Methods are looked up by name at runtime. Where getAllCellInfo does not exist, the lookup throws
 * and the result is 0.
 */
final class SignalStrengthReader
{
    /** Reads the signal strength of the first reported cell via reflection; 0 on failure. */
    static int getSignalDbm(Context context)
    {
        int signalDbm = 0;
        TelephonyManager tm =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            Method allCellInfoMethod = TelephonyManager.class.getMethod("getAllCellInfo");
            ArrayList allCellInfo = (ArrayList)allCellInfoMethod.invoke(tm);
            if (allCellInfo != null)
            {
                // Only the first cell is read. An empty list throws here and, like any reflection
                // failure, yields 0.
                Object cellInfo = allCellInfo.get(0);
                Method getStrengthMethod = cellInfo.getClass().getMethod("getCellSignalStrength");
                Object cellSignalStrength = getStrengthMethod.invoke(cellInfo);
                Method getDbmMethod = cellSignalStrength.getClass().getMethod("getDbm");
                signalDbm = (Integer)getDbmMethod.invoke(cellSignalStrength);
            }
        }
        catch (Exception e)
        {
        }

        return signalDbm;
    }
}
