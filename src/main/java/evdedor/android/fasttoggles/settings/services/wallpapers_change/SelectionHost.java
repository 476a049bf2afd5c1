/*
 * Contract for a host that exposes the selected list, a lock check, prompts to load system images
 * or clear data, and a refresh call; the adapter calls refresh after selection changes.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import java.util.ArrayList;

public interface SelectionHost {
	
	public abstract void setSelected (final ArrayList value);
	
	public abstract ArrayList getSelected ();
	
	public abstract boolean isLocked ();
	
	public abstract void askLoadSystemImages ();
	
	public abstract void askClearData ();
	
	public abstract void refresh ();
		
}
