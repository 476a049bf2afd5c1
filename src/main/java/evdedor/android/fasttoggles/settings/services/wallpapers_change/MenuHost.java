package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.content.Context;
import android.view.MenuItem;

/**
 * Gives access to the three menu items and the Context of its host.
 */
public interface MenuHost {
	
	public abstract MenuItem getPrimaryMenuItem ();
		
	public abstract MenuItem getSecondaryMenuItem ();
	
	public abstract MenuItem getTertiaryMenuItem ();
	
	public abstract Context getContext ();

}
