/*
 * A static registry shared across the app that owns the application context, logger, thread pool,
 * settings, root access and the SparseArray of toggle services keyed by id. init must run first,
 * because until then the executor, lock, services and listeners are null. init starts a
 * ServiceLoadTask under the ReentrantLock, and isInitialized reports false while that lock is held
 * or no service is registered. Service changes reach the UI as Messages sent to the settings
 * handler. Reads and writes of the services array synchronize on the array itself.
 */
package evdedor.android.fasttoggles.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.os.Vibrator;
import android.util.SparseArray;

import evdedor.android.fasttoggles.service.api.ResultCallback;
import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.AppSettings;
import evdedor.android.fasttoggles.settings.MessageType;
import evdedor.android.fasttoggles.settings.ServiceState;
import evdedor.android.fasttoggles.settings.services.list.ServiceItem;
import evdedor.android.fasttoggles.utils.AppConstants;
import evdedor.android.fasttoggles.utils.LogFormatter;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Services storage
 */
@SuppressLint("NewApi") 
public final class ServiceRegistry {
	
	/** listeners set */
	static HashSet listeners = null;
	/** services array */
	static SparseArray services = null;
	/** services lock */
	static ReentrantLock lock = null;
	/** applicatin store path */
	private static String storagePath = ""; // store path
	/** application seetings service */
	static AppSettings settings = null; // application settings
	/** root access service */
	static RootAccess rootAccess = null;
	/** application context */
	private static Context context = null;
	/** application package manager */
	private static PackageManager packageManager = null;
	/** common loggger */
	private static Logger logger = null;
	/** common log file handler */
	private static FileHandler logFileHandler = null;
	/** phone vibrator */
	private static Vibrator vibrator = null;
	/** executor */
	private static ExecutorService executor = null;
	/** service general class get */
	static Class serviceClass = null;
	/** general constructor of service */
	public static Constructor serviceConstructor = null;
	/** builds the stored apps' launcher services once the "app" constructor is known */
	static AppSettings appLoader = null;

	static {
		//start logger
		logger = Logger.getLogger("FAST_SERVICES");
		// The logger exists from class load, so errors can be logged even before init attaches the
		// file handler.
		logger.setLevel(AppConstants.logLevel);
	}
	
	/**
	 * returns package manager 
	 * @return package manager link
	 */
	public static PackageManager getPackageManager() {
		return packageManager;
	}
	
	/**
	 * gets root access service
	 * @return
	 */
	public final static RootAccess getRootAccess() {
		return rootAccess;
	}
	
	/**
	 * gets service by Id
	 * @param serviceId
	 * @return
	 */
	public final static ToggleService getService(int serviceId) {
		return (ToggleService)services.get(serviceId);
	}
	
	/**
	 * gets application settings
	 * @return
	 */
	public final static AppSettings getSettings() {
		return settings;
	}
	
	/**
	 * gets store path
	 * @return
	 */
	public final static String getStoragePath() {
		return storagePath;
	}
	
	
	/**
	 * SparseArray keeps its keys in ascending order, so the last key is the highest registered id.
	 * The method returns -1 when the registry is null or empty.
	 */
	public final static int getLastServiceId() {
		int serviceId = -1;
		if (services != null && services.size() > 0) {
			synchronized (services) {
				serviceId = services.keyAt(services.size() - 1);
			}
		}
		return serviceId;
	}
	
	/**
	 * Parses the digits after the first "s_id_". For example, "pref_s_id_215" gives 215. A missing
	 * marker, trailing text that is not a number, or a null string all give -1, because every
	 * exception is swallowed.
	 */
	public static final int parseServiceId(String idStr) {
		int lastId = -1; 
		
		try {
			if (idStr.indexOf("s_id_") != -1) {
				lastId = Integer.valueOf(idStr.substring(idStr.indexOf("s_id_") + 5));
			}
		} catch (Exception e) {}

		return lastId;
	}
	
