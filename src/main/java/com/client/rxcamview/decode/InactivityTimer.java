package com.client.rxcamview.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan, so a forgotten camera does not keep
 * running. The time counts only while the scanner is in front.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(Activity activity) {
		finishTask = new FinishListener(activity);
	}

	/** Starts the time again. */
	public synchronized void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public synchronized void onPause() {
		handler.removeCallbacks(finishTask);
	}

	public synchronized void onResume() {
		onActivity();
	}

	public synchronized void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
