/*
 * Lets a caller reach the clear-data, add-files and add-system menu items and a Context from its
 * host.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.content.Context;
import android.view.MenuItem;

public interface MenuHost {
	
	public abstract MenuItem getClearDataMenuItem ();
		
	public abstract MenuItem getAddFilesMenuItem ();
	
	public abstract MenuItem getAddSystemMenuItem ();
	
	public abstract Context getContext ();

}
