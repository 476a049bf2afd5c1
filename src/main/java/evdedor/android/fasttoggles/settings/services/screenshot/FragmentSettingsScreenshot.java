/*
 * Screenshot settings form with an editable delay, a mode spinner with a line describing the
 * chosen mode, and a folder label with a button. The hosting activity drives it: it pushes stored
 * values through setDelay and setMode and reads them back with getDelay and getMode. The button
 * asks the host, taken from the attached activity, to open a path picker at the shown folder. The
 * view fields are set only in onCreateView, so the setters and getters work only after it has run.
 */
package evdedor.android.fasttoggles.settings.services.screenshot;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;

import java.io.File;

public class FragmentSettingsScreenshot
	extends Fragment 
	implements View.OnClickListener, AdapterView.OnItemSelectedListener 
{
	private EditText delayEdit;
	private TextView pathView;
	private TextView modeInfo;
	private Spinner modeSpinner;
	private View view;
	/**
	 * Set in onAttach by casting the activity, so the hosting activity must implement
	 * PathPickerHost or the cast throws ClassCastException.
	 */
	private PathPickerHost host;
	
	
    public final void setDelay(int delay)
    {
    	delayEdit.setText(String.valueOf(delay));
    }
    public final void setMode(int index)
    {
    	modeSpinner.setSelection(index);
    	// Index 0 means manual and any other index shows the automatic description; onItemSelected
    	// applies the same rule so the text follows the user's choice.
    	if (index == 0)
    	{
    		modeInfo.setText(R.string.label_service_screenshot_mode_manual);
    	}
    	else
    	{
    		modeInfo.setText(R.string.label_service_screenshot_mode_auto);
    	}
    }
    
    
    public final int getDelay()
    {
    	// An empty field reads as 0, and other text is parsed with Integer.valueOf, so "3" gives 3
    	// while non-numeric text throws NumberFormatException.
    	return delayEdit.getEditableText().length() == 0 ? 0 : Integer.valueOf(delayEdit.getEditableText().toString());
    }
    public final int getMode()
    {
    	// The selected spinner index is what the activity stores as the mode.
    	return modeSpinner.getSelectedItemPosition();
    }    
    
    
    @Override
    public void onClick(View v) 
    {
    	// The click does nothing when no host is attached.
    	if (host != null)
    	{
    		host.openPathPicker(pathView.getText().toString());
    	}
    }


	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) 
	{
    	if (position == 0)
    	{
    		modeInfo.setText(R.string.label_service_screenshot_mode_manual);
    	}
    	else
    	{
    		modeInfo.setText(R.string.label_service_screenshot_mode_auto);
    	} 
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{	
	}
	
	@Override
	public void onAttach(Activity attachedActivity)
	{
		host = (PathPickerHost)attachedActivity;
		super.onAttach(attachedActivity);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        view = inflater.inflate(R.layout.layout_fragment_settings_screenshot, container, false);  
        
        delayEdit = (EditText)view.findViewById(R.id.id_settings_screenshot_delay);
        modeSpinner = (Spinner)view.findViewById(R.id.id_settings_screenshot_mode_list);
        modeSpinner.setOnItemSelectedListener(this);
        
        pathView = (TextView)view.findViewById(R.id.id_settings_screenshot_def_path_for_save);
        modeInfo = (TextView)view.findViewById(R.id.id_settings_screenshot_mode_info);

        ImageButton button = (ImageButton)view.findViewById(R.id.id_settings_screenshot_path_button);
        button.setOnClickListener(this);
        
        // The shown folder is the Screenshots subfolder of the public Pictures directory; it is
        // set again each time the view is created and is not saved.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"); 
        pathView.setText(folder.getAbsolutePath());
        
        return view;
    }

    @Override
    public void onStop() 
    {
    	 super.onStop();
    }

    @Override
	public void onDetach() 
	{
		super.onDetach();
	}    
    
}
