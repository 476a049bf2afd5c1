package evdedor.android.fasttoggles.settings.services.block_rings;

/**
 * Helper interface for search activities and fragments.
 * 
 */
public abstract interface SearchQueryListener {

	/**
	 * Called on every text change and again on submit.
	 */
	public abstract void applyQuery(String query);
}
