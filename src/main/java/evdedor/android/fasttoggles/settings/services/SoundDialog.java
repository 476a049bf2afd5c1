/*
 * Lets the user choose which of four sound options are enabled for this service. The options are
 * off, vibrate, on, and on with vibrate, stored as group ids 1, 2, 3 and 4 in the set kept under
 * "sound_groups". onCreateView draws each option's icon, wires its row and the close button to
 * onClick, and ticks each check box whose id is in the stored set. A click on an option flips its
 * check box, unless that would clear the last checked one, and writes the change at once through
 * updateSoundGroup.
 */
package evdedor.android.fasttoggles.settings.services;

import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.util.TreeSet;

public final class SoundDialog extends BaseServiceDialog implements View.OnClickListener {

    /**
     * Set in onCreateView and read by onClick to find the four check boxes, so clicks depend on
     * the view having been created.
     */
    private View contentView;

    /**
     * The base constructor stores the service id in the arguments and makes the dialog
     * non-cancelable.
     */
    public SoundDialog(final int id, final int stringResId) {
        super(id, stringResId);
    }


    /**
     * Update list of active sound groups
     * @param enabled - indicates if group <code>id</code> should enabled ot not
     * @param id - id of sound group
     */
    private void updateSoundGroup(final boolean enabled, final int id) {

        // A null set means nothing is stored yet, so the update starts from an empty set.
        TreeSet<Integer> groupList = ServiceRegistry.getSettings().getGroupSet(serviceId, "sound_groups");

        if (groupList == null) {
            groupList = new TreeSet<Integer>();
        }

        // Enabling ends with the id in the set exactly once. Disabling removes it, and removing an
        // absent id changes nothing.
        if (enabled) {
            groupList.remove(id);
            groupList.add(id);
        } else {
            groupList.remove(id);
        }

        // The whole set is written back on every change, so the stored state follows each accepted
        // click immediately.
        ServiceRegistry.getSettings().putGroupSet(serviceId, "sound_groups", groupList);
    }


    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // All four boxes are fetched on every click because each option's guard looks at the other
        // three.
        CheckBox checkBoxOff = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_off_cb);
        CheckBox checkBoxVibro = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_vibro_cb);
        CheckBox checkBoxOn = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_on_cb);
        CheckBox checkBoxOnVibro = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_on_vibro_cb);

        // A click is accepted when the box is unchecked, so it turns on, or when at least one
        // other box is checked. Example: with only off and on checked, tapping off clears it;
        // tapping on next is refused, because no other box would stay checked.
        if ((v.getId() == R.id.id_service_settings_sound_off)) {
            if ( (!checkBoxOff.isChecked()) ||
                    (checkBoxOff.isChecked()
                                     && (checkBoxVibro.isChecked() || checkBoxOn.isChecked() || checkBoxOnVibro.isChecked())) ) {

                checkBoxOff.setChecked(!checkBoxOff.isChecked());
                // isChecked() already returns the new state here, so group 1 is added when the box
                // was just ticked and removed when it was cleared.
                updateSoundGroup(checkBoxOff.isChecked(), 1);
            }

        }

        // The vibrate option is stored as group id 2.
        if ((v.getId() == R.id.id_service_settings_sound_vibro)) {
            if ((!checkBoxVibro.isChecked()) ||
                    (checkBoxVibro.isChecked()
                                     && (checkBoxOff.isChecked() || checkBoxOn.isChecked() || checkBoxOnVibro.isChecked())) ) {

                checkBoxVibro.setChecked(!checkBoxVibro.isChecked());
                updateSoundGroup(checkBoxVibro.isChecked(), 2);
            }

        }

        // The on option is stored as group id 3.
        if ((v.getId() == R.id.id_service_settings_sound_on)) {
            if ((!checkBoxOn.isChecked()) ||
                    (checkBoxOn.isChecked()
                                     && (checkBoxOff.isChecked() || checkBoxVibro.isChecked() || checkBoxOnVibro.isChecked())) ) {

                checkBoxOn.setChecked(!checkBoxOn.isChecked());
                updateSoundGroup(checkBoxOn.isChecked(), 3);
            }

        }

        // The on-with-vibrate option is stored as group id 4.
        if ((v.getId() == R.id.id_service_settings_sound_on_vibro)) {
            if ((!checkBoxOnVibro.isChecked()) ||
                    (checkBoxOnVibro.isChecked()
                                     && (checkBoxOn.isChecked() || checkBoxOff.isChecked() || checkBoxVibro.isChecked())) ) {

                checkBoxOnVibro.setChecked(!checkBoxOnVibro.isChecked());
                updateSoundGroup(checkBoxOnVibro.isChecked(), 4);
            }

        }

        // Dismissing leads to BaseServiceDialog.onDismiss, which notifies the service; the choices
        // were already saved on each click.
        if (v.getId() == R.id.id_service_sound_button_close) {
            dismiss();
        }
    }


    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The id is reloaded from the arguments Bundle filled by the base constructor, which the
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

        contentView = inflater.inflate(R.layout.layout_fragment_settings_service_sound, container, false);
        contentView.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(R.color.bg_list_servies));

        // When no set is stored, groupList stays null and every check box below starts unchecked.
        TreeSet<Integer> groupList = ServiceRegistry.getSettings().getGroupSet(serviceId, "sound_groups");

        ImageView image = null;
        CheckBox checkbox = null;

        contentView.findViewById(R.id.id_service_sound_button_close).setOnClickListener(this);

        // Each option icon is built the same way: the drawable is decoded and passed to
        // ToggleIcons.createButtonBitmap with a transparent background, color_normal_on and the
        // rectangle shape.
        image = (ImageView) contentView.findViewById(R.id.id_service_settings_sound_off_image);
        image.setImageBitmap(
                ToggleIcons.createButtonBitmap(
                        getResources().getColor(android.R.color.transparent),
                        BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), R.drawable.ics_sound_off),
                        getResources().getColor(R.color.color_normal_on),
                        true,
                        WidgetShape.RECTANGLE,
                        0,
                        false
                        )
                );

        // Clicks are taken on the whole option row, not on the check box, and onClick tells the
        // rows apart by view id.
        contentView.findViewById(R.id.id_service_settings_sound_off).setOnClickListener(this);
        checkbox = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_off_cb);
        // The box is ticked when the stored set holds this option's group id, which is 1 for off.
        checkbox.setChecked( (groupList != null) ? groupList.contains(1) : false);


        image = (ImageView) contentView.findViewById(R.id.id_service_settings_sound_vibro_image);
        image.setImageBitmap(
                ToggleIcons.createButtonBitmap(
                        getResources().getColor(android.R.color.transparent),
                        BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), R.drawable.ics_sound_vibration),
                        getResources().getColor(R.color.color_normal_on),
                        true,
                        WidgetShape.RECTANGLE,
                        0,
                        false
                        )
                );

        contentView.findViewById(R.id.id_service_settings_sound_vibro).setOnClickListener(this);
        checkbox = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_vibro_cb);
        // The vibrate option reads group id 2.
        checkbox.setChecked( (groupList != null) ? groupList.contains(2) : false);


        image = (ImageView) contentView.findViewById(R.id.id_service_settings_sound_on_image);
        image.setImageBitmap(
                ToggleIcons.createButtonBitmap(
                        getResources().getColor(android.R.color.transparent),
                        BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), R.drawable.ics_sound),
                        getResources().getColor(R.color.color_normal_on),
                        true,
                        WidgetShape.RECTANGLE,
                        0,
                        false
                        )
                );

        contentView.findViewById(R.id.id_service_settings_sound_on).setOnClickListener(this);
        checkbox = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_on_cb);
        // The on option reads group id 3.
        checkbox.setChecked( (groupList != null) ? groupList.contains(3) : false);


        image = (ImageView) contentView.findViewById(R.id.id_service_settings_sound_on_vibro_image);
        image.setImageBitmap(
                ToggleIcons.createButtonBitmap(
                        getResources().getColor(android.R.color.transparent),
                        BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), R.drawable.ics_sound_on_vibration),
                        getResources().getColor(R.color.color_normal_on),
                        true,
                        WidgetShape.RECTANGLE,
                        0,
                        false
                        )
                );

        contentView.findViewById(R.id.id_service_settings_sound_on_vibro).setOnClickListener(this);
        checkbox = (CheckBox) contentView.findViewById(R.id.id_service_settings_sound_on_vibro_cb);
        // The on-with-vibrate option reads group id 4, the same id onClick writes for it.
        checkbox.setChecked( (groupList != null) ? groupList.contains(4) : false);

        return contentView;
    }
}
