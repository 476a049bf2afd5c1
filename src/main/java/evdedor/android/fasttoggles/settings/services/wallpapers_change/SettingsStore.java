/*
 * Maps wallpaper paths to ChangeSettings through two parallel lists, where the settings at index i
 * belong to the path at index i. putSettings keeps both lists the same length: it replaces in
 * place for a known path and otherwise appends to both. getSettings finds a path's index by a
 * linear scan with String.equals. Being Serializable, a whole store can be written out and read
 * back.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import java.io.Serializable;
import java.util.ArrayList;

public final class SettingsStore implements Serializable {

	private static final long serialVersionUID = -1848647557620876262L;
	/**
	 * paths and settings must stay index-aligned, and only putSettings changes them.
	 */
	private ArrayList paths = new ArrayList();
    private ArrayList settings = new ArrayList();
	
	/**
	 * Returns null for a path that was never stored.
	 */
	public final ChangeSettings getSettings (final String path) {
		ChangeSettings result = null;
		// A store read from a stream without the lists holds none, as putSettings allows.
		if (paths != null && paths.contains(path) == true) {
			int index = -1;
			for (int i = 0; i < paths.size(); i++) {
				if (((String) paths.get(i)).equals(path) == true) {
					index = i;
					break;
				}
			}
			result = ((ChangeSettings) settings.get(index));
		}
		return result;
	}
	
	public final void putSettings (final String path, final ChangeSettings settings) {
		if (paths == null) {
			paths = new ArrayList();
		}
		if (this.settings == null) {
			this.settings = new ArrayList();
		}
		// For example, put("a", s1), put("b", s2), put("a", s3) leaves paths [a, b] and settings
		// [s3, s2].
		if (paths.contains(path) == true) {
			int index = -1;
			for (int i = 0; i < paths.size(); i++) {
				if (((String) paths.get(i)).equals(path) == true) {
					index = i;
					break;
				}
			}
			this.settings.set(index, settings);
		} else {
			paths.add(paths.size(), path);
			this.settings.add(this.settings.size(), settings);
		}
	}
	
	@Override
	public final boolean equals (final Object o) {
		// Equality is order-sensitive: two stores holding the same mappings added in a different
		// order are unequal, and the settings are compared with ChangeSettings' field-wise equals.
		if ((o != null) && ((o instanceof SettingsStore) == true)) {
			final SettingsStore store = (SettingsStore) o;
			if (store.paths.size() == paths.size() && store.settings.size() == settings.size()) {
				for (int i = 0; i < store.paths.size(); i++) {
					final String path = (String) store.paths.get(i);
					if (path.equals(paths.get(i)) == false) {
						return false;
					}
				}
				for (int i = 0; i < store.settings.size(); i++) {
					final ChangeSettings settings = (ChangeSettings) store.settings.get(i);
					if (settings.equals(this.settings.get(i)) == false) {
						return false;
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
