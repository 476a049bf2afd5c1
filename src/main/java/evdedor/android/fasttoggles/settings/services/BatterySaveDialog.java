/*
 * Lets the user pick which group services the battery-save service controls. The rows come from
 * the service's getServiceGroupList(). Tapping a row flips that item's checked flag in memory, but
 * the last checked item cannot be cleared. On dismiss, through the OK button or otherwise,
 * saveSelection hands the checked ids to the service and stores them under "group_list", before
 * the base class notifies the service that settings are closing.
 */
package evdedor.android.fasttoggles.settings.services;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

import java.util.TreeSet;

public final class BatterySaveDialog extends BaseServiceDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    /**
     * Created in onCreateView only when the service exists; saveSelection and onItemClick read the
     * items' checked flags through it.
     */
    private BatterySaveAdapter adapter;


    public BatterySaveDialog(final int id, final int stringResId) {
        super(id, stringResId);
    }


    /**
     * (Internal use only) Save checked items to the settings
     */
    private void saveSelection() {

        ToggleService s = ServiceRegistry.getService(serviceId);

        if (s != null) {
            // A TreeSet keeps the ids sorted and collapses duplicates if two items share a
            // serviceId.
            TreeSet<Integer> checkedSet = new TreeSet<Integer>();

            for (int i = 0; i < adapter.getCount(); i++) {
                ServiceListItem item = (ServiceListItem) adapter.getItem(i);
                if (item.checked) {
                    checkedSet.add(item.serviceId);
                }
            }

            s.updateGroupListActiveStatus(checkedSet);
            // The same set is stored for this service under the "group_list" key, so the selection
            // outlives the dialog.
            ServiceRegistry.getSettings().putGroupSet(s.getServiceId(), "group_list", checkedSet);
        }
    }


    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        saveSelection();
        super.onCancel(dialog);
    }


    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // dismiss() leads to onDismiss, where the selection is saved.
        dismiss();
    }


    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The id is read back from the arguments Bundle filled by the base constructor, which the
        // framework keeps with the fragment.
        serviceId = getArguments().getInt("101");
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }



    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.layout_fragment_settings_service_battery_save, container, false);
        contentView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(R.color.bg_list_servies));

        ToggleService s = ServiceRegistry.getService(serviceId);
        // Without a registered service, no adapter or list is set up and the dialog shows only its
        // OK button.
        if (s != null) {
            adapter = new BatterySaveAdapter(
                    getActivity().getApplicationContext(),
                    R.layout.layout_fragment_settings_service_battery_save_item,
                    R.id.id_fragment_service_battery_save_item_text,
                    s.getServiceGroupList());

            listView = (ListView) contentView.findViewById(R.id.id_dialog_service_battery_save_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        ((Button) contentView.findViewById(R.id.id_dialog_service_battery_save_button_ok)).setOnClickListener(this);

        return contentView;
    }


    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        // Saving runs before super.onDismiss, so the service already has the new group set when
        // the base class calls onSettingsChanging(null).
        saveSelection();
        super.onDismiss(dialog);
    }


    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long arg3) {

        // The parameter named adapter is the ListView, while this.adapter is the
        // BatterySaveAdapter whose items are counted below.
        ServiceListItem item = (ServiceListItem) adapter.getItemAtPosition(position);
        int checkCount = 0;

        // Only unchecking needs the count; checking an item is always allowed.
        if (item.checked) {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                ServiceListItem listItem = (ServiceListItem) this.adapter.getItem(i);
                if (listItem.checked) {
                    checkCount ++;
                }
            }

            // Example: with items A and B checked, tapping A counts 2 and A is cleared. With only
            // A checked, the count is 1, a toast is shown and nothing changes.
            if (checkCount <= 1) {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        getActivity().getApplicationContext().getResources().getString(R.string.label_one_service_must_be_sel),
                        Toast.LENGTH_SHORT)
                        .show();

                return;
            }
        }

        item.checked = !item.checked;

        // The clicked row's check box is set directly, so the adapter needs no data-changed
        // notification.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_fragment_service_battery_save_item_check);
        checkBox.setChecked(item.checked);
    }
}
