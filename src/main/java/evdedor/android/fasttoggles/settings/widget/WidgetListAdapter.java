/*
 * Feeds a spinner of saved widgets. When closed, the spinner shows the current widget from
 * ServiceRegistry settings, or the app name while the registry is locked, whatever row is
 * selected. The drop-down list adds one row before the stored items, so getCount, getItem and
 * getItemId all shift positions by one. Delete buttons in item rows carry the widget name as their
 * tag and send clicks to the activity. setItems swaps in a new list and asks the spinner to
 * redraw.
 */
package evdedor.android.fasttoggles.settings.widget;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import evdedor.android.fasttoggles.ActivityMain;
import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.Widget;

import java.util.List;
import java.util.logging.Level;

public final class WidgetListAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Inflater taken from the activity at construction; only getView uses it, and getDropDownView
     * fetches its own.
     */
    private LayoutInflater inflater;
    private ActivityMain activity = null;
    /**
     * Entries are cast to WidgetDisplay by the drop-down code; the list must not be null, since
     * every count and lookup calls size on it.
     */
    private List items = null;

    /**
     * The activity supplies the inflater here and receives delete clicks later, so a null activity
     * fails at once.
     */
    public WidgetListAdapter(List items, ActivityMain activity) {
	this.items = items;
	this.activity = activity;
	this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * notifyDataSetChanged makes the spinner ask again for its count and views, so the new list
     * shows without rebuilding the adapter.
     */
    public final void setItems(List items) {
	this.items = items;
	this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {

	// Both branches give size plus one: 0 items give 1 row, and 3 items give 4 rows with the extra
	// row first.
	if (this.items.size() == 0) {
	    return 1;
	} else {
	    return this.items.size() + 1;
	}

    }

    /**
     * Builds each drop-down row from scratch and ignores convertView, so no row keeps a background
     * or visibility set for another item. With items, row 0 is an empty placeholder and row n
     * shows item n - 1. With none, the single row shows the same current-widget header as getView.
     */
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

	WidgetDisplay t = null;
	LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View v = null;

	if (this.items.size() > 0) {

	    if (position == 0) {
		v = inflater.inflate(R.layout.layout_empty_view, parent, false);
	    } else {
		v = inflater.inflate(R.layout.layout_activity_main_saved_widgets_item, parent, false);

		t = (WidgetDisplay) this.getItem(position);
		// Negative order gets the group background; other rows keep the layout's own background,
		// which is enough because each row is freshly inflated.
		if (t.order < 0) {
		    // setBackground exists from Jelly Bean on; older releases only have
		    // setBackgroundDrawable.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(ServiceRegistry.getContext().getResources().getDrawable(R.drawable.drw_global_item_list_normal_group));
		    } else {
			v.setBackgroundDrawable(ServiceRegistry.getContext().getResources().getDrawable(R.drawable.drw_global_item_list_normal_group));
		    }
		}

		// Widget name
		TextView title = (TextView) v.findViewById(R.id.id_widgets_load_item_text);
		String html_text = "";
		html_text += t.name;
		// Name on the first line, then the creation date in small yellow text, formatted by the
		// item's own dateFormat; a null createdAt leaves that second line empty.
		html_text += "<br/> <font color=\"yellow\"><small>";

		html_text += (t.createdAt != null) ? t.dateFormat.format(t.createdAt) : "";

		html_text += "</small></font>";
		title.setText(Html.fromHtml(html_text));
		title.setTag(t.name);

		// Delete
		ImageButton btn_delete = (ImageButton) v.findViewById(R.id.id_widgets_load_b_delete);
		// Orders -1 and -2 get no delete button; INVISIBLE still takes its space in the row,
		// unlike GONE.
		if (t.order == -1 || t.order == -2) {
		    btn_delete.setVisibility(View.INVISIBLE);
		} else {
		    btn_delete.setVisibility(View.VISIBLE);
		}
		// The name goes in the tag, so the activity's click handler can read which widget the
		// pressed button belongs to.
		btn_delete.setTag(t.name);
		btn_delete.setOnClickListener(this.activity);

		ImageView icon = (ImageView) v.findViewById(R.id.id_widgets_load_item_icon_app);
		// Item rows hide the app icon, while header rows show it.
		icon.setVisibility(View.GONE);
	    }

	} else {
	    // With no items, the one row is the header: the app name while locked, otherwise the label
	    // of the selected widget.
	    v = inflater.inflate(R.layout.layout_activity_main_saved_widgets_item, parent, false);

	    TextView title = (TextView) v.findViewById(R.id.id_widgets_load_item_text);

	    if (ServiceRegistry.isLocked()) {

		title.setText(Html.fromHtml(this.activity.getResources().getString(R.string.app_name)));

	    } else {

		// getWidget may return null for this id, and each case below checks for that.
		int widget_id = ServiceRegistry.getSettings().getWidgetId();

		Widget w = ServiceRegistry.getSettings().getWidget(widget_id);

		// Ids -1 and -2 get the desktop or notification label in red, and other ids get the label
		// plus order_name. A non-empty name is added as a small yellow second line. The id, not the
		// widget, picks the label, so an id with no stored widget still gets one.
		switch (widget_id) {
		    case -1:
			if (w == null || "".equals(w.name)) {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_desktop)+"</font>"));
			} else {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_desktop)+"</font><br /> <font color=\"yellow\"><small>" + w.name + "</small></font>"));
			}
			break;

		    case -2:
			if (w == null || "".equals(w.name)) {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_notification)+"</font>"));
			} else {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_notification)+"</font><br /> <font color=\"yellow\"><small>" + w.name + "</small></font>"));
			}
			break;

		    default:
			if (w == null || "".equals(w.name)) {
			    // Plain text, not HTML, in this case: the label alone when no widget is stored, or
			    // the label, a space and order_name when the widget exists but its name is empty.
			    title.setText(this.activity.getResources().getString(R.string.label_widget) + (w == null ? "" : " " + w.order_name));
			} else {
			    title.setText(Html.fromHtml(this.activity.getResources().getString(R.string.label_widget) + " " + w.order_name + "<br /> <font color=\"yellow\"><small>" + w.name + "</small></font>"));
			}
			break;
		}

	    }

	    ImageButton btn_delete = (ImageButton) v.findViewById(R.id.id_widgets_load_b_delete);
	    // Header rows never show a delete button, and GONE also removes its space.
	    btn_delete.setVisibility(View.GONE);

	    ImageView icon = (ImageView) v.findViewById(R.id.id_widgets_load_item_icon_app);
	    icon.setVisibility(View.VISIBLE);
	}

	return v;

    }

    @Override
    public final Object getItem(int position) {
	// An empty list and position 0 both give a new blank WidgetDisplay for the extra row;
	// otherwise position n maps to items.get(n - 1), so position 2 gives the second item.
	if (this.items.size() == 0) {
	    return new WidgetDisplay();
	}

	if (position == 0) {
	    return new WidgetDisplay();
	}

	return this.items.get(position - 1);
    }

    @Override
    public final long getItemId(int position) {
	// Ids follow the shifted index: position 3 gives 2, position 0 gives 0, and position 1 also
	// gives 0.
	if (position == 0) {
	    return 0;
	}
	return (position - 1);
    }

    /**
     * Draws the closed spinner. The position is unused, so it always shows the current widget. A
     * given convertView is reused, and the title, delete button and icon are all set again on each
     * call.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

	View v = convertView;

	if (v == null) {
	    v = this.inflater.inflate(R.layout.layout_activity_main_saved_widgets_item, parent, false);
	}

	// Failures are logged and the view is still returned, possibly only partly filled, so the
	// spinner always gets a view.
	try {

	    TextView title = (TextView) v.findViewById(R.id.id_widgets_load_item_text);

	    if (ServiceRegistry.isLocked()) {

		title.setText(Html.fromHtml(this.activity.getResources().getString(R.string.app_name)));

	    } else {

		int widget_id = ServiceRegistry.getSettings().getWidgetId();

		Widget wi = ServiceRegistry.getSettings().getWidget(widget_id);
		
		// Same labels as the drop-down header: red desktop or notification text for ids -1 and -2,
		// otherwise the label plus order_name, with any non-empty name on a small yellow second
		// line.
		switch (widget_id) {
		    case -1:
			if (wi == null || "".equals(wi.name)) {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_desktop)+"</font>"));
			} else {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_desktop)+"</font><br /> <font color=\"yellow\"><small>" + wi.name + "</small></font>"));
			}
			break;

		    case -2:
			if (wi == null || "".equals(wi.name)) {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_notification)+"</font>"));
			} else {
			    title.setText(Html.fromHtml("<font color=\"red\">"+this.activity.getResources().getString(R.string.label_widget_notification)+"</font><br /> <font color=\"yellow\"><small>" + wi.name + "</small></font>"));
			}
			break;

		    default:
			if (wi == null || "".equals(wi.name)) {
			    title.setText(this.activity.getResources().getString(R.string.label_widget) + (wi == null ? "" : " " + wi.order_name));
			} else {
			    title.setText(Html.fromHtml(this.activity.getResources().getString(R.string.label_widget) + " " + wi.order_name + "<br /> <font color=\"yellow\"><small>" + wi.name + "</small></font>"));
			}
			break;
		}

	    }

	    ImageButton btn_delete = (ImageButton) v.findViewById(R.id.id_widgets_load_b_delete);
	    btn_delete.setVisibility(View.GONE);

	    ImageView icon = (ImageView) v.findViewById(R.id.id_widgets_load_item_icon_app);
	    icon.setVisibility(View.VISIBLE);

	} catch (Exception e) {
	    ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"]", e);
	}

	return v;

    }

}
