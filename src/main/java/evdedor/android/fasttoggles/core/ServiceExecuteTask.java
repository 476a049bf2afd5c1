/*
 * Runs one toggle job off the UI thread and reports its state to the service around it.
 * onPreExecute marks the service EXECUTING and starts its timer. doInBackground then runs
 * computeStatus. onPostExecute or onCancelled cancels that timer and sets the final state, so
 * either way a started task ends with the timer stopped.
 */
package evdedor.android.fasttoggles.core;

import android.os.AsyncTask;

import evdedor.android.fasttoggles.service.api.ServiceJobControl;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.Random;

/**
 * Task for switching toggle asynchronously
 */
public final class ServiceExecuteTask extends AsyncTask<Void, Void, ToggleState> {
	private boolean visible;
	private ServiceJobControl service;
	private int widgetId;
	private long id;
	private int paramValue;

	private ToggleState computeStatus() {
		// The if governs the whole try statement, finally included: only for a hidden button does
		// it wait 150 ms and, unless the type is NORMAL_NOT_LOCK or VIEW_ONLY, broadcast
		// EXECUTING; a visible button skips both.
		if (!visible)
		try {
			Thread.sleep(150);
		} catch (Exception e) {
		} finally {
			if (service.getServiceType() != ButtonType.NORMAL_NOT_LOCK && service.getServiceType() != ButtonType.VIEW_ONLY) 
				ServiceRegistry.notifyServiceChanged(ToggleState.EXECUTING, service.getServiceId(),
						widgetId, service.getCurrentParam());
		}

		boolean resultWork = service.jobTaskAction(widgetId,paramValue);
		if (resultWork && service.getServiceType() != ButtonType.NORMAL_NOT_LOCK) {
			// Locking and at once unlocking blocks until whoever holds the job lock releases it,
			// so the status is recalculated only after that holder is done.
			service.getJobLock().lock();
			service.getJobLock().unlock();
		}
		// A failed job falls back to the last normal status instead of recalculating.
		return resultWork ? service.recalcCurrentStatus(null) : service.getLastNormalStatus();
	}

	protected final ToggleState doInBackground(Void... dontCare) {
		return computeStatus();
	}

	public final long getId() {
		return id;
	}

	protected final void onCancelled(ToggleState result) {
		service.cancelTimerForJobTimeout();
		service.setCurrentStatus(service.getLastNormalStatus(), service.getCurrentParam(),
				visible, widgetId);
	}

	protected final void onPostExecute(ToggleState result) {
		service.cancelTimerForJobTimeout();
		service.setCurrentStatus(result, service.getCurrentParam(), visible, widgetId);
	}

	protected final void onPreExecute() {
		service.setCurrentStatus(ToggleState.EXECUTING, service.getCurrentParam(), visible, widgetId);
		service.startTimer();
	}

	/**
	 * Constructs task
	 * 
	 * @param service
	 *            Service to be switched
	 * @param visible
	 *            State of button on this widget
	 * @param widgetId
	 *            Widget whose button started the job
	 * @param paramValue
	 *            Parameter passed to the service job
	 */
	public ServiceExecuteTask(ServiceJobControl service, boolean visible, int widgetId,int paramValue) {
		super();
		this.service = service;
		this.visible = visible;
		this.widgetId = widgetId;
		// The id is random in 0 to 999, so two tasks can share one.
		this.id = new Random().nextInt(1000);
		this.paramValue = paramValue;
	}
}
