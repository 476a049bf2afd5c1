/*
 * Regroups the owner's service list when the action-bar spinner changes: the selected position is
 * passed straight to ServiceRegistry.groupServices as the grouping mode, then the group matching
 * groupFilterId is expanded and the expand/collapse icon updated.
 */
package evdedor.android.fasttoggles.settings.services.list;

import android.view.View;
import android.widget.AdapterView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;

final class ServicesListSpinnerListener implements AdapterView.OnItemSelectedListener {
    private ActivityServicesList owner = null;

    ServicesListSpinnerListener(ActivityServicesList inOwner) {
	this.owner = inOwner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view,
	    int position, long id) {
	if (this.owner.adapter != null) {
	    this.owner.adapter.setGroupedItems(ServiceRegistry.groupServices(
		    position, ServiceRegistry.getSettings().getWidgetId()));
	    for (int i = 0; i < this.owner.adapter.getGroupCount(); i++) {
		if (this.owner.adapter.getGroupId(i) == this.owner.groupFilterId) {
		    this.owner.groupList.expandGroup(i);
		}
	    }
	    // After regrouping, the icon shows collapse if any group is open, such as the filtered
	    // one, otherwise expand.
	    if (this.owner.countExpandedGroups() > 0) {
		this.owner.expandCollapseItem.setIcon(this.owner
			.getResources().getDrawable(
				R.drawable.ics_collapse));
	    } else {
		this.owner.expandCollapseItem.setIcon(this.owner
			.getResources().getDrawable(R.drawable.ics_expand));
	    }
	}
    }

    @Override
    public final void onNothingSelected(AdapterView arg0) {
    }
}
