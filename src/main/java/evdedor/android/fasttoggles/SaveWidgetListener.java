/*
 * Saves the current widget under the name typed into the dialog. Empty or whitespace-only names
 * are ignored. A false return from addNewSavedWidget is shown as a name-already-used toast, and
 * the dialog is dismissed in every case.
 */
package evdedor.android.fasttoggles;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import evdedor.android.fasttoggles.core.ServiceRegistry;

final class SaveWidgetListener implements DialogInterface.OnClickListener {

    private ActivityMain activity;
    private EditText nameInput;

    SaveWidgetListener(final ActivityMain activity, final EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (nameInput.getText().toString() != null && !nameInput.getText().toString().trim().equals("")) {
            // The name is trimmed before saving, so "  Home " is stored as "Home" and clashes with
            // an existing "Home".
            if (ServiceRegistry.getSettings().
                    addNewSavedWidget(nameInput.getText().toString().trim(), ServiceRegistry.getSettings().getWidgetId())) {
                // Only a successful save reloads the list adapter from settings.
                activity.widgetListAdapter.setItems(ServiceRegistry.getSettings().getSavedWidgets());
            }
            else {
                Toast.makeText(activity, R.string.label_activity_main_widget_name_is_used, Toast.LENGTH_SHORT).show();
            }
        }
        dialog.dismiss();
    }
}
