/*
 * Shows a dialog that lists the saved color schemes through ServiceAdapter and cannot be dismissed
 * by back or an outside touch. Choosing a row reports the scheme and the index to the listener and
 * closes the dialog. Delete removes the scheme from settings and reloads the list while the dialog
 * stays open, and the close button reports null. The package fields are shared with the adapter
 * and CancelClickListener, and show must run first, because onClick and the close handler dismiss
 * through dialog.
 */
package evdedor.android.fasttoggles.ui.serviceselect;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.WidgetSettingsColors;

import java.util.logging.Level;

public final class ServiceSelectDialog implements View.OnClickListener {
	private ServiceAdapter adapter;
	private AlertDialog.Builder builder;
	Context context;
	AlertDialog dialog;
	int index;
	OnServiceSelectedListener listener;

	public ServiceSelectDialog(Context context, int index, OnServiceSelectedListener listener) {
		this.context = context;
		// The context is already set at this point, which the adapter constructor needs, and the
		// schemes are read from settings at this moment.
		this.adapter = new ServiceAdapter(this, ServiceRegistry.getSettings().getColorSchemes());
		this.index = index;
		this.listener = listener;
	}

	public final void onClick(View v) {
		try {
			if (v.getId() == R.id.id_dialog_select_service_item) {
				// The tag is the scheme the adapter attached to this row.
				this.listener.onServiceSelected(this.index, (WidgetSettingsColors) v.getTag());
				this.dialog.dismiss();
			} else if (v.getId() == R.id.id_dialog_select_service_delete) {
				ServiceRegistry.getSettings().removeColors((WidgetSettingsColors) v.getTag());
				// The list is re-read from settings after removal so the dialog reflects the
				// deletion without closing.
				this.adapter.setItems(ServiceRegistry.getSettings().getColorSchemes());
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
		}
	}

	public final void show() {
		try {
			this.builder = new AlertDialog.Builder(this.context);
			// Item 0 starts checked. Because setCancelable(false) blocks back and outside touches,
			// the dialog closes only through a row, a choice click or the close button.
			this.builder.setTitle(R.string.label_dialog_colors).setSingleChoiceItems(this.adapter, 0, new ChoiceClickListener(this)).setNegativeButton(R.string.label_dialog_close, new CancelClickListener(this)).setCancelable(false);
			this.dialog = this.builder.create();
			this.dialog.show();
		} catch (Exception e) {
			// Failures while building or showing are logged, and no dialog appears.
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
		}
	}
}
