/*
 * Edits the voice record settings of one service, identified by the service id in the launching
 * intent, through an embedded settings fragment. onStart reads the stored values, falls back to
 * default folders under external storage when any path is missing, and pushes everything into the
 * fragment. onStop reads the fragment back and stores its values. The activity also acts as the
 * fragment's PathPickerHost: it opens a directory-only file chooser seeded with the current root
 * and path, and on return saves the chosen folder and updates the fragment. rootPath and path live
 * only in this activity and are kept in step with the settings.
 */
package evdedor.android.fasttoggles.settings.services.voice_record;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.ui.filechooser.ActivityFileChooser;
import evdedor.android.fasttoggles.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

public class ActivitySettingsVoiceRecord extends Activity implements PathPickerHost{
	
	private FragmentSettingsVoiceRecord fragment;	
	private String rootPath;
	private String path;
	private int serviceId;

	@Override
	public final Context getContext(){
		return this;
	}
	
	@Override
	public final void openPathChooser(final TextView textField) {
		if (textField != null) {
			Intent intent = new Intent(this.getApplicationContext(), ActivityFileChooser.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);			
			Bundle bundle = new Bundle();
			bundle.putBoolean("param_dirs_only", true);			
			bundle.putBoolean("param_single_select", true);
			bundle.putString("param_root_path", rootPath);
			bundle.putString("param_default_path", path);
			bundle.putBoolean("param_read_only", false);
			intent.putExtras(bundle);
			// The request code must match the check in onActivityResult, or the chosen folder is
			// dropped.
			startActivityForResult(intent, 11123);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 11123){
			// Only result code 1 is treated as a successful pick. Any other code, including a
			// cancel, leaves the settings unchanged.
			if(resultCode == 1){
				if(data != null && data.getExtras() != null){
					ArrayList<String> settingsPaths = data.getExtras().getStringArrayList("file_chooser_selected_files");
					if(settingsPaths != null && settingsPaths.size() > 0){
						// Only the first selected entry is used, which matches the single-select
						// request. It is stored right away rather than waiting for onStop.
						ServiceRegistry.getSettings().putString(serviceId, "voice_record_selected_path", settingsPaths.get(0));
						fragment.setPath(settingsPaths.get(0));
					}
					String tempRootPath = data.getExtras().getString("param_root_path");
					// The chooser may hand back a changed root or current folder. Each is adopted
					// and saved only when present, so a missing extra keeps the earlier value.
					if(tempRootPath != null){
						rootPath = tempRootPath;
						ServiceRegistry.getSettings().putString(serviceId, "voice_record_root_path", rootPath);
					}
					String pathValue = data.getExtras().getString("param_default_path");
					if(pathValue != null){
						path = pathValue;
						ServiceRegistry.getSettings().putString(serviceId, "voice_record_path", path);
					}
				}
			}
		}
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {		
		super.onAttachFragment(fragment);
		// Keeps the settings fragment so the lifecycle methods can fill and read it; other
		// fragments are ignored.
		if(fragment instanceof FragmentSettingsVoiceRecord)
			this.fragment=(FragmentSettingsVoiceRecord) fragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_settings_voice_record);
		ActionBar ab = getActionBar();
		ab.setTitle(R.string.service_name_voice_record);
		ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // Every settings read and write is scoped by this id. getExtras() must be non-null, or
        // onCreate throws.
        serviceId = getIntent().getExtras().getInt("intent_extra_service_id");
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
			//Загружаем настройки
			int quality=ServiceRegistry.getSettings().getInt(serviceId, "voice_record_quality", 1);
			int maxHours=ServiceRegistry.getSettings().getInt(serviceId, "voice_record_hour", 0);
			int maxMinutes=ServiceRegistry.getSettings().getInt(serviceId, "voice_record_minute", 20);
			int freeLimit=ServiceRegistry.getSettings().getInt(serviceId, "voice_record_free_space_limit", 100);
			rootPath=ServiceRegistry.getSettings().getString(serviceId, "voice_record_root_path");
			path=ServiceRegistry.getSettings().getString(serviceId, "voice_record_path");
			String selectedPath=ServiceRegistry.getSettings().getString(serviceId, "voice_record_selected_path");
			//Проверяем загружные настройки, если пусто , то задаем значения по умолчанию
			if(rootPath==null || path==null || selectedPath==null){
				rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.fileSeparator+"FAST_SERVICES");
				// mkdir creates a single level, so the parent folder is made before VOICE_RECORD.
				if(!dir.exists())
					dir.mkdir();
				path = Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.fileSeparator+"FAST_SERVICES"+AppConstants.fileSeparator+"VOICE_RECORD";
				File dir2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.fileSeparator+"FAST_SERVICES"+AppConstants.fileSeparator+"VOICE_RECORD");
				if(!dir2.exists())
					dir2.mkdir();
				selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath()+AppConstants.fileSeparator+"FAST_SERVICES"+AppConstants.fileSeparator+"VOICE_RECORD";
			}
			//Заполняем поля данными
			fragment.setPath(selectedPath);
			fragment.setQuality(quality);
			fragment.setMaxTime(maxHours, maxMinutes);
			fragment.setFreeSpaceLimit(freeLimit);
		}catch(Exception ex){
			// Any failure here, such as a null fragment, is logged, and the fields keep their
			// initial values.
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: ["+ex.getMessage()+"]", ex);
		}		
	}
	
	@Override
	protected void onStop() {
		// Without a fragment nothing is saved, so the stored settings stay as they were.
		if(fragment!=null){
			ServiceRegistry.getSettings().putString(serviceId, "voice_record_selected_path", fragment.getPath());
			ServiceRegistry.getSettings().putInt(serviceId, "voice_record_hour", fragment.getHours());
			ServiceRegistry.getSettings().putInt(serviceId, "voice_record_minute", fragment.getMinutes());
			ServiceRegistry.getSettings().putInt(serviceId, "voice_record_quality", fragment.getQuality());
			ServiceRegistry.getSettings().putInt(serviceId, "voice_record_free_space_limit", fragment.getFreeSpaceLimit());
			ServiceRegistry.getSettings().putString(serviceId, "voice_record_root_path", rootPath);
			ServiceRegistry.getSettings().putString(serviceId, "voice_record_path", path);
		}
		super.onStop();
	}
}
