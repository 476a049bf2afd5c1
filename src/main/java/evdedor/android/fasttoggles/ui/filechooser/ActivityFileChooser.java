/*
 * Lets the user pick files or folders under a storage root and returns the chosen paths to the
 * caller in a result Intent. onCreate reads its settings from the launch extras, or from saved
 * state after recreation. It then builds a FileChooserController that shows folder contents in the
 * content frame and reports back through onSelectionChanged. That callback either rebuilds the
 * custom action bar or, in single-select mode, finishes as soon as anything is selected. A side
 * drawer lists storage roots: tapping one reopens the chooser there, and long-pressing one returns
 * it directly, each accept path setting the same three result extras before calling onBackPressed.
 */
package evdedor.android.fasttoggles.ui.filechooser;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.ui.filechooser.adapter.StorageListAdapter;
import evdedor.android.fasttoggles.ui.filechooser.files.FileChooserHost;
import evdedor.android.fasttoggles.ui.filechooser.files.FileItem;
import evdedor.android.fasttoggles.ui.filechooser.files.StorageRoot;
import evdedor.android.fasttoggles.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment based file/directory chooser activity for Android.
 *  
 * The start activity may set the following parameters:
 *    ArrayList of String file_chooser_selected_files -> list of default file paths
 *    boolean param_single_select 		 -> defines a select by single click mode
 *    boolean param_read_only 			 -> defines if the select is only to choose file or choose and edit it
 * 
 * As result there is a list of files and paths as ArrayList of String
 * 
 */
public class ActivityFileChooser extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FileChooserHost
{
	/**
	 * Result code set on every accepted selection; it has the value 1, so a caller must test for
	 * exactly that value.
	 */
	private static final int ACTIVITY_RESULT_OK = 1;

	private DrawerLayout 		mDrawerLayout;
	private ListView 			drawerList;
	
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Package-visible and filled lazily in onSelectionChanged. ChooserDrawerToggle.onDrawerOpened
	 * reads it directly, so an earlier onSelectionChanged call must have set it; onCreate makes
	 * that call.
	 */
	ActionBar 					actionBar;
	
	private boolean 			singleSelect = false;
	/**
	 * Defaults to true, so folder creation stays hidden unless the caller passes param_read_only
	 * as false.
	 */
	private boolean 			readOnly = true;
	/**
	 * With the value 0, the drawer opens on every onStart and a long press on a root returns that
	 * root as the result; any other value turns off both.
	 */
	private int 				viewMode = 0;
	
	/**
	 * StorageRoot entries, built once per instance; the drawer adapter shares this list, and its
	 * first entry supplies the default root and start path.
	 */
	private List				bookmarks = FileItem.listRoots();
	private StorageListAdapter 	bookmarkAdapter = new StorageListAdapter( this, this.bookmarks);
	FileChooserController	fileChooser;

