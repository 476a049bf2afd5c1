package com.inmobi.monetization.webview;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad SDK's ping queue: the pings of this run, and the worker thread the web view
 * tasks run on (started by init).
 */
final class PingQueue {

	static Handler handler;
	static List pings = new ArrayList();

	synchronized void init() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("PingQueue");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}
}
