package com.inmobi.commons.telephony;

/**
 * Contains information about networks/carriers.
 */
public final class OperatorInfo
{
    /** Numeric Mobile Country Code of current network. -1 means unknown. */
    public int currentMcc;
    /** Numeric Mobile Network Code of current network. -1 means unknown. */
    public int currentMnc;
    /** Numeric Mobile Country Code of SIM-card. -1 means unknown. */
    public int simMcc;
    /** Numeric Mobile Network Code of SIM-card. -1 means unknown. */
    public int simMnc;

    @Override
    public final String toString()
    {
        // Produces, e.g., OperatorInfo[currentMcc=310, currentMnc=260, simMcc=-1, simMnc=-1]; -1
        // marks an unknown or hidden code.
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName()).append("[");
        builder.append("currentMcc=").append(currentMcc).append(", ");
        builder.append("currentMnc=").append(currentMnc).append(", ");
        builder.append("simMcc=").append(simMcc).append(", ");
        builder.append("simMnc=").append(simMnc);
        builder.append("]");
        return builder.toString();
    }
}
