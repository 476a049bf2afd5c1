package com.inmobi.monetization.adview;

import java.util.Map;

/**
 * Listener that gets notified of various Ad events
 */
public interface AdStateListener
{
	/**
	 * Indicates that an AdRequest was served.
	 * @param adRequest The AdRequest object that was used to request an Ad
	 */
		void onAdLoaded(AdRequest adRequest);

	/**
	 * Called when an Ad is dismissed
	 */
		void onAdDismissed();
	/**
	 * Called when an Ad is shown
	 */
		void onAdShown();
	
/**
 * Called when a user clicks on an Ad
 */
		void onAdClicked();
		
	/**
	 * Called when a user's interaction with an Ad is to be reported
	 * @param m map describing the event
	 */
		void onAdReported(Map m);

	/**
	 * Called when an Ad causes the user to leave the application
	 */
  		void onLeaveApplication();

}
