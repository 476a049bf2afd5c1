package com.inmobi.commons.telephony;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Methods to collect operator and cell location information.
 */
public final class CellInfoCollector
{
    private static final String[] coarsePermissions = new String[]{
        "android.permission.ACCESS_COARSE_LOCATION" };
    private static final String[] finePermissions = new String[]{
        "android.permission.ACCESS_FINE_LOCATION" };
    private static final String[] coarseOnlyPermissions = new String[]{
        "android.permission.ACCESS_COARSE_LOCATION" };

    /** Collects operator info from an Android <code>TelephonyManager</code>. */
    public static OperatorInfo collectOperatorInfo(Context context)
    {
        OperatorInfo info = new OperatorInfo();
        TelephonyManager tm =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Network and SIM codes are parsed independently, and any code that fails to parse stays
        // -1.
        int[] current = parseOperator(tm.getNetworkOperator());
        info.currentMcc = current[0];
        info.currentMnc = current[1];
        int[] sim = parseOperator(tm.getSimOperator());
        info.simMcc = sim[0];
        info.simMnc = sim[1];
        return info;
    }

    /**
     * Collects cell information from an Android <code>TelephonyManager</code>.
     * @return the cell information, or <code>null</code> if no information could be collected
     */
    public static CellLocationInfo collectCellLocation(Context context)
    {
        TelephonyManager tm =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int[] operator = parseOperator(tm.getNetworkOperator());
        CellLocation cellLocation = tm.getCellLocation();
        CellLocationInfo result = null;
        // There is no result unless the network MCC parsed. A cell whose ids are -1 still gives a
        // result with a signal value but no id.
        if (cellLocation != null && operator[0] != -1)
        {
            result = new CellLocationInfo();
            String mcc = String.valueOf(operator[0]);
            String mnc = String.valueOf(operator[1]);
            // Every location that is not CDMA is cast as GSM.
            if (cellLocation instanceof CdmaCellLocation)
            {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
                int networkId = cdmaLocation.getNetworkId();
                int stationId = cdmaLocation.getBaseStationId();
                int systemId = cdmaLocation.getSystemId();
                result.signalDbm = SignalStrengthReader.getSignalDbm(context);
                if (networkId != -1 && stationId != -1 && systemId != -1)
                {
                    // Decimal MCC and MNC, then hex network, base station and system ids. E.g. ids
                    // 26, 691 and 127 give 310-4-1a-2b3-7f.
                    result.id =
                        mcc + "-" + mnc
                        + "-" + Integer.toHexString(networkId)
                        + "-" + Integer.toHexString(stationId)
                        + "-" + Integer.toHexString(systemId);
                }
            }
            else
            {
                GsmCellLocation gsmLocation = (GsmCellLocation)cellLocation;
                int cellId = gsmLocation.getCid();
                int lac = gsmLocation.getLac();
                result.signalDbm = SignalStrengthReader.getSignalDbm(context);
                if (cellId != -1 && lac != -1)
                {
                    // E.g. MCC 310, MNC 260, LAC 4660 and cell 43981 give 310-260-1234-abcd.
                    result.id =
                        mcc + "-" + mnc
                        + "-" + Integer.toHexString(lac)
                        + "-" + Integer.toHexString(cellId);
                }
            }
        }
        return result;
    }

    /**
     * Collects neighboring cell information from an Android <code>TelephonyManager</code>.
     * @return list of {@link NeighboringCellInfo}, or <code>null</code>
     *         if no cells were detected
     */
    public static List getNeighboringCells(Context context)
    {
        TelephonyManager tm =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        List neighbors = tm.getNeighboringCellInfo();

        if (neighbors != null)
        {
            // An empty list is reported as null, so callers only need to test for null.
            if (neighbors.size() == 0)
            {
                neighbors = null;
            }
        }
        return neighbors;
    }

    /** Parses Mobile Country Code and Mobile Network Code from an MCCMNC string. */
    private static int[] parseOperator(String mccMnc)
    {
        // The first three digits are the MCC and the rest the MNC: "310260" gives {310, 260} and
        // "00101" gives {1, 1}, so leading zeros are lost. Both values are assigned only after
        // both parse. Input that is too short or not numeric, such as "31" or "310", leaves both
        // at -1.
        int[] result = new int[] { -1, -1 };
        if (mccMnc != null && !mccMnc.equals(""))
        {
            try
            {
                int mcc = Integer.parseInt(mccMnc.substring(0, 3));
                int mnc = Integer.parseInt(mccMnc.substring(3));
                result[0] = mcc;
                result[1] = mnc;
            }
            catch (IndexOutOfBoundsException e)
            {
            }
            catch (NumberFormatException e)
            {
            }
        }
        return result;
    }
    
    /**
     * Returns each neighbor's cell id in list order, or null when no neighbors are reported.
     */
    public static List getNeighboringCellIds(Context context)
    {
        List cells = null;
        List neighbours = getNeighboringCells(context);
        if (neighbours != null && neighbours.size() != 0)
        {
            cells = new ArrayList();
            for (Iterator i = neighbours.iterator(); i.hasNext();)
            {
                NeighboringCellInfo info = (NeighboringCellInfo)i.next();
                cells.add(Integer.valueOf(info.getCid()));
            }
        }
        return cells;
    }

    /** Checks if application is authorised to use location features */
    public static boolean hasLocationPermission(Context context)
    {
        // True if either coarse or fine location is granted. A nonzero check result means not
        // granted.
        boolean okCoarse = true;
        boolean okFine = true;
        String[] permissions = coarsePermissions;
        int count = permissions.length;
        for (int index = 0; index < count; index++)
        {
            String permission = permissions[index];
            if (context.checkCallingOrSelfPermission(permission) != 0)
            {
                okCoarse = false;
            }
        }

        permissions = finePermissions;
        count = permissions.length;
        for (int index = 0; index < count; index++)
        {
            String permission = permissions[index];
            if (context.checkCallingOrSelfPermission(permission) != 0)
            {
                okFine = false;
            }
        }

        return okCoarse || okFine;
    }

    /** Checks if application is authorised to use coarse location features */
    public static boolean hasCoarseLocationPermission(Context context)
    {
        // True only if every listed permission is granted.
        String[] permissions = coarseOnlyPermissions;
        int count = permissions.length;
        for (int index = 0; index < count; index++)
        {
            String permission = permissions[index];
            if (context.checkCallingOrSelfPermission(permission) != 0)
            {
                return false;
            }
        }

        return true;
    }
}
