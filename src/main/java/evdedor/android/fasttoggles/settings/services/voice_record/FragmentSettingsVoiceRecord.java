/*
 * Settings screen for voice recording: the folder, quality, maximum length and free space limit,
 * plus space figures for the chosen folder. The host activity pushes stored values in with the
 * setters and pulls them back with the getters. The maximum time lives only as the "hours:minutes"
 * text of maxTimeButton. setMaxTime, MaxTimeListener and the getters all write or parse that text,
 * so they must keep that exact format. Path selection is delegated to the attached PathPickerHost.
 */
package evdedor.android.fasttoggles.settings.services.voice_record;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.AppConstants;

public class FragmentSettingsVoiceRecord extends Fragment implements View.OnClickListener{
	
	private PathPickerHost listener;
	private TextView pathField;
	private EditText freeSpaceLimitField;
	private Spinner qualitySpinner;
	private ImageButton pathButton;
	/**
	 * Package-private so MaxTimeListener can set its text; the text is the only store of the time
	 * value.
	 */
	Button maxTimeButton;
	private TextView totalSpaceView;
	private TextView freeSpaceView;
	/**
	 * Returned by getPath before the view exists, and shown as the initial path.
	 */
	private static String defaultPath=AppConstants.fileSeparator;
	private View view;
	
	public final void setMaxTime(int hours, int minutes){
		if(maxTimeButton!=null){
			// Minutes are not zero-padded, so 1 hour 5 minutes gives "1:5"; Integer.valueOf parses
			// either form.
			String maxTimeValue=String.valueOf(hours)+":"+String.valueOf(minutes);
			maxTimeButton.setText(maxTimeValue);
		}
	}
	
	public final int getHours(){
		// Returns 0 when the view is not yet created.
		int hours=0;
		if(maxTimeButton!=null){
			String time=maxTimeButton.getText().toString();
			String[] values=time.split(":");
			hours=Integer.valueOf(values[0]);
		}
		return hours;
	}
	
	public final int getMinutes(){
		// Returns 1 when no view exists.
		int minutes=1;
		if(maxTimeButton!=null){
			String time=maxTimeButton.getText().toString();
			String[] values=time.split(":");
			int hour=Integer.valueOf(values[0]);
			// Both parts are parsed so that a zero total can be detected. For example, "0:0"
			// returns 1, "2:0" returns 0 and "0:30" returns 30.
			int minuteValue=Integer.valueOf(values[1]);
			// A zero total time falls back to one minute
			if(hour!=0||minuteValue!=0){
				minutes=Integer.valueOf(values[1]);
			}
		}
		return minutes;
	}
	
	public final String getPath(){
		if(pathField!=null){
			return pathField.getText().toString();
		}
		return defaultPath;
	}
	
	public final int getFreeSpaceLimit(){
		// An empty field returns 0. Non-numeric text would throw NumberFormatException.
		if(freeSpaceLimitField.getText().length()==0){
			return 0;
		}
		return Integer.valueOf(freeSpaceLimitField.getText().toString());
	}
	
	public final int getQuality(){
		if(qualitySpinner!=null){
			// The spinner position is the stored value, so the order of the spinner entries
			// defines what each quality number means.
			return qualitySpinner.getSelectedItemPosition();
		}
		return 1;
	}
	
	public final void setPath(final String value){
		// An empty string is ignored, so the current path and space figures stay.
		if (pathField != null && "".equals(value) == false) {
			pathField.setText(value);
			// The space figures are recomputed for every new path shown.
			totalSpaceView.setText(String.valueOf(ToggleIcons.getTotalSpaceKb(value)));
			freeSpaceView.setText(String.valueOf(ToggleIcons.getFreeSpaceKb(value)));
		}
	}
	
	public final void setFreeSpaceLimit(int value){
		freeSpaceLimitField.setText(String.valueOf(value));
	}
	
	public final void setQuality(int value){
		if(qualitySpinner!=null){
			qualitySpinner.setSelection(value, true);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement PathPickerHost, or this cast throws.
		listener =(PathPickerHost) activity;
		super.onAttach(activity);
	}	

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.id_settings_voice_record_path_button) {
	        if(listener != null){
	        	listener.openPathChooser(pathField);
	        }
		}else if(v.getId()==R.id.id_settings_voice_record_max_time_field){
			String time=maxTimeButton.getText().toString();
			String[] timeValues = time.split(":");
			// The picker opens at the current value, in 24-hour mode, and reports back through
			// MaxTimeListener.
			TimePickerDialog timePickerDialog=new TimePickerDialog(listener.getContext(), new MaxTimeListener(this),Integer.valueOf(timeValues[0]), Integer.valueOf(timeValues[1]), true);
			timePickerDialog.setTitle(R.string.label_service_voice_record_time_hours_minutes);
			timePickerDialog.show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Find views
		view = inflater.inflate(R.layout.layout_fragment_settings_voice_record, container, false);
		qualitySpinner = (Spinner)view.findViewById(R.id.id_settings_voice_record_quality_field);
		// Starts on quality 1, matching the getQuality fallback, until setQuality replaces it.
		qualitySpinner.setSelection(1);
		totalSpaceView = (TextView)view.findViewById(R.id.id_settings_voice_record_total_space);
		freeSpaceView = (TextView)view.findViewById(R.id.id_settings_voice_record_free_space);
		freeSpaceLimitField = (EditText)view.findViewById(R.id.id_settings_voice_record_free_space_limit);
		pathField = (TextView)view.findViewById(R.id.id_settings_voice_record_path_field);
		pathField.setText(defaultPath);
		maxTimeButton = (Button)view.findViewById(R.id.id_settings_voice_record_max_time_field);
		// The initial max time is 0:1, a one-minute value, until setMaxTime replaces it.
		maxTimeButton.setText(String.valueOf(0)+":"+String.valueOf(1));
		maxTimeButton.setOnClickListener(this);
		pathButton = (ImageButton) view.findViewById(R.id.id_settings_voice_record_path_button);
		pathButton.setOnClickListener(this);
		// Hide a platform child view if it is present
		View innerView=maxTimeButton.findViewById(16909085);
		if(innerView!=null){
			innerView.setVisibility(View.GONE);
		}
		return view;
	}
	
	@Override
	public void onDetach() {		
		super.onDetach();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
