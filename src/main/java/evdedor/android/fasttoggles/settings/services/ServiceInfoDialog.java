/*
 * Shows a service's description as styled HTML in a title-less dialog that back presses do not
 * close. newInstance puts the service id into the arguments, and onCreate reads it back and sets
 * the style. onCreateView then looks the service up and fills the text from its description string
 * resource.
 */
package evdedor.android.fasttoggles.settings.services;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

/**
 *         Dialog, that shows information about the service
 *
 */
public final class ServiceInfoDialog extends DialogFragment implements View.OnClickListener {

    /*
     * Service id for which info is displayed
     * */
    private int serviceId;


    /**
     * Creates a new dialog instance
     *
     * @param serviceIdToShow - id of the service for which info will be displayed
     * @return ServiceInfoDialog class instance
     */
    public static ServiceInfoDialog newInstance(final int serviceIdToShow) {
        ServiceInfoDialog f = new ServiceInfoDialog();
        Bundle args = new Bundle();
        // The id travels in the arguments Bundle, which the framework keeps with the fragment,
        // rather than in a constructor parameter.
        args.putInt("101", serviceIdToShow);
        f.setArguments(args);
        return f;
    }


    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }


    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanseState) {
        super.onCreate(savedInstanseState);

        serviceId = getArguments().getInt("101");

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        // With cancel disabled, the close button's onClick is the way out of the dialog.
        setCancelable(false);
    }


    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanseState) {

        View v = inflater.inflate(R.layout.layout_fragment_dialog_service_info, container, false);
        TextView txtDescr = (TextView) v.findViewById(R.id.id_fragment_dialog_service_info_text);

        ToggleService service = ServiceRegistry.getService(serviceId);
        // With no registered service, the description text is left unset.
        if (service != null) {
            // The description resource is read as a string and parsed by Html.fromHtml, so its
            // markup shows as styled text.
            txtDescr.setText(Html.fromHtml(getString(service.getServiceDescriptionResId())));
        }

        ((Button) v.findViewById(R.id.id_fragment_dialog_service_button_close)).setOnClickListener(this);

        return v;
    }
}
