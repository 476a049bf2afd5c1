package evdedor.android.fasttoggles.ui.filechooser;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import evdedor.android.fasttoggles.R;

/**
 * 
 *        ChooserDrawerToggle.java
 * 
 * DESCRIPTION
 *		drawer toggle of the file chooser 
 * 
 */
final class ChooserDrawerToggle extends ActionBarDrawerToggle
{
	private ActivityFileChooser chooser;
	
	ChooserDrawerToggle( ActivityFileChooser pChooser, Activity pActivity, DrawerLayout pLayout, int pIconRes, int pOpenRes, int pCloseRes) 
	{
		super( pActivity, pLayout, pIconRes, pOpenRes, pCloseRes);
		
		this.chooser 		= pChooser;
	}

    /**
     * Called when a drawer has settled in a completely closed state.
     */
    public final void onDrawerClosed( View view) 
    {
    	super.onDrawerClosed( view);
    	// Closing the drawer rebuilds the custom action bar that onDrawerOpened replaced. In
    	// single-select mode with a selection, this also ends the activity.
    	this.chooser.onSelectionChanged( this.chooser.fileChooser.getRootPath(), this.chooser.fileChooser.getCurrentPath(), this.chooser.fileChooser.getSelected());
    }

    /**
     * Called when a drawer has settled in a completely open state.
     */
    public final void onDrawerOpened( View drawerView) 
    {
    	super.onDrawerOpened( drawerView);
    	
    	// Relies on actionBar having been set by onSelectionChanged. The custom view gives way to
    	// the bookmarks title while the drawer is open.
    	this.chooser.actionBar.setDisplayOptions( 	ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
    	this.chooser.actionBar.setTitle( R.string.label_activity_filechooser_bookmarks);
    	
    	this.chooser.invalidateOptionsMenu();
    }
};
