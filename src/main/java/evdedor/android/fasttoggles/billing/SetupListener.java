package evdedor.android.fasttoggles.billing;

/**
 * Listener that notifies when the in-app billing setup finishes.
 *
 */
public interface SetupListener {
	/**
	 * Called to notify that setup is complete.
	 *
	 * @param result The result of the setup process.
	 */
	public void onSetupFinished(BillingResult result);
}
