/*
 * Shows a help screen with a buy button and a cancel button, plus an action bar whose home button
 * closes it. The buy label shows the price of the service whose id ServiceRegistry last recorded.
 * onCreate sets the result to RESULT_OK first. Only a buy click then replaces the result with that
 * service id before finishing, so the caller can tell cancel or home apart from buy.
 */
package evdedor.android.fasttoggles.help;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;

public class ActivityHelp extends FragmentActivity implements View.OnClickListener
{
    private Button buyButton;
    private Button cancelButton;

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.id_activity_help_button_buy)
        {
            // The result code carries the service id itself and not an OK or cancel value.
            setResult(ServiceRegistry.getLastServiceId());
        }
        
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Action Bar -------------------------------------------------------------------------------------------------------------------
        final ActionBar ab = getActionBar();
        ab.setTitle(R.string.label_app_status_what);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // ------------------------------------------------------------------------------------------------------------- Action Bar ---
        
        setResult(RESULT_OK);
        
        setContentView(R.layout.layout_activity_help);

        buyButton = (Button) findViewById(R.id.id_activity_help_button_buy);
        buyButton.setOnClickListener(this);
        // With no service for the last id, the buy button keeps the text from the layout.
        ToggleService tService = ServiceRegistry.getService(ServiceRegistry.getLastServiceId());
        if(tService != null)
        {
            String s = getResources().getString(R.string.label_dialog_buy) + " (" + tService.getPrice() + ")";
            // An empty price adds a small red note under the label, e.g. the label, then " ()",
            // then the no-connection text on its own line.
            if("".equals(tService.getPrice()))
            {
                s += "<br/><small><font color=\"red\">" + getResources().getString(R.string.label_activity_services_list_no_connection) + "</font></small>";
            }
            buyButton.setText(Html.fromHtml(s));
        }

        cancelButton = (Button) findViewById(R.id.id_activity_help_button_cancel);
        cancelButton.setOnClickListener(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean result = true;

        switch (item.getItemId()) 
        {
            case android.R.id.home:
                // Home closes the screen with the RESULT_OK set in onCreate.
                finish();
                break;
                
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
