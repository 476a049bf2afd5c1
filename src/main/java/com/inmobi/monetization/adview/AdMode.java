package com.inmobi.monetization.adview;

/**
 * Defines the various modes of operation of an AdContainer
 */
public enum AdMode {
	/** Mediated Ads only. */
  	MEDIATION(0),
	/** No Ads served in this mode. */
  	NO_ADS(1),
  	/** Action Ads first, falling back to mediation. */
  	ACTIONS_TO_MEDIATION(2),
  	/** Action Ads only. */
  	ACTIONS_ONLY(3);

    private int value;

    private AdMode(int value) {
        this.value = value;
    }

    /**
     * Inverse of getValue for the values 0 to 3.
     */
    static AdMode fromValue(int value) {
       switch(value) {
	       case 0:
		       return MEDIATION;
	       case 1:
		       return NO_ADS;
	       case 2:
		       return ACTIONS_TO_MEDIATION;
	       case 3:
		       return ACTIONS_ONLY;
	       // Any other value, including negatives, falls back to MEDIATION, so this never returns
	       // null.
	       default:
		       return MEDIATION;
       }
    }

    public final int getValue(){
        return value;
    }
}
