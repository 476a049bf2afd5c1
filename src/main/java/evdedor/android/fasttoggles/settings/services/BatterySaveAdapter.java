/*
 * Turns each ServiceListItem of the battery-save group list into a row with an icon, a check box
 * and a label. getView reuses or inflates the row and looks the item's serviceId up in
 * ServiceRegistry. When a service is found, it draws the service's default bitmap with
 * ToggleIcons, mirrors item.checked in the check box and shows the service's external name.
 */
package evdedor.android.fasttoggles.settings.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.util.List;

/**
 *         List adapter, that is used to display list of battery save groups
 *
 */
public final class BatterySaveAdapter extends ArrayAdapter {

    /*
     * Inflater instance
     * */
    private final LayoutInflater inflater;


    public BatterySaveAdapter(Context context, int layoutItemResId, int layoutTextResId, List listItems) {

        super(context, R.layout.layout_fragment_settings_service_battery_save_item, R.id.id_fragment_service_battery_save_item_text, listItems);
        // The inflater is fetched once here so that getView can inflate rows without a system
        // service lookup per row.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A non-null convertView is a recycled row of this same layout, so only a missing row is
        // inflated.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_fragment_settings_service_battery_save_item, parent, false);
        }

        ImageView icon = (ImageView) v.findViewById(R.id.id_fragment_service_battery_save_item_icon);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.id_fragment_service_battery_save_item_check);
        TextView desc = (TextView) v.findViewById(R.id.id_fragment_service_battery_save_item_text);

        // Items must be ServiceListItem instances or the cast fails; the item's serviceId is the
        // group service shown in this row.
        ServiceListItem item = (ServiceListItem) getItem(position);
        ToggleService service = ServiceRegistry.getService(item.serviceId);

        // When the registry has no service for the id, none of the row's widgets are touched.
        if (service != null) {
            icon.setImageBitmap(
                    ToggleIcons.createButtonBitmap(
                            ServiceRegistry.getContext().getResources().getColor(android.R.color.transparent),
                            service.getDefaultBitmap(),
                            ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on),
                            true,
                            WidgetShape.RECTANGLE,
                            0,
                            false
                            )
                    );

            checkBox.setChecked(item.checked);
            desc.setText(service.getServiceExternalName());
        }

        return v;
    }
}