	/**
	 * gets services by group filter
	 * @param type
	 * @param widgetId
	 * @return
	 */
	public final static ArrayList listServices(int type, int widgetId) {
		// A service passes the filter when its id is at most 500, its status is not NOT_AVAIBLE,
		// and either its status is not NULL or it needs root. Type -1 skips this filter entirely.
		// Among passing services, types -1 and 0 add every one, 1 adds those checked for widgetId,
		// 2 adds those unchecked, and any other type adds none. An exception stops the scan, and
		// the list built so far is returned.
		ArrayList vector = new ArrayList(400);
		ToggleService tmp = null;
		try {
			synchronized (services) {
	
		        boolean colorCond = false;
		        for (int currentIndex = 0; currentIndex < services.size(); currentIndex ++) {
					tmp = (ToggleService) services.valueAt(currentIndex);
					
					if ((tmp.getServiceId() <= 500
							&& tmp.getCurrentStatus() != ToggleState.NOT_AVAIBLE 
							&& ( (tmp.getCurrentStatus() != ToggleState.NULL) 
								|| (tmp.isNeedRoot() && tmp.getCurrentStatus() == ToggleState.NULL) ))
						|| (type == -1)) {
			            switch (type) {
			                case -1:
			                    colorCond = true;
			                    break;
			                case 0:
			                    colorCond = true;
			                    break;
			                case 1:
			                    colorCond = settings.isServiceChecked(widgetId, tmp.getServiceId());
			                    break;
			                case 2:
			                    colorCond = !settings.isServiceChecked(widgetId, tmp.getServiceId());
			                    break;
			            }
			            
			            if (colorCond) {
				            // add to list all services or only active
			            	vector.add(new ServiceItem(tmp.getServiceExternalName(),
			            							   tmp.getServiceId(),
			            							   settings.isServiceChecked(widgetId, tmp.getServiceId()),
			            							   tmp.getPrice(),
			            							   tmp.getGroupFilterId(), //filter - for filter in service selector
			            							   tmp.getGroupOrder()));
			            	// Reset after each add, so the next service is judged only by its own
			            	// switch result.
			            	colorCond = false;
			            }
		            }
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
		}
		return vector;
	}
	
	/**
	 * Builds a TreeMap from groupId to a TreeMap from position to ServiceItem, so both levels
	 * iterate in ascending key order. A negative searchId returns an empty map, so type -1 is
	 * never reached from here. Two items with the same position in one group keep only the later
	 * one. The local services list shadows the static field.
	 */
	public final static TreeMap groupServices(int searchId, int widgetId) {
		ArrayList services = null;
		// grouped
		TreeMap groups = new TreeMap();
		if (searchId >= 0) {
			services = listServices(searchId, widgetId);
			if (services != null && services.size() > 0) {
				ServiceItem si = null;
				for (int i = 0; i < services.size(); i ++) {
					si = (ServiceItem) services.get(i);
					
					TreeMap group = null; 
					if (groups.containsKey(si.groupId)) {
						// sort by position
						group = (TreeMap) groups.get(si.groupId);
					} else { 
						group = new TreeMap();
					}
					group.put(si.position, si);
					groups.put(si.groupId, group);
				}
			}
		}
		return groups;
	}
	
	/**
	 * Logger getLogger
	 * @return
	 */
	public final static Logger getLogger() {
		return logger;
	}
	
	/**
	 * put service to store
	 * @param serviceId
	 * @param service
	 */
	public final static void putService(int serviceId, ToggleService service) {
		// Only ids from 200 to 500 inclusive are stored; any other id is silently ignored. An
		// existing entry with the same id is replaced.
		if (serviceId >= 200 && serviceId <= 500) {
			synchronized (services) {
				services.put(serviceId, service);
			};
		}
	}
	
	/**
	 * init storage
	 * @param _context
	 */
	public final static void init(Context _context, boolean load) {
		// Setup runs only on the first call, while context is null; later calls skip straight to
		// the load step. With load false the method returns after setup. An Exception during setup
		// is logged and ends the call without loading. Any other Throwable is logged and rethrown.
		try {
			try {
				if (context == null) {
					//save context for future use
					context = _context;
					// set stored pakage manager
					packageManager = context.getPackageManager();
					vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					logger = Logger.getLogger("FAST_SERVICES");
					logger.setLevel(AppConstants.logLevel);
					
					/** Filehandler for default Logger */
					// store path
					try {
						// The internal files directory is tried first. If it fails, the
						// FAST_SERVICES folder on external storage is used, and if that also fails
						// the path stays empty.
						storagePath = context.getFilesDir().getAbsolutePath();
					} catch (Exception ioeStorage) {
						logger.log(Level.WARNING, "Warning: [" + ioeStorage.getMessage() + "]", ioeStorage);
		                try {
		                	String fullStorageState = Environment.getExternalStorageDirectory().getAbsolutePath();
		                	storagePath = fullStorageState + AppConstants.fileSeparator + "FAST_SERVICES";
		                	
		                } catch (Exception e) {
		                	logger.log(Level.SEVERE, "Error: [" + e.getMessage() + "]", e);
		                }
					}
					// creating log
					try {
						// With an empty path no log file is opened. Otherwise a single file,
						// capped at 5 * 1024 * 1000 = 5,120,000 bytes and not appended to,
						// receives formatted UTF-8 records.
						if (!"".equals(storagePath)) {
							// init logger
							logFileHandler = new FileHandler(storagePath + AppConstants.fileSeparator + "FAST_SERVICES" + ".log", 5 * 1024 * 1000, 1, false);
							// formatter
							logFileHandler.setFormatter(new LogFormatter());
							logFileHandler.setEncoding("UTF-8");
						}
					} catch (IOException ioe) {
						logger.log(Level.WARNING, "Warning: [" + ioe.getMessage() + "]", ioe);
					} finally {
						if (logFileHandler != null) {
							// In the finally block the handler is attached only if it was created,
							// so a failed setEncoding still leaves file logging active.
							logger.addHandler(logFileHandler);
						}
					}
					//creating cached thread pool executor
					executor = Executors.newCachedThreadPool();				
					
					lock = new ReentrantLock();
					listeners = new HashSet(5);
					
					// create application services store 
					services = new SparseArray(50);
					// init application settings 
					settings = new AppSettings();
					// appLoader and settings refer to the same AppSettings instance.
					appLoader = settings;
				}
				if (!load) {
					return;
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
				try {
					logger.log(Level.WARNING, "Can not start Services loading, error on init Application ");
				} catch (Exception e) {}
				return;
			}
		} catch (Throwable tr) {
			try {
				logger.log(Level.WARNING, "Can not start Services loading, error on init Application ");
			} catch (Exception e) {}
			throw tr;
		}
		try {
			// Only one load can be started at a time. The lock is taken on this thread before the
			// task is queued, so isInitialized reports false from this point on. A call made while
			// the lock is held only logs a warning.
			if (!lock.isLocked()) {
				// load services from new thread
				lock.lock();
				new ServiceLoadTask().executeOnExecutor(executor);
			} else {
				logger.log(Level.WARNING, "Warning: services is locked!, time [" + System.currentTimeMillis() + "]");
			}
		} catch (Exception ex) {
			// errors on starting the load are ignored
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static final void executeTask(AsyncTask asyncTask) {
		// All three execute helpers run on the cached pool created by init, so init must have run
		// before any of them is called.
		asyncTask.executeOnExecutor(executor, new Void[0]);
	}
	
	@SuppressWarnings("rawtypes")
	public static final void executeTaskWithId(AsyncTask asyncTask, Integer serviceId) {
		asyncTask.executeOnExecutor(executor, new Integer[] { serviceId });
	}
	
	@SuppressWarnings("rawtypes")
	public static final void executeTaskWithList(AsyncTask asyncTask, List serviceIds) {
		asyncTask.executeOnExecutor(executor, new List[] { serviceIds });
	}
	
	/**
	 * Request service root access
	 */
	public final static void requestRootAccess() {
		// Starts the root setup task on the shared pool.
		new RootPermissionTask().executeOnExecutor(executor);
	}
	
	public final static synchronized void addListener(ResultCallback serviceListener) {
		// Calls made before init find no set and do nothing; duplicates are skipped.
		if (listeners != null && !listeners.contains(serviceListener)) {
			listeners.add(serviceListener);
		}
	}
	
	public final static void notifyServiceChanged(ToggleState currentStatus, Integer serviceId, int widgetId, int order) {
		try {
			if (isInitialized()) {
				// The message is sent only when init has finished and no load is running. It
				// carries the kind SERVICE and the given status, ids and order to the settings
				// handler.
				Message msg = new Message();
				ServiceState ntfState = new ServiceState();
				ntfState.kind = MessageType.SERVICE;
				ntfState.widgetId = widgetId;
				ntfState.serviceId = serviceId;
				ntfState.status = currentStatus;
				ntfState.order = order;
				msg.obj = ntfState; 
				settings.getHandler().sendMessage(msg);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error: [" + ex.getMessage() + "]", ex);
		}	
	}
	
	/**
	 * Delete service from store
	 * @param serviceId
	 */
	public final static void removeService(int serviceId) {
		// Uses the same 200 to 500 inclusive range as putService; ids outside it are ignored.
		if (serviceId >= 200 && serviceId <= 500) {
			synchronized (services) {
				services.remove(serviceId);
			};
		}
	}
	
	public final static void removeListener(ResultCallback serviceListener) {
		if (listeners != null) {
			listeners.remove(serviceListener);
		}
	}

	public final static boolean isInitialized() {
		return !(context == null 
					|| lock.isLocked()
					|| (services == null)
					|| services.size() <= 0 );
	}
	
	public final static void vibrate() {
		// Vibrates for 300 ms, and only when init has set a vibrator and the device has one.
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(300);
		}
	}
	
	public final static boolean isLocked() {
		// Before init there is no lock, so this returns false.
		if (lock == null) {
			return false;
		} else {
			return lock.isLocked();
		}
	}
	
	public final static Context getContext() {
		return context;
	}
}
