/*
 * Replaces the search manager under Robolectric so that asking for global search sources gives an
 * empty list, never null, and code that iterates the result can run in tests.
 */
package evdedor.android.fasttoggles;

import android.app.SearchManager;
import android.app.SearchableInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the host's search manager, which here knows no global search sources (Robolectric
 * answers null where a device answers an empty list).
 */
@Implements(SearchManager.class)
public class NoGlobalSearch extends ShadowSearchManager {

	@Implementation
	protected List<SearchableInfo> getSearchablesInGlobalSearch() {
		// A new list on every call, so a caller may change it without touching later answers.
		return new ArrayList<SearchableInfo>();
	}
}
