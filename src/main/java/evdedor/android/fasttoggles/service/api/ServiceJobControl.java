/*
 * Job-side controls of a toggle service: its id and ButtonType, the current ToggleState and
 * parameter, a ReentrantLock from getJobLock, and hooks to start a timer and cancel a job timeout.
 */
package evdedor.android.fasttoggles.service.api;

import android.content.Intent;

import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleState;

import java.util.concurrent.locks.ReentrantLock;

public interface ServiceJobControl {

	ToggleState getLastNormalStatus();


	ReentrantLock getJobLock();

	int getServiceId();

	ButtonType getServiceType();
	

	void setCurrentStatus(ToggleState state, int param, boolean visible, int widgetId);

	Integer getCurrentParam();

	ToggleState recalcCurrentStatus(Intent widgetIntent);

	boolean jobTaskAction(int widgetId, int param);

	void startTimer();

	void cancelTimerForJobTimeout();

}
