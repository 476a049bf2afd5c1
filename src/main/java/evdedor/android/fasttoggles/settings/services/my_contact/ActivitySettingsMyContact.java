/*
 * Hosts the contact settings screen, showing the home icon as an up button and closing the
 * activity when it is pressed, while other menu items go to the base class.
 */
package evdedor.android.fasttoggles.settings.services.my_contact;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import evdedor.android.fasttoggles.R;

public class ActivitySettingsMyContact 
	extends Activity 
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_settings_my_contact);
		ActionBar actionBar = getActionBar(); 
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.label_service_my_contact_name);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result;
		switch(item.getItemId())
		{
        // The up button only finishes this activity, which returns to whatever screen started it.
        case android.R.id.home: 
            finish();
			result = true;
            break;
        default:
        	result = super.onOptionsItemSelected(item);
		}		
		return result;
	}	
	
}
