/*
 * Caches the normal and selected background drawables of widget buttons, keyed by widget id and
 * then by service type, where each entry is a list with the normal drawable at index 0 and the
 * selected one at index 1. On a cache hit, the set*Background methods apply the stored drawable at
 * once. On a miss, they start a LoadDrawableTask on a thread pool, and that task calls back into
 * both put methods before setting the view's background. The put, set, isCached, clearCache and
 * evict methods all hold the map's lock while they work on it.
 */
package evdedor.android.fasttoggles.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

import evdedor.android.fasttoggles.core.ServiceRegistry;
import evdedor.android.fasttoggles.settings.Widget;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public final class DrawableCache {
	
	/**
	 * A cached pool, so loads for different buttons can run at the same time instead of waiting in
	 * a queue.
	 */
	private final ExecutorService executor;
	private ConcurrentHashMap<Integer, SparseArray<ArrayList<Drawable>>> cache;
	public static int normalIndex = 0;
	/**
	 * List position of the selected drawable; the load task treats any type other than 0 as
	 * selected.
	 */
	private static int selectedIndex = 1;

	public DrawableCache() {
		super();
		this.executor = Executors.newCachedThreadPool();
		this.cache = new ConcurrentHashMap<Integer, SparseArray<ArrayList<Drawable>>>(10);
	}
	
	/**
	 * On a miss, the view gets its background only when the load task finishes. Loading happens
	 * only when the pair is absent.
	 */
	public final void setNormalBackground(final int widget_id, final int type_service, final boolean forceRebuild, final View v) {
		try {
			synchronized (this.cache) {
				if (!this.isCached(widget_id, type_service)) {
					new LoadDrawableTask(this, v).executeOnExecutor(this.executor, new Integer[] { widget_id, type_service, 0 });
				} else {
					final Drawable dw = this.cache.get(widget_id).get(type_service).get(0);
					// View.setBackground exists from API 16 (Jelly Bean); older releases need
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						v.setBackground(dw);
					} else {
						v.setBackgroundDrawable(dw);
					}
				}
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);
		}
	}
	
	/**
	 * Null drawables are skipped and true is returned in every case; the value is inserted at
	 * index 0, replacing a stored normal drawable.
	 */
	public final boolean putNormalDrawable(final int widget_id, final int type_service, final Drawable value) {
		try {
			synchronized (this.cache) {
				if (value == null) {
					return true;
				}
				if (this.cache.containsKey(widget_id)) {
					final SparseArray<ArrayList<Drawable>> arr = this.cache.get(widget_id);
					// Every stored list already holds at least one element, so set(0) always has a
					// slot. Example: an earlier putSelectedDrawable left [null, s], and this call
					// turns it into [n, s].
					if (arr.indexOfKey(type_service) >= 0) {
						final ArrayList<Drawable> ldw = arr.get(type_service);
						
						ldw.set(0, value);
					} else {
						final ArrayList<Drawable> ldw = new ArrayList<Drawable>(2);
						ldw.add(0, value);
						
						arr.put(type_service, ldw);
					}
				} else {
					final SparseArray<ArrayList<Drawable>> arr = new SparseArray<ArrayList<Drawable>>(60);
					
					final ArrayList<Drawable> ldw = new ArrayList<Drawable>(2);
					ldw.add(0, value);
					
					arr.put(type_service, ldw);
					
					this.cache.put(widget_id, arr);
				}
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);
		}
		
		return true;
	}
	
	/**
	 * Unlike the normal path, forceRebuild starts a reload even on a hit; the task then replaces
	 * both drawables of the pair and applies the selected one.
	 */
	public final void setSelectedBackground(final int widget_id, final int type_service, final boolean forceRebuild, final View v) {
		try {
			synchronized (this.cache) {
				if (!this.isCached(widget_id, type_service) || forceRebuild) {
					new LoadDrawableTask(this, v).executeOnExecutor(this.executor, new Integer[] { widget_id, type_service, selectedIndex });
				} else {
					final Drawable dw = this.cache.get(widget_id).get(type_service).get(selectedIndex);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						v.setBackground(dw);
					} else {
						v.setBackgroundDrawable(dw);
					}
				}
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);
		}
	}
	
	/**
	 * Mirrors putNormalDrawable for index 1. Example: after putNormalDrawable the list is [n],
	 * whose size 1 is not larger than 1, so the value is appended to give [n, s].
	 */
	public final boolean putSelectedDrawable(final int widget_id, final int type_service, final Drawable value) {
		try {
			synchronized (this.cache) {
				if (value == null) {
					return true;
				}
				
				if (this.cache.containsKey(widget_id)) {
					final SparseArray<ArrayList<Drawable>> arr = this.cache.get(widget_id);
					
					if (arr.indexOfKey(type_service) >= 0) {
						final ArrayList<Drawable> ldw = arr.get(type_service);
						
						// Replaces a stored selected drawable, or follows the normal one.
						if (ldw.size() > selectedIndex) {
							ldw.set(selectedIndex, value);
						} else {
							ldw.add(value);
						}
					} else {
						final ArrayList<Drawable> ldw = new ArrayList<Drawable>(2);
						// Null holds index 0 until putNormalDrawable fills it, which keeps the
						// selected drawable at index 1.
						ldw.add(null);
						ldw.add(value);
						
						arr.put(type_service, ldw);
					}
				} else {
					final SparseArray<ArrayList<Drawable>> arr = new SparseArray<ArrayList<Drawable>>(60);
					
					final ArrayList<Drawable> ldw = new ArrayList<Drawable>(2);
					ldw.add(null);
					ldw.add(value);
					
					arr.put(type_service, ldw);
					
					this.cache.put(widget_id, arr);
				}
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);
		}
		
		return true;
	}
	
	public final void clearCache() {
		try {
			synchronized (this.cache) {
				this.cache.clear();
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);
		} finally {
			// Requests a garbage collection even if clearing failed, so the dropped drawables can
			// be reclaimed.
			System.gc();
		}
	}
	
	/**
	 * True whenever a list exists for the pair, whichever of its two drawables are set. Errors are
	 * logged and reported as false.
	 */
	public final boolean isCached(final int widget_id, final int type_service) {
		try {
			synchronized (this.cache) {
				if (this.cache.containsKey(widget_id)) {
					final SparseArray<ArrayList<Drawable>> arr = this.cache.get(widget_id);
					
					if (arr.indexOfKey(type_service) >= 0) { 
						return true;
					}
				}
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);		
		}
		
		return false;
	}
	
	/**
	 * A widget is ready only if its settings exist with exactly three temporary parameters. Then
	 * it is ready if it has no services, or else if any entry is cached for it, whatever the
	 * service type. This check does not take the map's lock.
	 */
	public final boolean isWidgetCacheReady(final int widget_id) {
		final Widget w = ServiceRegistry.getSettings().getWidget(widget_id);
		
		if (w == null || w.widget_params_tmp == null || w.widget_params_tmp.size() != 3) {
			return false;
		}

		boolean exists = w.services_on_widget.size() == 0 ? true : false;
		
		if (!exists) {
			exists = this.cache.containsKey(widget_id);
		}

		return exists;
	}
	
	public final void evict(final int widget_id) {
		try {
			if (this.cache == null) {
				return;
			}
			
			synchronized (this.cache) {
				if (this.cache.containsKey(widget_id)) {
					this.cache.remove(widget_id);
				}
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE,	"Error: [" + e.getMessage() + "]", e);
		}
	}
}
