package evdedor.android.fasttoggles.ui.filechooser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.ui.filechooser.adapter.FileListAdapter;
import evdedor.android.fasttoggles.ui.filechooser.files.FileItem;
import evdedor.android.fasttoggles.ui.filechooser.files.FileListLoader;
import evdedor.android.fasttoggles.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the files of one path.
 */
public final class FileListFragment extends Fragment implements Loader.OnLoadCompleteListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Holds one directory's listing. The path, dirs-only flag and read-only flag are fixed when
	 * the fragment is built.
	 */
	private View 			 view;
	private ListView 		 listView;

	private final FileChooserController	fileChooser;
	private FileListAdapter  adapter;
	private final boolean 	dirsOnly;
	private final String 	path;
	private final boolean	readOnly;
	private ArrayList 		files;
	
	private FileListLoader loader;

	public final FileListAdapter getAdapter() 
	{
		return this.adapter;
	}

	/**
	 * The framework rebuilds a restored fragment through this. It lists the storage root until the
	 * recreated chooser replaces it with the fragment of its current folder.
	 */
	public FileListFragment()
	{
		this( null, null, false, AppConstants.fileSeparator, true);
	}

	/**
	 * Creates the fragment for the given path.
	 */
	public FileListFragment( FileChooserController	pFileChooser,
							 ArrayList pFiles, 
							 boolean 	pDirsOnly, 
							 String 	pPath, 
							 boolean 	pReadOnly)
	{
		super();
		this.fileChooser 	= pFileChooser;
		this.files 			= pFiles;
		this.dirsOnly 		= pDirsOnly;
		this.path 			= pPath;
		this.readOnly 		= pReadOnly;
	}

	/* (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	public final void onAttach( Activity activity) 
	{
		// creates the Loaders
		this.loader = new FileListLoader( activity, this.path, this.dirsOnly, this.files);

		// registers the methods that returns the result (is called when loading is finished)
		this.loader.registerListener( 0, this);

		// starts the loader
		this.loader.startLoading();

		super.onAttach( activity);
	}

	/* (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate( Bundle pSavedInstanceState) 
	{
		super.onCreate( pSavedInstanceState);
		
		// The adapter starts with an empty list. onLoadComplete fills it later.
		this.adapter = new FileListAdapter( getActivity(), new ArrayList(), this.readOnly);
	}

	/* (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public final View onCreateView( LayoutInflater pInflater, 
									ViewGroup pContainer, 
									Bundle pSavedInstanceState) 
	{
		int layoutId = R.layout.layout_fragment_filechooser_list_files;
		this.view = pInflater.inflate( layoutId, pContainer, false);
		this.listView = (ListView) this.view.findViewById( R.id.id_fragment_filechooser_list_view_files);
		
		TextView vPath = (TextView)this.view.findViewById( R.id.id_fragment_filechooser_list_view_path);
		// The label is joined directly to the path, so any separator must be part of the label
		// string.
		vPath.setText( getResources().getString( R.string.label_activity_filechooser_path) + this.path);
		
		this.listView.setAdapter( adapter);
        this.listView.setOnItemClickListener( this);
        this.listView.setOnItemLongClickListener( this);
        
        return this.view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDetach()
	 */
	@Override
	public final void onDetach() 
	{
		// A load still running when the fragment detaches is cancelled, so no result is delivered
		// to a detached fragment.
		super.onDetach();
	
		// cancels a running load
		if ( this.loader != null && this.loader.isStarted() ) {
			this.loader.cancelLoad();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick( AdapterView<?> pParent, View pView, int pPosition, long pId) 
	{
		if( this.fileChooser != null)
		{
			FileItem fileItem = (FileItem)pParent.getItemAtPosition( pPosition);
			// The adapter is notified afterwards, so rows redraw with any state the click changed.
			this.fileChooser.itemClicked( fileItem);
			this.adapter.notifyDataSetChanged();
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final boolean onItemLongClick( AdapterView<?> pParent, View pView, int pPosition, long pId) 
	{
		if( this.fileChooser != null)
		{
			FileItem fileItem = (FileItem)pParent.getItemAtPosition( pPosition);
			this.fileChooser.itemLongClicked( fileItem);
			this.adapter.notifyDataSetChanged();
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.content.Loader.OnLoadCompleteListener#onLoadComplete(android.support.v4.content.Loader, java.lang.Object)
	 */
	public final void onLoadComplete( Loader pLoader, Object pData) 
	{
		
		// The loader result must be a List of items the adapter accepts.
		List list = (List)pData;

		// triggers the adapter to display the data
		this.adapter.setItems( list);

		// unregisters this listener from the loader that delivered, which reloadFiles may have
		// replaced since
		pLoader.unregisterListener( this);
	}

	/**
	 * reload the files loaded by the loader
	 */
	public final void reloadFiles()
	{
		// This replaces the previous loader, which unregistered itself after delivering its
		// result.
		this.loader = new FileListLoader( getActivity(), this.path, this.dirsOnly, this.files);

		// registers the methods that returns the result (is called when loading is finished)
		this.loader.registerListener( 0, this);

		// starts the loader
		this.loader.startLoading();
	}
}
