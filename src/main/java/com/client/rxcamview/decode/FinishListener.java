package com.client.rxcamview.decode;

import android.app.Activity;
import android.view.View;

/**
 * Closes the scanner: the confirm button of its camera error dialog, and the task of its
 * inactivity timer.
 */
public final class FinishListener implements View.OnClickListener, Runnable {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onClick(View v) {
		run();
	}

	@Override
	public void run() {
		activityToFinish.finish();
	}
}
