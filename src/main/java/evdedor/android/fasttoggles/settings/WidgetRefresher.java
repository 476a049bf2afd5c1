/*
 * Keeps a per-widget baseline of layout and color settings and, on each refresh, rebuilds that
 * baseline from stored settings, diffs it against the previous one and regenerates or deletes only
 * the affected toggle icon files. refreshWidget is the entry point: it either runs updateWidget on
 * the calling thread or starts a RefreshWidgetTask on a cached thread pool, skipping the start
 * while a task is recorded for that widget id. updateWidget calls computeChanges, which builds a
 * WidgetConfig through buildWidgetState, compares it with the stored one under the widgetStates
 * monitor and can store the new baseline. When a redraw is needed, updateWidget posts a LOADING
 * message, writes icons under FAST_SERVICES/<widgetId>, fills the widget's Uri maps and posts a
 * REFRESH message on success. The static require* and checkMainThread helpers guard arguments,
 * state and the calling thread.
 */
package evdedor.android.fasttoggles.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import evdedor.android.fasttoggles.R;
import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.utils.AppConstants;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public class WidgetRefresher {
	
	/**
	 * Last stored WidgetConfig per widget id; computeChanges reads and replaces it while holding
	 * this map's monitor, so one refresh's diff and store cannot interleave with another's.
	 */
	private final ConcurrentHashMap<Integer, WidgetConfig> widgetStates = new ConcurrentHashMap<>(10);

	/**
	 * Refresh tasks started by refreshWidget, keyed by widget id; a new async task is only started
	 * for an id that has no entry here.
	 */
	final ConcurrentHashMap<Integer, RefreshWidgetTask> widgetTasks = new ConcurrentHashMap<>(20);

	/**
	 * Cached pool for async refreshes: threads are created on demand and reused, so several
	 * widgets can refresh in parallel.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * Throws an IllegalStateException without a message when the condition is false; otherwise
	 * returns normally.
	 */
	public static void requireState(final boolean expression) {
	    if (!expression) {
	        throw new IllegalStateException();
	    }
	}
		
	
	/**
	 * String.valueOf turns a null message into the text "null" instead of failing.
	 */
	public static void requireStateWithMessage(final boolean expression, final Object errorMessage) {
	    if (!expression) {
	        throw new IllegalStateException(String.valueOf(errorMessage));
	    }
	}
	
	public static void requireArgument(final boolean expression) {
	    if (!expression) {
	        throw new IllegalArgumentException();
	    }
	}
		
	
	/**
	 * Same check as requireArgument, with the message text built through String.valueOf.
	 */
	public static void requireArgumentWithMessage(final boolean expression, final Object errorMessage) {
	    if (!expression) {
	        throw new IllegalArgumentException(String.valueOf(errorMessage));
	    }
	}	

	
	/**
	 * TextUtils.isEmpty treats both null and a zero-length string as empty; any other string is
	 * returned unchanged so the check can be used inline.
	 */
	public static String requireNonEmptyWithMessage(final String string, final Object errorMessage) {
		if (TextUtils.isEmpty(string))
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		return string;
	}
	
		
	/**
	 * Fixed-message variant of requireNonEmptyWithMessage.
	 */
	public static String requireNonEmptyString(final String string) {
		if (TextUtils.isEmpty(string))
			throw new IllegalArgumentException("Given String is empty or null");
		return string;
	}
	
	/**
	 * The argument comes back typed as Object, so callers must cast it to use it.
	 */
	public static Object requireNonNull(Object obj) {
		if (obj == null) throw new NullPointerException("null reference");
		return obj;
	}
	
	public static Object requireNonNullWithMessage(Object obj, Object message) {
		if (obj == null) throw new NullPointerException(String.valueOf(message));
		return obj;
	}
	
	/**
	 * The message is only formatted when the check fails; a pattern that needs more arguments than
	 * given makes String.format throw its own exception instead.
	 */
	public static void requireArgumentFormatted(boolean expression, String messagePattern, Object... messageArgs) {
		if (!expression)
			throw new IllegalArgumentException(String.format(messagePattern, messageArgs));
	}
		
	
	/**
	 * Compares the calling thread's Looper with the main one; a background thread without a Looper
	 * gets null and also fails the check.
	 */
	public static void checkMainThread(String errorMessage) {				
	    if (Looper.myLooper() != Looper.getMainLooper()) {
	        throw new IllegalStateException(errorMessage);
	    }
	}
	
	
	/**
	 * Returns true at the first cell whose id is -1; the labeled break leaves both loops at once.
	 * A null config or null grid yields false.
	 */
	private static boolean hasUnassignedService(final WidgetConfig config){
		boolean el = false;
		if (config != null && config.services != null) {
			check: {
				for (int i = 0; i < config.services.size(); i++) {
					ArrayList<WidgetEntry> list = config.services.get(i);
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).id == -1){
							el = true;
							break check;
						}
					}
				}
			}
		}
		return el;
	}
	
	
	/**
	 * Returns false at the first cell with a real id (not -1) whose hasService is false, meaning
	 * it took the widget-wide colors; -1 cells are ignored. A null config, null grid or a grid of
	 * only -1 cells yields true.
	 */
	private static boolean hasAllCustomColors(final WidgetConfig config){
		boolean el = true;
		if (config != null && config.services != null) {
			check: {
				for (int i = 0; i < config.services.size(); i++) {
					ArrayList<WidgetEntry> list = config.services.get(i);
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).id != -1 && !list.get(j).hasService){
							el = false;
							break check;
						}
					}
				}
			}
		}
		return el;
	}
	
	
	/**
	 * Scans the whole grid for an entry with the same id and returns its position, col taken from
	 * vertical and row from row; with no match both stay -1, which callers test. The loop does not
	 * stop early, so with duplicate ids the last match wins. config and its grid must be non-null.
	 */
	private static Cell findCell(final WidgetConfig config, final WidgetEntry widgetEntry){
		final Cell cell = new Cell(-1, -1);
		for (int i = 0; i < config.services.size(); i++) {
			ArrayList<WidgetEntry> list = config.services.get(i);
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).id == widgetEntry.id){
					cell.col = list.get(j).vertical;
					cell.row = list.get(j).row;
				}
			}
		}
		return cell;		
	}
	
	/**
	 * Reads this widget's stored settings into a fresh WidgetConfig and lays out its services as a
	 * grid: one inner list per entry of newWidget.services, in that map's iteration order, each
	 * holding its TreeMap values in ascending Float key order. The generic fields carry specific
	 * settings: startX is button_type, startY buttons_size, locked buttons_fx, spacing
	 * widget_cols, rows widget_rows, marginY horizontal_alig, columns vertical_alig, visible
	 * show_add_button, enabled show_empty_space, and endX, endY and marginX the background, on and
	 * off colors.
	 */
	private  WidgetConfig buildWidgetState(final Widget newWidget){
		final WidgetConfig newConfig = new WidgetConfig(this);
		synchronized(widgetStates){
			
			newConfig.id = newWidget.widget_id;				
	
			newConfig.startX 	= ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "button_type", ButtonStyle.DEFAULT_BUTTON_TYPE);
			newConfig.startY 	= ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "buttons_size", 2);
			newConfig.locked 	= ServiceRegistry.getSettings().getWidgetBoolean(newWidget.widget_id, "buttons_fx", false);
			newConfig.spacing 	= ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "widget_cols", 1);
			newConfig.rows 		= ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "widget_rows", 1);
			newConfig.marginY 	= ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "horizontal_alig", 1);
			newConfig.columns 	= ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "vertical_alig", 1);
			newConfig.visible 	= ServiceRegistry.getSettings().getWidgetBoolean(newWidget.widget_id, "show_add_button", true);
			newConfig.enabled 	= ServiceRegistry.getSettings().getWidgetBoolean(newWidget.widget_id, "show_empty_space", true);
			
			// Each color falls back to an app resource color when the widget has none stored.
			newConfig.endX 	 = ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "color_bg", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_background));
			newConfig.endY 	 = ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "color_on", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_on));
			newConfig.marginX  = ServiceRegistry.getSettings().getWidgetInt(newWidget.widget_id, "color_off", ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_off));
	
			// rows and spacing only size the lists' initial capacity; the real grid shape follows
			// newWidget.services.
			newConfig.services = new ArrayList<ArrayList<WidgetEntry>>(newConfig.rows);
			
			Iterator<Map.Entry<Integer, TreeMap<Float, Integer>>> entries = newWidget.services.entrySet().iterator();
			int i = 0;
			while (entries.hasNext()) {
				Map.Entry<Integer, TreeMap<Float, Integer>> entry = entries.next();
				Iterator<Map.Entry<Float, Integer>> entrieList = entry.getValue().entrySet().iterator();
				
				ArrayList<WidgetEntry> list = new ArrayList<WidgetEntry>(newConfig.spacing);
				int j = 0;
				while (entrieList.hasNext()) {
					Map.Entry<Float, Integer> entrieListentry = entrieList.next();
					WidgetEntry widgetEntry = new WidgetEntry(this);
					widgetEntry.changed = false;
					// An id with its own entry in service_colors keeps those colors, any other
					// entry inherits the widget colors. width holds the background color, zone the
					// on color and anchorIndex the off color, the same mapping updateWidget uses
					// when drawing.
					widgetEntry.hasService = newWidget.service_colors.containsKey(entrieListentry.getValue());
					if (widgetEntry.hasService) {
						WidgetSettingsColors widgetServiceColor = (WidgetSettingsColors) newWidget.service_colors.get(entrieListentry.getValue());
						widgetEntry.width = widgetServiceColor.color_bg;
						widgetEntry.zone = widgetServiceColor.color_on;
						widgetEntry.anchorIndex = widgetServiceColor.color_off;
					} else{
						widgetEntry.width = newConfig.endX;
						widgetEntry.zone = newConfig.endY;
						widgetEntry.anchorIndex = newConfig.marginX;
					}
					widgetEntry.id = entrieListentry.getValue();
					// row is the position in the outer map and vertical the position in its
					// TreeMap; for example the second entry of the first row gets row 0 and
					// vertical 1, which findCell reports as col 1, row 0.
					widgetEntry.row = i;
					widgetEntry.vertical = j;
					list.add(j, widgetEntry);
					j++;
				}
				
				newConfig.services.add(i, list);
				i++;
			}
			
		}
		return newConfig;
	}
	
	
	/**
	 * Builds the new config, diffs it against the stored baseline and returns which entries need
	 * icon work and whether the widget needs redrawing. Button type, size, locked state and widget
	 * colors in use set recalcAll, so every icon is recalculated, while alignment, grid size and
	 * the show flags only set needsRedraw. Any exception is logged and the partly filled
	 * WidgetUpdate is returned. With store false the stored baseline is left untouched.
	 */
	private WidgetUpdate computeChanges(Widget widget, boolean store){
		
		final WidgetUpdate widgetUpdate = new WidgetUpdate(this);
		try{
		// buildWidgetState takes this same monitor again, which works because Java monitors are
		// reentrant.
		synchronized(widgetStates){
			
			// Build a new WidgetConfig from the newly read widget one
			widgetUpdate.config = buildWidgetState(widget);

			// A widget with a stored baseline is diffed; an unknown id falls to the last else
			// branch, where every icon is recalculated.
			if (widgetStates.containsKey(widget.widget_id)){
				
				WidgetConfig oldedconfig = widgetStates.get(widget.widget_id);
				
				// ConcurrentHashMap holds no null values and buildWidgetState never returns null,
				// so the else below is only reached if the entry was removed between containsKey
				// and get.
				if (oldedconfig != null && widgetUpdate.config != null){

					widgetUpdate.previousConfig = oldedconfig;
					
					if (oldedconfig.locked != widgetUpdate.config.locked){
						widgetUpdate.needsRedraw = true;
						widgetUpdate.recalcAll = true;
					}
					
					// The show flags only change how -1 cells look, so flipping one redraws the
					// widget only when either grid has such a cell, and never recalculates icons.
					if (oldedconfig.visible != widgetUpdate.config.visible 
							&& (hasUnassignedService(oldedconfig) || hasUnassignedService(widgetUpdate.config))){
						widgetUpdate.needsRedraw = true;
					}	
					
					if (oldedconfig.enabled != widgetUpdate.config.enabled
							&& (hasUnassignedService(oldedconfig) || hasUnassignedService(widgetUpdate.config))){
						widgetUpdate.needsRedraw = true;
					}	
					
					if (oldedconfig.startY != widgetUpdate.config.startY){
						widgetUpdate.needsRedraw = true;
						widgetUpdate.recalcAll = true;
					}					

					if (oldedconfig.startX != widgetUpdate.config.startX){
						widgetUpdate.needsRedraw = true;
						widgetUpdate.recalcAll = true;
					}					
						
					// A widget-wide color change matters only if some real entry in either grid
					// uses the widget colors; when every entry has its own colors the change is
					// ignored.
					if (oldedconfig.endX != widgetUpdate.config.endX 
							&& (!hasAllCustomColors(oldedconfig) || !hasAllCustomColors(widgetUpdate.config))){
						widgetUpdate.needsRedraw = true;
						widgetUpdate.recalcAll = true;
					}
					
					
					if (oldedconfig.endY != widgetUpdate.config.endY
							&& (!hasAllCustomColors(oldedconfig) || !hasAllCustomColors(widgetUpdate.config))){
						widgetUpdate.needsRedraw = true;
						widgetUpdate.recalcAll = true;
					}
					
					
					if (oldedconfig.marginX != widgetUpdate.config.marginX
							&& (!hasAllCustomColors(oldedconfig) || !hasAllCustomColors(widgetUpdate.config))){
						widgetUpdate.needsRedraw = true;
						widgetUpdate.recalcAll = true;
					}
					

					// Alignment and grid size changes move buttons without changing any icon, so
					// only a redraw is flagged.
					if (oldedconfig.marginY != widgetUpdate.config.marginY){
						widgetUpdate.needsRedraw = true;
					}
	
					if (oldedconfig.columns != widgetUpdate.config.columns){
						widgetUpdate.needsRedraw = true;
					}					
	
					if (oldedconfig.spacing != widgetUpdate.config.spacing){
						widgetUpdate.needsRedraw = true;
					}					
					
					if (oldedconfig.rows != widgetUpdate.config.rows){
						widgetUpdate.needsRedraw = true;
					}
											
					// Compare services with the previous config
					for (int i = 0; i < widgetUpdate.config.services.size(); i++) {
						ArrayList<WidgetEntry> wlist = widgetUpdate.config.services.get(i);
						for (int j = 0; j < wlist.size(); j++) {
							WidgetEntry e = wlist.get(j);
							
							if (widgetUpdate.recalcAll) {
								e.iconAction = IconAction.RECALC_ICON;
								e.changed = false;
								widgetUpdate.changedEntries.put(e.id, e);
								continue;
							}
							
							// For new services or services whose colors changed the icon must be created
							if (e.id != -1){
								
								// A found position gives the old entry to compare colors with; a
								// missing one means the id was added since the last baseline.
								Cell cell = findCell(oldedconfig, e);
								if (cell.col >= 0 && cell.row >= 0){
									WidgetEntry oe = oldedconfig.services.get(cell.row).get(cell.col);
									if (e.width != oe.width 
										|| e.zone != oe.zone 
										|| e.anchorIndex != oe.anchorIndex) {
										e.iconAction = IconAction.RECALC_ICON;
										widgetUpdate.changedEntries.put(e.id, e);
									}
								} else {
									e.iconAction = IconAction.RECALC_ICON;
									widgetUpdate.changedEntries.put(e.id, e);									
								}
							}							
							
						}					
					}					
					
	
				} else {
					
					// All the icons must be recalculated
					widgetUpdate.needsRedraw = true;
					// Fallback when the stored baseline was null: every cell is marked for recalc
					// with changed true, and only real ids are queued.
					for (int i = 0; i < widgetUpdate.config.services.size(); i++) {
						ArrayList<WidgetEntry> wlist = widgetUpdate.config.services.get(i);
						for (int j = 0; j < wlist.size(); j++) {
							wlist.get(j).iconAction = IconAction.RECALC_ICON;
							wlist.get(j).changed = true;
							if (wlist.get(j).id != -1) widgetUpdate.changedEntries.put(wlist.get(j).id, wlist.get(j));
						}					
					}				
				}
				
				// Need to check for moved services
				if (widgetUpdate.previousConfig != null && widgetUpdate.config != null){
							
					// Moves are only looked for while no redraw is pending, since a redraw
					// repaints every position anyway; any entry whose row or column differs from
					// its old cell sets needsRedraw.
					if (!widgetUpdate.needsRedraw){
						for (int i = 0; i < widgetUpdate.config.services.size(); i++) {
							ArrayList<WidgetEntry> wlist = widgetUpdate.config.services.get(i);
							for (int j = 0; j < wlist.size(); j++) {	
								
								// Check if the service has moved
								Cell cell = findCell(widgetUpdate.previousConfig, wlist.get(j));
								if (cell.col >= 0 && cell.row >= 0){
									if (!widgetUpdate.needsRedraw){
										if (wlist.get(j).vertical != cell.col
											|| wlist.get(j).row != cell.row){
											// The widget will have to be redrawn
											widgetUpdate.needsRedraw = true;
										}
									}
								} 											
							}
						}
					}
					
					
					// If we can't find the same service in the new config we must remove it from the widget
					for (int i = 0; i < widgetUpdate.previousConfig.services.size(); i++) {
						// Walks the old grid for removals: a real id missing from the new grid is
						// queued with DELETE_ICON using the old entry object, so updateWidget
						// deletes that id's icon files. Ids still present are checked for moves
						// from this side as well.
						ArrayList<WidgetEntry> wlist = widgetUpdate.previousConfig.services.get(i);
						for (int j = 0; j < wlist.size(); j++) {
							Cell cellp = findCell(widgetUpdate.config, wlist.get(j));
							if (cellp.col < 0 || cellp.row < 0){
								if (wlist.get(j).id != -1){									
									wlist.get(j).iconAction = IconAction.DELETE_ICON;
									widgetUpdate.changedEntries.put(wlist.get(j).id, wlist.get(j));
								}
							}else if (!widgetUpdate.needsRedraw){
								if (wlist.get(j).vertical != cellp.col
										|| wlist.get(j).row != cellp.row){
									widgetUpdate.needsRedraw = true;
								}
							}	
						}
					}
				}	
				
				// Any queued icon change also forces a redraw, so a color change on a single
				// button still repaints the widget.
				if (!widgetUpdate.needsRedraw && widgetUpdate.changedEntries.size() > 0){
					widgetUpdate.needsRedraw = true;
				}
				
			} else {
				
				// All the icons must be recalculated
				widgetUpdate.needsRedraw = true;
				// First time this widget id is seen: every cell is recalculated with changed true,
				// and that flag is passed to each saveIconToFile call.
				for (int i = 0; i < widgetUpdate.config.services.size(); i++) {
					ArrayList<WidgetEntry> wlist = widgetUpdate.config.services.get(i);
					for (int j = 0; j < wlist.size(); j++) {
						wlist.get(j).iconAction = IconAction.RECALC_ICON;
						wlist.get(j).changed = true;
						if (wlist.get(j).id != -1) widgetUpdate.changedEntries.put(wlist.get(j).id, wlist.get(j));
					}					
				}				
			}
			
			// Final pass over the new grid: a real id not yet queued and with no entry in
			// widget.uris is queued with changed true, even if its settings did not change. This
			// covers a known widget whose Widget object arrived with a null uris array, which
			// updateWidget replaces with an empty one before calling here. Entries already queued
			// keep their earlier action.
			for (int i = 0; i < widgetUpdate.config.services.size(); i++) {
				ArrayList<WidgetEntry> wlist = widgetUpdate.config.services.get(i);
				for (int j = 0; j < wlist.size(); j++) {

					WidgetEntry e = wlist.get(j);								
										
					// For services without icons yet the icons must be created
					if (!widgetUpdate.changedEntries.containsKey(e.id)){
						if (e.id != -1 && widget.uris.indexOfKey(e.id) < 0){
							e.iconAction = IconAction.RECALC_ICON;
							e.changed = true;
							widgetUpdate.changedEntries.put(e.id, e);
						}
					}										
				}					
			}
			
			// The baseline is replaced only after the whole diff and only when store is true; an
			// exception before this line leaves the old baseline in place.
			if (store) widgetStates.put(widgetUpdate.config.id, widgetUpdate.config);
		}
		
		} catch (Exception ex){									
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);	
		} 
		return widgetUpdate;
	}	

	
	/**
	 * Forgets a removed widget: its stored baseline and any queued refresh task.
	 */
	public final void deleteWidget(final int widgetId){
		// Removing the task entry lets a later async refreshWidget call start a new task for this
		// id.
		widgetStates.remove(widgetId);
		widgetTasks.remove(widgetId);
	}

	/**
	 * Starts a refresh of one widget. With withAsync true it submits a RefreshWidgetTask with its
	 * own ReentrantLock to the cached pool, but only if no task is recorded for this id; otherwise
	 * it returns false and does nothing. With withAsync false it calls updateWidget on the calling
	 * thread and stores the new baseline. Any exception is logged and reported as false.
	 */
	public final boolean refreshWidget(final Widget widget, final boolean wait, final boolean withAsync){
		boolean success = false;
        try {
        	if (withAsync){
				if (!widgetTasks.containsKey(widget.widget_id)){
					RefreshWidgetTask refreshTask = new RefreshWidgetTask(this, new ReentrantLock(), true, widget);									
					refreshTask.executeOnExecutor(executor, new Void[0]);
					widgetTasks.put(widget.widget_id, refreshTask);
					// For the async path, true means a task was submitted, not that the refresh
					// has finished.
					success = true;
				}
			} else {
				success = updateWidget(widget, true);				
			}
        } catch (Exception ex){									
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);	
		} 
		return success;
	}
	
	
	
	
	/**
	 * Applies the diff from computeChanges: when needsRedraw is set it regenerates or deletes icon
	 * files for each queued entry and records their Uris in widget.uris and widget.params_uris.
	 * Returns true only when the redraw ran without an exception reaching the outer catch; an
	 * error for a single service is logged inside the loop and does not clear the result. A null
	 * widget, or a diff that needs no redraw, returns false and posts nothing.
	 */
	final boolean updateWidget(final Widget widget, final boolean store){
		boolean success = false;
		if (widget != null) {		
			try {
							
				// Created on first use so the uris lookups in computeChanges and below never meet
				// a null array.
				if (widget.uris == null) widget.uris = new SparseArray<HashMap<ToggleState, Uri>>(60);
				if (widget.params_uris == null) widget.params_uris = new SparseArray<SparseArray<HashMap<ToggleState, Uri>>>(60);
				// Compute the difference between the previous and current widget states
				final WidgetUpdate update = computeChanges(widget, store);		
							
				// Without a redraw success stays false and no message is posted. Otherwise the add
				// button is drawn first from the widget background color, the shape chosen by the
				// button type setting, the size and the locked flag.
				if (update.needsRedraw)	{			
					
					// We create a new button from the color and shape and locked state
					Bitmap addButtonBitmap = ToggleIcons.createButtonBitmap(update.config.endX,
							BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), R.drawable.ics_add),
							-1,
							false,
							ButtonStyle.getWidgetShape(update.config.startX),
							update.config.startY,
							update.config.locked);			
					
					// Store the add button bitmap in the widget settings
					ServiceRegistry.getSettings().putBitmap(widget.widget_id, "button_add_bitmap", addButtonBitmap);									
					
					// Send a notification that we started updating the widget
					Message msg = new Message();
					// serviceId -1 marks a widget-wide message, not one about a single service.
					ServiceState mServiceState = new ServiceState();
					// LOADING is posted before any icon file is written or deleted.
					mServiceState.kind = MessageType.LOADING;
					mServiceState.widgetId = widget.widget_id;
					mServiceState.serviceId = -1;
					mServiceState.status = ToggleState.NULL;							
					msg.obj = mServiceState;
					ServiceRegistry.getSettings().getHandler().sendMessage(msg);										
					
					// The per-widget folder FAST_SERVICES/<widgetId> under the storage path is
					// made if missing; mkdir creates only one level, so the parent is made first.
					File fastService = new File(ServiceRegistry.getStoragePath() + AppConstants.fileSeparator + "FAST_SERVICES");
					if (!fastService.exists()) fastService.mkdir();					
					
					File appfolder = new File(ServiceRegistry.getStoragePath() + AppConstants.fileSeparator + "FAST_SERVICES" + AppConstants.fileSeparator + widget.widget_id);
					if (!appfolder.exists()) appfolder.mkdir();
					
					Iterator<Map.Entry<Integer, WidgetEntry>> services = update.changedEntries.entrySet().iterator();
					while (services.hasNext()) {
						Map.Entry<Integer, WidgetEntry> servicesEntry = services.next();
						HashMap<ToggleState, Uri> resolvedUris;
						SparseArray<HashMap<ToggleState, Uri>> resolvedParams;
						// Entries with id -1 are skipped, including the -1 cells queued under
						// recalcAll.
						if (servicesEntry.getValue().id != -1){
							// The registry maps the entry id to its ToggleService, and the icons
							// and Uri maps are then keyed by getServiceId().
							ToggleService toggleService = ServiceRegistry.getService(servicesEntry.getValue().id);
							switch (servicesEntry.getValue().iconAction) {
								case RECALC_ICON:
									try{
										// Existing Uri maps are reused and updated in place, so
										// states not regenerated below keep their earlier Uris.
										resolvedUris = (HashMap<ToggleState, Uri>) widget.uris.get(toggleService.getServiceId());
										if (resolvedUris == null){
											resolvedUris = new HashMap<ToggleState, Uri>(60);
										}
										resolvedParams = (SparseArray<HashMap<ToggleState, Uri>>) widget.params_uris.get(toggleService.getServiceId());
										if (resolvedParams == null){
											resolvedParams = new SparseArray<HashMap<ToggleState, Uri>>(60);
										}
										// Ids of 200 and above get tinted icons only: ENABLED and
										// EXECUTING in the entry background color and CLICK_ON in
										// the click color, with no on or off color. Lower ids get
										// full buttons.
										if (toggleService.getServiceId() >= 200){
											Uri uri_enabled = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), 
													ToggleState.ENABLED, ToggleIcons.tintBitmap(servicesEntry.getValue().width, toggleService.getDefaultBitmap(), update.config.startY, update.config.locked), 
													-1, servicesEntry.getValue().changed);
											if (uri_enabled != null) resolvedUris.put(ToggleState.ENABLED, uri_enabled);												
											
											Uri uri_executing = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.EXECUTING, 
													ToggleIcons.tintBitmap(servicesEntry.getValue().width, toggleService.getDefaultBitmap(), update.config.startY, update.config.locked), 
													-1, servicesEntry.getValue().changed);
											if (uri_executing != null) resolvedUris.put(ToggleState.EXECUTING, uri_executing);
											
											Uri uri_click_on = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.CLICK_ON, 
													ToggleIcons.tintBitmap(ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_click), toggleService.getDefaultBitmap(), update.config.startY, update.config.locked), 
													-1, servicesEntry.getValue().changed);
											if (uri_click_on != null) resolvedUris.put(ToggleState.CLICK_ON, uri_click_on);
										}else{
											// Full buttons use the entry background (width) over
											// the on color (zone) for ENABLED; VIEW_ONLY services
											// stop there. Others also get DISABLED over the off
											// color (anchorIndex), EXECUTING over the executing
											// color, and CLICK_ON and CLICK_OFF with the click
											// color as background over the on and off colors.
											Uri uri_enabled = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.ENABLED, 
													ToggleIcons.createButtonBitmap(servicesEntry.getValue().width, toggleService.getDefaultBitmap(), servicesEntry.getValue().zone, true, 
													ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked), 													
													-1, servicesEntry.getValue().changed);
											if (uri_enabled != null) resolvedUris.put(ToggleState.ENABLED, uri_enabled);
											if (toggleService.getServiceType() != ButtonType.VIEW_ONLY){
												Uri uri_disabled = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.DISABLED,
														ToggleIcons.createButtonBitmap(servicesEntry.getValue().width, toggleService.getDefaultBitmap(), servicesEntry.getValue().anchorIndex, true,
															ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked),
														-1, servicesEntry.getValue().changed);
												if (uri_disabled != null) resolvedUris.put(ToggleState.DISABLED, uri_disabled);
												
												Uri uri_executing = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.EXECUTING, 
														ToggleIcons.createButtonBitmap(servicesEntry.getValue().width, toggleService.getDefaultBitmap(), ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_executing), true,
															ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked),
														-1, servicesEntry.getValue().changed);
												if (uri_executing != null) resolvedUris.put(ToggleState.EXECUTING, uri_executing);
												
												Uri uri_click_on = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.CLICK_ON, 
														ToggleIcons.createButtonBitmap(ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_click), toggleService.getDefaultBitmap(), servicesEntry.getValue().zone, true,
															ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked),
														-1, servicesEntry.getValue().changed);
												if (uri_click_on != null) resolvedUris.put(ToggleState.CLICK_ON, uri_click_on);
												
												Uri uri_click_off = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.CLICK_OFF, 
														ToggleIcons.createButtonBitmap(ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_click), toggleService.getDefaultBitmap(), servicesEntry.getValue().anchorIndex, true,
															ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked),
														-1, servicesEntry.getValue().changed);
												if (uri_click_off != null) resolvedUris.put(ToggleState.CLICK_OFF, uri_click_off);
											}
										}
										// Services with extra bitmaps per parameter get the same
										// set of states for each entry of bm, drawn from its
										// resource id and saved under its key, passed where plain
										// icons pass -1.
										SparseArray<Integer> bm = toggleService.getBitmapsByParams();
										if (bm != null && bm.size() > 0){
											for (int l = 0; l < bm.size(); l++) {
												HashMap<ToggleState, Uri> paramResolvedUris = resolvedParams.get(bm.keyAt(l));
												if (paramResolvedUris == null){
													paramResolvedUris = new HashMap<ToggleState, Uri>();
												}
												Uri param_uri_enabled = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.ENABLED,
														ToggleIcons.createButtonBitmap(servicesEntry.getValue().width, BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), bm.valueAt(l)), servicesEntry.getValue().zone, true,
																ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked), 
														bm.keyAt(l), servicesEntry.getValue().changed);												
												if (param_uri_enabled != null) paramResolvedUris.put(ToggleState.ENABLED, param_uri_enabled);
												if (toggleService.getServiceType() != ButtonType.VIEW_ONLY){
													Uri param_uri_disabled = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.DISABLED,
														ToggleIcons.createButtonBitmap(servicesEntry.getValue().width, BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), bm.valueAt(l)), servicesEntry.getValue().anchorIndex, true,
																ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked), 
														bm.keyAt(l), servicesEntry.getValue().changed);												
													if (param_uri_disabled != null) paramResolvedUris.put(ToggleState.DISABLED, param_uri_disabled);
													
													Uri param_uri_executing= ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.EXECUTING, 
															ToggleIcons.createButtonBitmap(servicesEntry.getValue().width, BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), bm.valueAt(l)), ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_executing), true,
																ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked), 
															bm.keyAt(l), servicesEntry.getValue().changed);
													if (param_uri_executing != null) paramResolvedUris.put(ToggleState.EXECUTING, param_uri_executing);
													
													Uri param_uri_click_on = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.CLICK_ON, 
															ToggleIcons.createButtonBitmap(ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_click), BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), bm.valueAt(l)), servicesEntry.getValue().zone, true,
																ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked), 
															bm.keyAt(l),servicesEntry.getValue().changed);
													if (param_uri_click_on != null) paramResolvedUris.put(ToggleState.CLICK_ON, param_uri_click_on);
													
													Uri param_uri_click_off = ToggleIcons.saveIconToFile(widget.widget_id, toggleService.getServiceId(), ToggleState.CLICK_OFF, 
															ToggleIcons.createButtonBitmap(ServiceRegistry.getContext().getResources().getColor(R.color.color_normal_click), BitmapFactory.decodeResource(ServiceRegistry.getContext().getResources(), bm.valueAt(l)), servicesEntry.getValue().anchorIndex, true,
																ButtonStyle.getWidgetShape(update.config.startX), update.config.startY, update.config.locked), 
															bm.keyAt(l),	servicesEntry.getValue().changed);
													if (param_uri_click_off != null) paramResolvedUris.put(ToggleState.CLICK_OFF, param_uri_click_off);
												}
												resolvedParams.put(bm.keyAt(l), paramResolvedUris);
											}
										}
										// Writing the maps back makes any newly created ones
										// visible to later refreshes and to the uris check in
										// computeChanges.
										widget.uris.put(toggleService.getServiceId(), resolvedUris);
										widget.params_uris.put(toggleService.getServiceId(), resolvedParams);									
									} catch (Exception ex){									
										ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);																	
									}
									break;
																		
								case DELETE_ICON:
									// DELETE_ICON entries come from the old grid, so this removes
									// files of services no longer on the widget; their entries in
									// widget.uris are not touched here.
									ToggleIcons.deleteIconFiles(widget.widget_id, servicesEntry.getValue().id);
									break;
							}
						}
					}
					success = true;							
				}
			} catch (Exception ex){
				ServiceRegistry.getLogger().log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
				success = false;
			} 
		}
		// The REFRESH message mirrors the earlier LOADING one and is sent only when the redraw
		// completed.
		if (success){
			Message msg = new Message();
			ServiceState mServiceState = new ServiceState();
			mServiceState.kind = MessageType.REFRESH;
			mServiceState.widgetId = widget.widget_id;
			mServiceState.serviceId = -1;
			mServiceState.status = ToggleState.NULL;							
			msg.obj = mServiceState;
			ServiceRegistry.getSettings().getHandler().sendMessage(msg);			
		}		
		return success;		
	}	
	
}
