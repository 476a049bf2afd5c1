/*
 * Shows and saves the settings of one wallpaper-changing service, whose id comes from the host
 * activity's intent. onCreate builds the shared state: the load lock, a directory-to-images map, a
 * thumbnail cache, and the checked list read from settings. The adapter is handed these same
 * instances, so anything loadFiles puts in them appears once notifyDataSetChanged runs.
 * onCreateView binds each control to its stored value, builds a settings tab and a files tab, and
 * starts a LoadFilesTask unless a load already holds the lock. showList reveals the list only once
 * the lock is free. onStop writes every value back and notifies the service, and onDetach recycles
 * the cached thumbnails.
 */
package evdedor.android.fasttoggles.settings.services.wallpapers_change;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TabHost;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.WidgetShape;
import evdedor.android.fasttoggles.ui.colorpicker.ColorPickerDialog;
import evdedor.android.fasttoggles.ui.colorpicker.ColorPickerListener;
import evdedor.android.fasttoggles.ui.filechooser.files.FileUtils;
import evdedor.android.fasttoggles.utils.ThemeType;
import evdedor.android.fasttoggles.utils.ToggleIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public class FragmentSettingsWallpapersChange extends Fragment
    implements View.OnClickListener, TabHost.OnTabChangeListener, SelectionHost, ColorPickerListener {
    private View view;
    private Spinner modeSpinner;
    private Spinner modeTypeSpinner;
    private Spinner alignHorSpinner;
    private Spinner alignVerSpinner;
    private Spinner scaleSpinner;
    private CheckBox stretchHorBox;
    private CheckBox stretchVerBox;
    private CheckBox squeezeHorBox;
    private CheckBox squeezeVerBox;
    Button periodButton;
    private Button bgColorButton;
    /**
     * Background colour as an ARGB int, read in onCreateView with white as the default, changed by
     * onColorSelected and saved again in onStop.
     */
    private int bgColor;
    ExpandableListView listView;
    /**
     * Maps a directory's absolute path to a TreeSet of absolute image paths inside it, so both
     * directories and their images come out sorted by path.
     */
    TreeMap directoryFiles;
    /**
     * Maps an image's absolute path to its thumbnail; paths whose bitmap failed to load are left
     * out, so a later load tries them again.
     */
    TreeMap bitmapCache;
    WallpapersChangeAdapter adapter;
    private MenuHost callback;
    private TabHost tabHost;
    View loadingView;
    private ColorPickerDialog colorPickerDialog;
    /**
     * Settings key scope for this service; it is -1 when the intent has no service id extra.
     */
    int serviceId;
    /**
     * Whether this lock is held decides if a new load may start and if showList may reveal the
     * list; isLocked reports a hold by any thread.
     */
    ReentrantLock loadLock;
	/**
	 * Holds directory paths and image paths mixed together; hasCheckedFile tells them apart by
	 * asking the file system, and onStop saves the whole list.
	 */
	ArrayList checkedList;

	/**
	 * Relies on onCreate having created loadLock, checkedList and adapter first, which the
	 * Fragment lifecycle guarantees. One try block covers all the binding, so an exception leaves
	 * the controls after it unbound, but the finally block still starts the file load.
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_fragment_settings_wallpapers_change, container, false);
		try {
			modeSpinner = (Spinner)view.findViewById(R.id.id_wallpapers_change_param_mode);
			// Each spinner index and checkbox state is restored from settings under its own key,
			// falling back to the literal default given here.
			modeSpinner.setSelection(
					ServiceRegistry.getSettings().getInt(
							serviceId, "wallpapers_change_mode", 0));
			modeTypeSpinner = (Spinner)view.findViewById(R.id.id_wallpapers_change_param_mode_type);
			modeTypeSpinner.setSelection(
					ServiceRegistry.getSettings().getInt(
							serviceId, "wallpapers_change_mode_type", 0));
			alignHorSpinner = (Spinner)view.findViewById(R.id.id_wallpapers_change_param_align_hor);
			alignHorSpinner.setSelection(
					ServiceRegistry.getSettings().getInt(
							serviceId, "wallpapers_change_align_hor", 1));
			alignVerSpinner = (Spinner)view.findViewById(R.id.id_wallpapers_change_param_align_ver);
			alignVerSpinner.setSelection(
					ServiceRegistry.getSettings().getInt(
							serviceId, "wallpapers_change_align_ver", 1));
			scaleSpinner = (Spinner)view.findViewById(R.id.id_wallpapers_change_param_mode_scale);
			scaleSpinner.setSelection(
					ServiceRegistry.getSettings().getInt(
									serviceId, "wallpapers_change_scale_mode", 0));
			squeezeHorBox = (CheckBox)view.findViewById(R.id.id_wallpapers_change_param_squeeze_hor);
			squeezeHorBox.setChecked(
					ServiceRegistry.getSettings().getBoolean(
									serviceId, "wallpapers_change_squeeze_hor", true));
			squeezeVerBox = (CheckBox)view.findViewById(R.id.id_wallpapers_change_param_squeeze_ver);
			squeezeVerBox.setChecked(
					ServiceRegistry.getSettings().getBoolean(
									serviceId, "wallpapers_change_squeeze_ver", true));
			stretchHorBox = (CheckBox)view.findViewById(R.id.id_wallpapers_change_param_stretch_hor);
			stretchHorBox.setChecked(
					ServiceRegistry.getSettings().getBoolean(
									serviceId, "wallpapers_change_stretch_hor", true));
			stretchVerBox = (CheckBox)view.findViewById(R.id.id_wallpapers_change_param_stretch_ver);
			stretchVerBox.setChecked(
					ServiceRegistry.getSettings().getBoolean(
									serviceId, "wallpapers_change_stretch_ver", true));
			periodButton = (Button)view.findViewById(R.id.id_wallpapers_change_param_period);
			periodButton.setOnClickListener(this);

			// The default white comes from the platform colour resource, so it is only used when
			// no colour has been saved yet.
			bgColor = 
					ServiceRegistry.getSettings().getInt(
							serviceId, 
							"wallpapers_change_bg_color", 
							ServiceRegistry.getContext().getResources().getColor(
									android.R.color.white));

				bgColorButton = (Button)view.findViewById(R.id.id_wallpapers_change_param_bg_color);
			// View.setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable with the same drawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				bgColorButton.setBackground(
						ToggleIcons.createShapeDrawable(
								ThemeType.TYPE_COLOR, 
								bgColor, 
								WidgetShape.RECTANGLE, 
								0, 
								false, 
								false));		
			}else{
					bgColorButton.
					setBackgroundDrawable(
							ToggleIcons.createShapeDrawable(
									ThemeType.TYPE_COLOR, 
									bgColor, 
									WidgetShape.RECTANGLE, 
									0, 
									false, 
									false));
			}
				bgColorButton.setOnClickListener(
					this);

			// Hours default to 0 and minutes to 1, so a first run shows a one-minute period.
			int hours = 
					ServiceRegistry.getSettings().getInt(
							serviceId, 
							"wallpapers_change_period_hours", 
							0);
			int minutes =ServiceRegistry.getSettings().getInt(
							serviceId, 
							"wallpapers_change_period_minutes", 
							1);
			// Written as "H:M" with no zero padding, for example 0 hours and 1 minute gives "0:1";
			// onClick and onStop both rebuild the numbers by splitting this text on ':'.
			periodButton.setText(String.valueOf(hours) + ":" + String.valueOf(minutes));
			// framework-internal view id
			View fieldView = periodButton.findViewById(16909085);
			// The lookup may find nothing, so the view is hidden only when it exists.
			if (fieldView != null) fieldView.setVisibility(View.GONE);


				tabHost = (TabHost)view.findViewById(android.R.id.tabhost);
				// A TabHost found with findViewById must have setup() called before tabs are
				// added.
				tabHost.setup();
				tabHost.setOnTabChangedListener(this);
				TabHost.TabSpec tabSpec;
				tabSpec = tabHost.newTabSpec("tab1");
				tabSpec.setContent(R.id.id_wallpapers_change_tab_settings);
				tabSpec.setIndicator(getResources().getString(R.string.label_dialog_settings));
				tabHost.addTab(tabSpec);
				// The tag "tab2" is what onTabChanged checks to tell the files tab apart.
				tabSpec = tabHost.newTabSpec("tab2");
				tabSpec.setContent(R.id.id_wallpapers_change_tab_files);
				tabSpec.setIndicator(getResources().getString(R.string.label_service_wallpapers_change_files));
				tabHost.addTab(tabSpec);
				tabHost.setCurrentTab(0);

				// The loading view stays visible and the list stays hidden until showList runs
				// with the lock free.
				loadingView= view.findViewById(R.id.id_wallpapers_change_list_loading);
	            loadingView.setVisibility(View.VISIBLE);
				listView = (ExpandableListView)view.findViewById(R.id.id_wallpapers_change_list);
				listView.setAdapter(adapter);
				listView.setGroupIndicator(null);
				listView.setVisibility(View.GONE);
		
				listView.setDividerHeight(2);
			
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
		}finally{
            // Started in finally so the load runs even if binding a control failed; it is skipped
            // while a running load holds the lock.
            if (!loadLock.isLocked())
            	new LoadFilesTask( 
            			this,
            			this, 
            			checkedList, 
            			false).executeOnExecutor(
                                       AsyncTask.THREAD_POOL_EXECUTOR,
                                       new Void[0]);
		}
		return view;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Tells the host activity that this fragment adds menu entries, which refresh and
	    // onTabChanged later show or hide through the callback.
	    setHasOptionsMenu(true);
	    try{
	    	this.loadLock = new ReentrantLock();
			final Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null && extras.containsKey("intent_extra_service_id")){
				// Any later settings read or write uses this id, so it is set before the checked
				// list is read.
				serviceId = extras.getInt("intent_extra_service_id");
			}else{
				serviceId = -1;
			}
	    	bitmapCache = new TreeMap<String,Bitmap>();
	    	this.directoryFiles = new TreeMap();
			// A missing saved list comes back as null and is replaced by an empty one, so later
			// code can assume a list.
			this.checkedList = 
					ServiceRegistry.getSettings().getStringList(
					serviceId, 
					"wallpapers_change_checked_list");

			if (checkedList == null) 
				checkedList = new ArrayList<String>();
	    
			// The adapter gets the live map, list and cache rather than copies; this fragment must
			// call notifyDataSetChanged after changing them.
			adapter = 
	    		new WallpapersChangeAdapter(getActivity(), directoryFiles, checkedList, bitmapCache, this);
	    }catch (Exception e){
	    	ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
	    }
	}
	
	@Override
	public void onAttach(Activity activity) {
	    // callback stays null when the activity does not implement MenuHost, and the menu code in
	    // refresh and onTabChanged then does nothing.
	    if(activity instanceof MenuHost){
	        callback = (MenuHost)activity;
	    }
	    super.onAttach(activity);
	}
	
	/* get the current list of images from the media store */
	final ArrayList queryImagePaths() {
	    // Returns an empty list when the query throws, for example when the resolver returns a
	    // null cursor.
	    ArrayList imagePaths = new ArrayList();
	    try{
		    // No selection, arguments or sort order are passed, so every row in external image
		    // storage is read in the provider's default order.
		    final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		    Cursor cursor = 
		    		getActivity().getContentResolver().query(
		                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		                            columns, 
		                            null,
		                            null, 
		                            null);
		    while (cursor.moveToNext()) {
		        //Store the path of the image
		        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		        // Removes duplicate paths with a linear contains check, so the cost grows with the
		        // square of the image count.
		        if (!imagePaths.contains(path))
		        	imagePaths.add(path);
		    }
		    cursor.close();
	    }catch (Exception e){
	    	ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
	    }
	    return imagePaths;
	}

	/* shows the file list once no load is running any more */
	static void showList(FragmentSettingsWallpapersChange fragment) {
		try{
			// A caller that still holds the lock gets no change here. The divider height is reset
			// to 2 because setSelected set it to 0 while loading.
			if (!fragment.loadLock.isLocked()){
				fragment.loadingView.setVisibility(View.GONE);
				fragment.listView.setDividerHeight(2);
				fragment.listView.setVisibility(View.VISIBLE);
				fragment.adapter.notifyDataSetChanged();
			}
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
		}
	}

	/* fills the directory map, the thumbnail cache and the checked list from the given paths */
	static void loadFiles(FragmentSettingsWallpapersChange fragment, ArrayList paths, boolean loadSystemImages) {
		// Defaults to true, so the first load ever made for a service also pulls in every
		// media-store image; the flag is cleared once a pass ends without an exception.
		boolean initDataFirst = ServiceRegistry.getSettings().getBoolean(
				fragment.serviceId, "wallpapers_change_init_data_first", true);
		try{
			// allPaths is filled before the clear below, so a paths list that is the same object
			// as checkedList still feeds this pass.
			ArrayList allPaths = new ArrayList();
			if (initDataFirst || loadSystemImages){
				allPaths.addAll(fragment.queryImagePaths());
			}
			if (paths != null && paths.size() > 0){
				allPaths.addAll(paths);
			}
			// A normal load rebuilds the map and the selection from the input alone. A
			// system-image load adds to what is already there and checks no image files, only
			// their directories.
			if (!loadSystemImages){
				fragment.directoryFiles.clear();
				fragment.checkedList.clear();
			}
			for (int i = 0; i < allPaths.size(); i++){
				String path = (String)allPaths.get(i);
				File file = new File(path);
				// A directory in the input is checked itself, but its images are checked only if
				// they were also in the input. For example, input ["/a"] with /a/x.jpg gives
				// directoryFiles {"/a": {"/a/x.jpg"}} and checkedList ["/a"].
				if (file.isDirectory()){
					if (!fragment.checkedList.contains(file.getAbsolutePath())){
						fragment.checkedList.add(file.getAbsolutePath());
					}
					// An unreadable folder lists nothing rather than ending the load.
					File[] children = file.listFiles(FileUtils.imageFilter);
					for (File child : children != null ? children : new File[0]){
						// Each thumbnail is decoded once per path at a requested 150 by 150 and
						// then reused from the cache on later passes.
						if (!fragment.bitmapCache.containsKey(child.getAbsolutePath())){
							Bitmap bitmap = ToggleIcons.loadScaledBitmap(child, 150, 150);
							if (bitmap != null){
								fragment.bitmapCache.put(child.getAbsolutePath(), bitmap);
							}
						}
						if (fragment.directoryFiles.containsKey(file.getAbsolutePath())){
							TreeSet files = (TreeSet)fragment.directoryFiles.get(file.getAbsolutePath());
							if (!files.contains(child.getAbsolutePath())){
								files.add(child.getAbsolutePath());
								if (allPaths.contains(child.getAbsolutePath()) && !loadSystemImages
										&& !fragment.checkedList.contains(child.getAbsolutePath())){
									fragment.checkedList.add(child.getAbsolutePath());
								}
							}
						}else{
							TreeSet files = new TreeSet();
							files.add(child.getAbsolutePath());
							if (allPaths.contains(child.getAbsolutePath()) && !loadSystemImages
									&& !fragment.checkedList.contains(child.getAbsolutePath())){
								fragment.checkedList.add(child.getAbsolutePath());
							}
							fragment.directoryFiles.put(file.getAbsolutePath(), files);
						}
					}
				}else{
					// A single image goes into its parent directory's set, creating that set from
					// all image siblings the first time this directory is seen in this map.
					if (!fragment.bitmapCache.containsKey(file.getAbsolutePath())){
						Bitmap bitmap = ToggleIcons.loadScaledBitmap(file, 150, 150);
						if (bitmap != null){
							fragment.bitmapCache.put(file.getAbsolutePath(), bitmap);
						}
					}
					if (fragment.directoryFiles.containsKey(file.getParentFile().getAbsolutePath())){
						TreeSet files = (TreeSet)fragment.directoryFiles.get(file.getParentFile().getAbsolutePath());
						if (!files.contains(file.getAbsolutePath())){
							files.add(file.getAbsolutePath());
						}
					}else{
						// For example, input ["/a/x.jpg"] where /a holds x.jpg and y.jpg gives
						// {"/a": {x.jpg, y.jpg}}. The checked list becomes ["/a/x.jpg", "/a"],
						// with y.jpg unchecked.
						TreeSet files = new TreeSet();
						// The first file seen in a directory pulls in all image siblings of that
						// directory. Only siblings that were also in the input get checked.
						// A folder deleted or unreadable since the path was saved lists nothing.
						File[] siblings = file.getParentFile().listFiles(FileUtils.imageFilter);
						for (File sibling : siblings != null ? siblings : new File[0]){
							files.add(sibling.getAbsolutePath());
							if (!fragment.bitmapCache.containsKey(sibling.getAbsolutePath())){
								Bitmap bitmap = ToggleIcons.loadScaledBitmap(sibling, 150, 150);
								if (bitmap != null){
									fragment.bitmapCache.put(sibling.getAbsolutePath(), bitmap);
								}
							}
							if (allPaths.contains(sibling.getAbsolutePath()) && !loadSystemImages
									&& !fragment.checkedList.contains(sibling.getAbsolutePath())){
								fragment.checkedList.add(sibling.getAbsolutePath());
							}
							fragment.directoryFiles.put(file.getParentFile().getAbsolutePath(), files);
						}
					}
					// The parent directory is checked even on a system-image load, which is how
					// media-store folders appear as selected groups.
					if (!fragment.checkedList.contains(file.getParentFile().getAbsolutePath())){
						fragment.checkedList.add(file.getParentFile().getAbsolutePath());
					}
					if (!loadSystemImages && !fragment.checkedList.contains(file.getAbsolutePath())){
						fragment.checkedList.add(file.getAbsolutePath());
					}
				}
			}
			// Inside the try, so an exception anywhere in the pass leaves the flag set and the
			// next load queries the media store again.
			ServiceRegistry.getSettings().putBoolean(fragment.serviceId, "wallpapers_change_init_data_first", false);
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
		}
	}
	
	 /**
	  * Returns true only if at least one checked entry is an existing regular file; directories
	  * and paths deleted since they were saved do not count.
	  */
	 private boolean hasCheckedFile() {
			try{
				if (checkedList != null && checkedList.size() > 0){
					// This only excludes other code that also synchronizes on checkedList.
					synchronized (checkedList){
						for (int i = 0; i < checkedList.size(); i++){
							File f = new File((String)checkedList.get(i));
							if (f.isFile()){
								return true;
							}
						}
					}
				}
			}catch (Exception e){
				ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
			}
			return false;
		}

	/**
	 * A non-empty selection switches to the files tab and shows the loading view before reloading.
	 * If a load already holds the lock, the new selection is not loaded and the loading view stays
	 * until showList runs. An empty or null selection clears the map and list right away.
	 */
	@Override
	public final void setSelected(ArrayList checked) {
		try{
			if (checked != null && checked.size() > 0){
				tabHost.setCurrentTab(1);
		        listView.setDividerHeight(0);
               	listView.setVisibility(View.GONE);
               	loadingView.setVisibility(View.VISIBLE);
        		if (!loadLock.isLocked()){
        			new LoadFilesTask(this, this, checked, false).executeOnExecutor(
					               AsyncTask.THREAD_POOL_EXECUTOR,
					               new Void[0]);
        		}
			}else{
				directoryFiles.clear();
				checkedList.clear();
				adapter.notifyDataSetChanged();
			}
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
		}

	}
     
	@Override
	public final ArrayList getSelected() {
		// Returns the live list, so a caller's changes go straight into what onStop saves.
		return checkedList;
	}

	@Override
	public final boolean isLocked() {
		return loadLock.isLocked();
	}

	@Override
	public final void askLoadSystemImages() {
        // The question is only asked when no load is running; the yes answer is handled by
        // ReloadClickListener.
        if (!loadLock.isLocked()){
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.label_service_calls_record_normal_load_system_images_q)
			.setPositiveButton(R.string.label_dialog_yes, 
					new ReloadClickListener(this))
			.setNegativeButton(R.string.label_dialog_no, null)
			.show();
        }
	}
	
	@Override
	public final void askClearData() {
		try{
			// The dialog needs an adapter to exist; the yes answer is handled by
			// DeleteFilesListener.
			if (adapter != null){
				new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.label_service_wallpapers_change_dialog_clear_data)
				.setPositiveButton(R.string.label_dialog_yes, 
						new DeleteFilesListener(this))
				.setNegativeButton(R.string.label_dialog_no, null)
				.show();
			}
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
		}
	}    

	@Override
	public final void refresh() {
		// The clear-data entry is shown only while a real image file is checked; the adapter is
		// refreshed in every case.
		if (callback != null && callback.getClearDataMenuItem() !=  null)
			callback.getClearDataMenuItem().setVisible(hasCheckedFile());
		adapter.notifyDataSetChanged();
	}
	
	 @Override
	 public void onTabChanged(String tag) {
		 // The add, add-system and clear entries are visible only on the files tab, and clear also
		 // needs a checked file.
		 if (callback != null && callback.getAddFilesMenuItem() !=  null && callback.getClearDataMenuItem() !=  null){
			 callback.getAddFilesMenuItem().setVisible(tag.equals("tab2"));
			 callback.getAddSystemMenuItem().setVisible(tag.equals("tab2"));
			 callback.getClearDataMenuItem().setVisible(tag.equals("tab2") && hasCheckedFile());
		 }
	}

	@Override
	public final void onColorSelected(int color, int id) {
		try{
			bgColor = color;
			Button colorButton = (Button)view.findViewById(id);
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_bg_color", 
					bgColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				colorButton.setBackground(
						ToggleIcons.createShapeDrawable(
								ThemeType.TYPE_COLOR, 
								bgColor, 
								WidgetShape.RECTANGLE, 
								0, 
								false, 
								false));		
			}else{
					colorButton.
					setBackgroundDrawable(
							ToggleIcons.createShapeDrawable(
									ThemeType.TYPE_COLOR, 
									bgColor, 
									WidgetShape.RECTANGLE, 
									0, 
									false, 
									false));
			}
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
		}
	}	    

	@Override
	public void onClick(View view) {
		try{
			if (view.getId() == R.id.id_wallpapers_change_param_period){
				// Rebuilds the initial hour and minute from the "H:M" button text; text without a
				// ':' throws and is only logged.
				String time = periodButton.getText().toString();
				String[] timeArray = time.split(":");
				OnTimeSetListener listener = new TimeSetListener(this);
		        // The last argument turns on 24-hour mode, so hours above 12 are shown as they
		        // are.
		        TimePickerDialog dlg = 
		                new TimePickerDialog(
		                		callback.getContext(), 
		                		listener, 
		                        Integer.valueOf(timeArray[0].toString().trim()).intValue(), 
		                        Integer.valueOf(timeArray[1].toString().trim()).intValue(), 
		                        true);
		        dlg.setTitle(R.string.label_service_voice_record_time_hours_minutes);
		        dlg.show();
			}
			if (view.getId() == R.id.id_wallpapers_change_param_bg_color){
				colorPickerDialog = 
	                    new ColorPickerDialog(
	                    		getActivity(), 
	                    		bgColor);
	            colorPickerDialog.setOnColorSelectedListener(this);
	            // With the alpha slider on, the chosen colour can be partly transparent.
	            colorPickerDialog.setAlphaSliderVisible(true);
	            colorPickerDialog.setCancelable(true);
	            colorPickerDialog.setCanceledOnTouchOutside(false);
	            colorPickerDialog.showForView(R.id.id_wallpapers_change_param_bg_color);	
			}
			
        }catch (Exception e){
        	ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
        }

	}

	
	@Override
	public void onStop(){
		try{
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_mode", 
					(modeSpinner != null) ? modeSpinner.getSelectedItemPosition() : 0);
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_mode_type", 
					modeTypeSpinner != null ? modeTypeSpinner.getSelectedItemPosition() : 0);
			// Cleared here as well as in loadFiles, so leaving the screen before the first load
			// finishes still stops the media-store import on the next visit.
			ServiceRegistry.getSettings().putBoolean(
					serviceId, 
					"wallpapers_change_init_data_first", 
					false);
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_bg_color", 
					bgColor);
			// Alignment and scale store getSelectedItemId while mode and mode type store
			// getSelectedItemPosition; both are read back in onCreateView with setSelection.
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_align_hor", 
					(int)alignHorSpinner.getSelectedItemId());
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_align_ver", 
					(int)alignVerSpinner.getSelectedItemId());
			ServiceRegistry.getSettings().putBoolean(
					serviceId, 
					"wallpapers_change_stretch_hor", 
					stretchHorBox.isChecked());
			ServiceRegistry.getSettings().putBoolean(
					serviceId, 
					"wallpapers_change_stretch_ver", 
					stretchVerBox.isChecked());
			ServiceRegistry.getSettings().putBoolean(
					serviceId, 
					"wallpapers_change_squeeze_hor", 
					squeezeHorBox.isChecked());
			ServiceRegistry.getSettings().putBoolean(
					serviceId, 
					"wallpapers_change_squeeze_ver", 
					squeezeVerBox.isChecked());
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_period_hours", 
					(periodButton != null) ? 
							Integer.valueOf(periodButton.getText().toString().split(":")[0]).intValue() : 0);
			// A zero period is saved as one minute: "0:0" stores 0 hours and 1 minute, while "2:0"
			// stores 2 hours and 0 minutes.
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_period_minutes", 
					(periodButton != null) ? 
							Integer.valueOf(periodButton.getText().toString().split(":")[0]).intValue() == 0 && 
							Integer.valueOf(periodButton.getText().toString().split(":")[1]).intValue() == 0 ? 1 : 
								Integer.valueOf(periodButton.getText().toString().split(":")[1]).intValue() : 1);
			ServiceRegistry.getSettings().putInt(
					serviceId, 
					"wallpapers_change_scale_mode", 
					(int)scaleSpinner.getSelectedItemId());
			ServiceRegistry.getSettings().putStringList(
					serviceId, 
					"wallpapers_change_checked_list", 
					checkedList);
			// The service is looked up by id and notified only if it is registered.
			ToggleService service = ServiceRegistry.getService(serviceId);
			if (service != null){
				service.onSettingsChanging(null);
			}
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
		}
		super.onStop();
	}
	
	@Override
	public void onDetach(){
		try{
			//release Bitmaps
			if(bitmapCache != null && bitmapCache.size() > 0){
				// Every cached thumbnail is recycled but left in the map, so nothing may draw from
				// bitmapCache after this point.
				for (Map.Entry<String, Bitmap> entry : (Set<Map.Entry<String, Bitmap>>) bitmapCache.entrySet()) {
					if (entry.getValue() != null && !entry.getValue().isRecycled()){
						entry.getValue().recycle();
					}
				}
			}
		}catch (Exception e){
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage() , e);
		}finally{
			// Called in finally so the fragment detaches even if recycling throws.
			super.onDetach();
		}
	}
}
