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
	

	void setCurrentStatus(ToggleState toggleState, int debugStr, boolean post, int delayInMillisForcedByEvent);

	Integer getCurrentParam();

	ToggleState recalcCurrentStatus(Intent widgetIntent);

	boolean jobTaskAction(int jobType, int widgetId);

	void startTimer();

	void cancelTimerForJobTimeout();

}
