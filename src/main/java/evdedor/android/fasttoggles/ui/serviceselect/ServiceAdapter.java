/*
 * Binds a list of WidgetSettingsColors to rows showing three colored buttons labelled BG, ON and
 * OFF, plus a delete button. Each row's item layout and delete button carry the scheme as their
 * tag and send clicks to the owning ServiceSelectDialog, which tells them apart by view id.
 * setItems swaps the whole list and asks the list view to redraw.
 */
package evdedor.android.fasttoggles.ui.serviceselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.WidgetSettingsColors;

import java.util.ArrayList;
import java.util.logging.Level;

final class ServiceAdapter extends BaseAdapter {
	private ServiceSelectDialog owner;
	private LayoutInflater inflater;
	private ArrayList items;

	public ServiceAdapter(ServiceSelectDialog owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
		// Reads owner.context, so the owner must assign its context before creating the adapter.
		inflater = (LayoutInflater) this.owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the new list reference itself; notifyDataSetChanged makes the list view rebind its
	 * visible rows.
	 */
	public final void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return this.items.get(position);
	}

	public final long getItemId(int position) {
		// Position is the id, so ids do not stay with a scheme once setItems shifts the list.
		return (long) position;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Recycled rows are reused as they are. Because tags and listeners are overwritten on
			// every bind, a reused row always points at its new scheme.
			view = inflater.inflate(R.layout.layout_dialog_select_service_colors, parent, false);
		}
		try {
			WidgetSettingsColors colors = (WidgetSettingsColors) getItem(position);
			// A null entry leaves the row as it was inflated or last bound.
			if (colors != null) {
				Button b = (Button) view.findViewById(R.id.id_dialog_select_service_color_bg);
				b.setBackgroundColor(colors.color_bg);
				b.setText("BG");
				b = (Button) view.findViewById(R.id.id_dialog_select_service_color_on);
				b.setBackgroundColor(colors.color_on);
				b.setText("ON");
				b = (Button) view.findViewById(R.id.id_dialog_select_service_color_off);
				b.setBackgroundColor(colors.color_off);
				b.setText("OFF");
				LinearLayout l = (LinearLayout) view.findViewById(R.id.id_dialog_select_service_item);
				// The tag lets the shared click handler know which scheme this row stands for.
				l.setTag(colors);
				l.setOnClickListener(this.owner);
				ImageButton ib = (ImageButton) view.findViewById(R.id.id_dialog_select_service_delete);
				ib.setOnClickListener(this.owner);
				ib.setTag(colors);
			}
		} catch (Exception e) {
			// Errors are logged and the row is still returned, so one bad entry does not break the
			// list.
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
		}
		return view;
	}
}
