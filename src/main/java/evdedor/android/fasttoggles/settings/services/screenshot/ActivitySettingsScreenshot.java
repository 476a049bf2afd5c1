/*
 * Hosts the screenshot settings fragment and moves its values between settings storage and the
 * form. The fragment is captured in onAttachFragment; onStart pushes the stored delay and mode
 * into it, and onStop reads them back, saves them and tells the service registered under this id
 * that its settings changed. As the PathPickerHost it also launches the file chooser at the
 * fragment's current path. serviceId is read in onCreate, before onStart needs it.
 */
package evdedor.android.fasttoggles.settings.services.screenshot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.ui.filechooser.ActivityFileChooser;

import java.util.logging.Level;

public class ActivitySettingsScreenshot 
	extends Activity implements PathPickerHost
{
	private int serviceId;
	private FragmentSettingsScreenshot fragment;
	/**
	 * Request code for the chooser launch; onActivityResult only passes results on to the base
	 * class.
	 */
	static private int REQUEST_PATH = 100;
	
    @Override
    public final void openPathPicker(String defPath) 
    {
        try 
        {
        	// открыть выбор файла в указанной папке
        	Intent intent = new Intent(getApplicationContext(), ActivityFileChooser.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	
        	// Chooser options: files as well as folders, a single selection, rooted and opened at
        	// defPath, read-only, view mode 1.
        	Bundle b = new Bundle();
        	b.putBoolean("param_dirs_only", false);
        	b.putBoolean("param_single_select", true);
        	b.putString("param_root_path", defPath);
        	b.putString("param_default_path", defPath);
        	b.putBoolean("param_read_only", true);
        	b.putInt("param_view_mode", 1);
			intent.putExtras(b);
        	
        	startActivityForResult(intent, REQUEST_PATH); 
        } 
        catch (Exception e) 
        {
        	// A failed launch is only logged and the settings screen stays open.
        	ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"], ", e);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		// Only the screenshot fragment is kept; onStart and onStop depend on this field.
		if (fragment instanceof FragmentSettingsScreenshot)
		{
			this.fragment = (FragmentSettingsScreenshot)fragment;
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_settings_screenshot);		

		serviceId = this.getIntent().getExtras().getInt("intent_extra_service_id");
		ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.service_name_screenshot);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result;
		switch(item.getItemId())
		{
        case android.R.id.home: 
            this.finish();
			result = true;
            break;
        default:
        	result = super.onOptionsItemSelected(item);
		}		
		return result;
	}

	@Override
	protected void onStart() 
	{
		// Missing values default to 0, which setMode shows as the manual mode.
		int delay = ServiceRegistry.getSettings().getInt(serviceId, "screenshot_delay", 0);
		int mode = ServiceRegistry.getSettings().getInt(serviceId, "screenshot_mode", 0);
		// fragment is used without a null check here, so it must already be attached and have its
		// views created by the time onStart runs.
		fragment.setDelay(delay);
		fragment.setMode(mode);
	    super.onStart();
	}
	
    @Override
    protected void onStop() 
    {
    	// Nothing is saved when no fragment was attached.
    	if (fragment != null)
    	{
    		try
    		{	
    			ServiceRegistry.getSettings().putInt(serviceId, "screenshot_delay", fragment.getDelay());
    			// The mode is stored as the spinner position index.
    			ServiceRegistry.getSettings().putInt(serviceId, "screenshot_mode", fragment.getMode());
    			ToggleService toggleService = ServiceRegistry.getService(serviceId);
    			if(toggleService != null)
    			{
    				// Only a service registered under this id is notified, with a null argument.
    				toggleService.onSettingsChanging(null);
    			}
    		}
    		catch (Exception e)
    		{
    			// A failure while saving is logged, and super.onStop still runs.
    			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+e.getMessage()+"], ", e);
    		}
    	}
        super.onStop();
    }
	
}