	/* (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.layout_activity_filechooser);
		
		this.drawerList = (ListView)findViewById( R.id.id_activity_filechooser_left_drawer);
		this.drawerList.setAdapter( bookmarkAdapter);
        this.drawerList.setOnItemClickListener( this);
        this.drawerList.setOnItemLongClickListener( this);
        this.drawerList.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
        this.drawerList.setItemsCanFocus( true);
        this.drawerList.setItemChecked( 0, true);

        // Fallback when there are no roots: both paths become the plain file separator.
        String rootPath 	= AppConstants.fileSeparator;
        String defaultPath 	= AppConstants.fileSeparator;
        
        if( this.bookmarks != null && this.bookmarks.size() > 0)
        {
        	rootPath 	= ((StorageRoot)this.bookmarks.get( 0)).path;
        	defaultPath = ((StorageRoot)this.bookmarks.get( 0)).path;
        }

        boolean dirOnly 		= false;
        this.singleSelect 	 	= false;
        // Starts empty, so a launch without this extra has no preselected files.
        ArrayList<String> selectedFiles 	= new ArrayList<String>();

        // After recreation, saved state replaces the intent extras. Only keys written in
        // onSaveInstanceState come back.
        Bundle extras = ( savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
        
        // Only keys that are present override the defaults, so a caller may pass any subset. For
        // example, passing only param_default_path keeps the first root as root but starts in the
        // given folder.
        if( extras != null)
        {
        	if( extras.containsKey( "param_view_mode"))
        		this.viewMode 		= extras.getInt( "param_view_mode");
        	
        	if( extras.containsKey( "param_root_path"))
        		rootPath 			= extras.getString( "param_root_path");
        	
        	if( extras.containsKey( "param_default_path"))
        		defaultPath 		= extras.getString( "param_default_path");
        	
        	if( extras.containsKey( "param_dirs_only"))
        		dirOnly 			= extras.getBoolean( "param_dirs_only");
        	
        	if( extras.containsKey( "file_chooser_selected_files"))
        		selectedFiles	 	= extras.getStringArrayList( "file_chooser_selected_files");
        	
        	if( extras.containsKey( "param_single_select"))
        		this.singleSelect 	= extras.getBoolean( "param_single_select");
        	
        	if( extras.containsKey( "param_read_only"))
        		this.readOnly 		= extras.getBoolean( "param_read_only");
        }
        
        // select the folder in the list ...
        drawerList.setItemChecked( 0, false);
        // indexOfPath falls back to 0, so an unknown root leaves the first bookmark checked.
        drawerList.setItemChecked( indexOfPath( rootPath), true);
    	
        // The controller must exist before the next call, because in single-select mode
        // onSelectionChanged reads the selection from it rather than from its arguments.
        this.fileChooser = 
        	new FileChooserController( this, R.id.id_activity_filechooser_content_frame,
        		rootPath, 
        		defaultPath,
        		selectedFiles,
        		dirOnly,
        		this.readOnly, 
                this);
        
        // Builds the first action bar. With single select and a non-empty preset list, this sets
        // the result and leaves the activity at once.
        onSelectionChanged( rootPath, defaultPath, selectedFiles);
        
        drawerList    = (ListView) 		findViewById( R.id.id_activity_filechooser_left_drawer);
        
        mDrawerLayout = (DrawerLayout)	findViewById( R.id.id_activity_filechooser_drawer_layout);
        
        mDrawerLayout.setDrawerShadow( R.drawable.drawer_shadow, GravityCompat.START);

    	int iconResId 	= R.drawable.holo_dark_ic_drawer;
    	int openResId 	= R.string.app_name;
    	int closeResId 	= R.string.app_name;
    	
        // The activity is passed twice: once as the chooser whose action bar the toggle updates,
        // and once as the host Activity of the base toggle.
        drawerToggle = new ChooserDrawerToggle( this, this, this.mDrawerLayout, iconResId, openResId, closeResId);
        
        // As drawer listener, the toggle refreshes the action bar through onSelectionChanged each
        // time the drawer closes.
        mDrawerLayout.setDrawerListener( drawerToggle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		// Runs after state restore so the drawer indicator matches whether the drawer is open.
		drawerToggle.syncState();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onConfigurationChanged(android.content.res.Configuration)
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig);
		
		drawerToggle.onConfigurationChanged( newConfig);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick( View pClickedView) 
	{
		Intent i = new Intent();
		Bundle extras = new Bundle();
		
		// These button ids belong to the custom action bar inflated in onSelectionChanged, which
		// registers this activity as their listener.
		switch( pClickedView.getId())
		{
			case R.id.id_activity_filechooser_actionbar_button_accept:
				
				extras.putStringArrayList( "file_chooser_selected_files", this.fileChooser.getSelected());
				extras.putString( "param_root_path", this.fileChooser.getRootPath());
				extras.putString( "param_default_path", this.fileChooser.getCurrentPath());
	        	i.putExtras( extras);
	            // setResult comes before onBackPressed so the result is in place whenever the
	            // activity finishes.
	            setResult(ACTIVITY_RESULT_OK, i);
				onBackPressed();
				break;

			case R.id.id_activity_filechooser_actionbar_button_cancel_selection:
				
				this.fileChooser.clearSelection();
				break;

			case R.id.id_activity_filechooser_actionbar_button_selected_all:
				
				this.fileChooser.toggleSelectAll();
				break;

			case R.id.id_activity_filechooser_actionbar_button_select_current:
				
				// Returns only the folder being viewed, as a one-element list, and ignores any
				// selected files.
				List l = new ArrayList();
				l.add( this.fileChooser.getCurrentPath());
				
				extras.putStringArrayList( "file_chooser_selected_files", (ArrayList<String>)l);
				extras.putString( "param_root_path", this.fileChooser.getRootPath());
				extras.putString( "param_default_path", this.fileChooser.getCurrentPath());
	        	i.putExtras( extras);
	            setResult(ACTIVITY_RESULT_OK, i);
				onBackPressed();
				break;

			case R.id.id_activity_filechooser_actionbar_button_add_dir:
				
				// The same field goes to CreateFolderListener, which reads the typed name when the
				// create button is pressed.
				final EditText newDirField = new EditText(this);
				newDirField.setHeight(100);
				newDirField.setWidth(340);
				newDirField.setGravity(Gravity.LEFT);
				newDirField.setImeOptions( EditorInfo.IME_ACTION_DONE);
				
				AlertDialog.Builder alert = new AlertDialog.Builder( ActivityFileChooser.this);
				alert.setTitle( R.string.label_activity_filechooser_new_folder);

				alert.setView(newDirField);
				alert.setPositiveButton( R.string.label_activity_filechooser_dialog_create, new CreateFolderListener(this, newDirField));

				alert.setNegativeButton( R.string.label_dialog_cancel, new CancelDialogListener(this));

				alert.create().show();
				
				break;

			case R.id.id_activity_filechooser_actionbar_button_up_path:
				
				this.fileChooser.goUp();
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see evdedor.android.fasttoggles.ui.filechooser.files.FileChooserHost#onSelectionChanged(java.lang.String, java.lang.String, java.util.ArrayList)
	 */
	@Override
	public final void onSelectionChanged(String pRootPath, String pCurrentPath, ArrayList pSelectedFiles) 
	{
		// Single-select mode treats any non-empty selection as final; the result extras come from
		// the controller, not from the arguments.
		if( this.singleSelect && pSelectedFiles.size() > 0)
		{
			Intent i = new Intent();
			Bundle extras = new Bundle();
			
			extras.putStringArrayList( "file_chooser_selected_files", this.fileChooser.getSelected());
			extras.putString( "param_root_path", this.fileChooser.getRootPath());
			extras.putString( "param_default_path", this.fileChooser.getCurrentPath());
        	i.putExtras( extras);
            setResult(ACTIVITY_RESULT_OK, i);
			onBackPressed();
		}
		else
		{
			if( actionBar == null)
				actionBar = this.getActionBar();
		
			actionBar.setDisplayOptions( 	ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		
	        LayoutInflater inflater = getLayoutInflater();
			
	        int layoutId = R.layout.layout_activity_filechooser_actionbar;
			// A fresh custom view is inflated on every call, so listeners and visibility are set
			// up again each time.
			View actionbarView = inflater.inflate( layoutId, null);
			
			actionBar.setCustomView(actionbarView);
		
			int buttonId = R.id.id_activity_filechooser_actionbar_button_selected_all;
			ImageView btnSelectedAll = (ImageView)actionbarView.findViewById( buttonId);
			btnSelectedAll.setOnClickListener( this);
			
			buttonId = R.id.id_activity_filechooser_actionbar_button_select_current;
			ImageView btnSelectedCurrent = (ImageView)actionbarView.findViewById( buttonId);
			btnSelectedCurrent.setOnClickListener( this);
			// Single select shows the button that returns the current folder, while multi select
			// shows select-all instead.
			if( this.singleSelect)
			{
				btnSelectedAll.setVisibility( View.GONE);
				btnSelectedCurrent.setVisibility( View.VISIBLE);
			}
			else
			{
				btnSelectedAll.setVisibility( View.VISIBLE);
				btnSelectedCurrent.setVisibility( View.GONE);
			}
			
			buttonId = R.id.id_activity_filechooser_actionbar_button_up_path;
			ImageView btnUpPath = (ImageView)actionbarView.findViewById( buttonId);
			btnUpPath.setOnClickListener( this);
			
			buttonId = R.id.id_activity_filechooser_actionbar_button_accept;
			ImageView btnAccept = (ImageView)actionbarView.findViewById( buttonId);
			btnAccept.setOnClickListener( this);
			
			buttonId = R.id.id_activity_filechooser_actionbar_button_cancel_selection;
			ImageView btnCancelSelection = (ImageView)actionbarView.findViewById( buttonId);
			btnCancelSelection.setOnClickListener( this);
		
			buttonId = R.id.id_activity_filechooser_actionbar_text_selected;
			TextView txtSelected = (TextView)actionbarView.findViewById( buttonId);
			
			buttonId = R.id.id_activity_filechooser_actionbar_button_add_dir;
			ImageView btnAddDir = (ImageView)actionbarView.findViewById( buttonId);
			btnAddDir.setOnClickListener( this);
		
			File currDir		 = new File( pCurrentPath);
			// The new-folder button appears only for an existing, writable folder when the chooser
			// is not read-only.
			if( currDir.exists() && currDir.canWrite() && !this.readOnly)
				btnAddDir.setVisibility( View.VISIBLE);
			else
				btnAddDir.setVisibility( View.GONE);
			
			if( pSelectedFiles.size() > 0)
			{
				txtSelected.setVisibility( View.VISIBLE);
				btnAccept.setVisibility( View.VISIBLE);
				// For example, three selected files show "3 " followed by the selected label.
				txtSelected.setText( pSelectedFiles.size() + " " + getResources().getString( R.string.label_activity_filechooser_selected));
				btnCancelSelection.setVisibility( View.VISIBLE);
			}
			else
			{
				// INVISIBLE keeps the space of these views in the bar layout, unlike GONE.
				txtSelected.setVisibility( View.INVISIBLE);
				btnAccept.setVisibility( View.INVISIBLE);
				btnCancelSelection.setVisibility( View.INVISIBLE);
			}
			
			// Up is hidden at the root, in line with the back key, which leaves the chooser from
			// there instead of going up.
			if( pRootPath.equals( pCurrentPath))
				btnUpPath.setVisibility( View.INVISIBLE);
			else
				btnUpPath.setVisibility( View.VISIBLE);
			
			invalidateOptionsMenu();
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) 
	{
		boolean result = true;
		
		// Back is consumed here: at the root it cancels and leaves, otherwise it moves one folder
		// up. Other keys get the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if( this.fileChooser.getCurrentPath().equals( this.fileChooser.getRootPath()))
	        {
				setResult(Activity.RESULT_CANCELED);
				onBackPressed();
	        } 
			else 
			{
				this.fileChooser.goUp();
			}
		}
		else
			result = super.onKeyDown( keyCode, event);
        return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item)
	{
		boolean result;
		
		switch( item.getItemId())
		{
			// the home button opens or closes the bookmark drawer
			case android.R.id.home:
				
				// The drawer is tracked by its list view, so the home button opens it when closed
				// and closes it when open.
				if( mDrawerLayout.isDrawerOpen( drawerList))
					mDrawerLayout.closeDrawer( drawerList);
				else
					mDrawerLayout.openDrawer( drawerList);
				result = true;
				break;
				
			default:
				
				// Other items return false so the default menu handling continues.
				result = false;
				break;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState) 
	{
		// Nothing is saved before the controller exists. The keys match those onCreate reads, so a
		// restore goes through the same parsing as a fresh start.
		if( this.fileChooser != null)
		{
			// Runs before the selection is read, so its effect is part of the saved list.
			this.fileChooser.takeMarksIntoSelection();
			outState.putStringArrayList( "file_chooser_selected_files", this.fileChooser.getSelected());
			outState.putString( "param_default_path", this.fileChooser.getCurrentPath());
			outState.putString( "param_root_path", this.fileChooser.getRootPath());
			outState.putBoolean( "param_dirs_only", this.fileChooser.isDirsOnly());
			outState.putBoolean( "param_single_select", this.singleSelect);
			outState.putInt( "param_view_mode", this.viewMode);
			outState.putBoolean( "param_read_only", this.readOnly);
		}
		super.onSaveInstanceState( outState);
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() 
	{
		// Runs on every start, including a return from the background, so the drawer reopens each
		// time.
		if( this.viewMode == 0)
		{
			mDrawerLayout.openDrawer( drawerList);
		}
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick( AdapterView<?> pParent, View pView, int pPosition, long pId) 
	{
		// Drawer items are StorageRoot entries. The drawer close that follows triggers
		// ChooserDrawerToggle.onDrawerClosed, which refreshes the action bar for the new root.
		StorageRoot aStorage = (StorageRoot)pParent.getItemAtPosition( pPosition);
		
		this.fileChooser.openRoot( aStorage.path);
        mDrawerLayout.closeDrawer( drawerList);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick( AdapterView<?> pParent, View pView, int pPosition, long pId) 
	{
		// Returns the pressed root as the result without browsing. True is returned in every mode,
		// so the press is always consumed and no item click follows.
		if( this.viewMode == 0)
		{
			StorageRoot aStorage = (StorageRoot)pParent.getItemAtPosition( pPosition);

			Intent i = new Intent();
			Bundle extras = new Bundle();

			List<String> l = new ArrayList<String>();
			// The selected entry uses the file's absolute path, while the root and default path
			// use the path field.
			l.add( aStorage.file.getAbsolutePath());
			
			extras.putStringArrayList( "file_chooser_selected_files", (ArrayList<String>)l);
			extras.putString( "param_root_path", aStorage.path);
			extras.putString( "param_default_path", aStorage.path);
        	i.putExtras( extras);
            setResult(ACTIVITY_RESULT_OK, i);
			onBackPressed();
		}
		return true;
	}

	/**
	 * Returns the index of the bookmark with the given path, 0 if there is none.
	 * 
	 * @param pPath
	 * @return
	 */
	private final int indexOfPath( String pPath)
	{
		// Matches against absolute paths. For example, roots [/a, /b] with "/b" give 1, while "/c"
		// or an empty list give 0.
		for( int i=0; i<this.bookmarks.size(); i++)
		{
			if( ((StorageRoot)this.bookmarks.get( i)).file.getAbsolutePath().equals( pPath))
				return i;
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see evdedor.android.fasttoggles.ui.filechooser.files.FileChooserHost#getChooserFragmentManager()
	 */
	@Override
	public final FragmentManager getChooserFragmentManager()
	{
		// The controller's fragments go into the support fragment manager of this
		// FragmentActivity.
		return getSupportFragmentManager();
	}
}
