package com.client.rxcamview.util;

import android.app.Activity;
import android.app.Application;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: keeps the open screens (each adds itself when created and removes
 * itself when destroyed) and writes a crash log before an uncaught exception ends the process.
 */
public class CrashApplication extends Application {
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				CrashHandler.saveCrashInfo2File(thread.getName() + "\n" + trace);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized int getActivityCount() {
		return activities.size();
	}
}
