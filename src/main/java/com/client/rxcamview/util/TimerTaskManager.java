package com.client.rxcamview.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The relay countdowns that run, one per DDNS id. Removing a task cancels it, so a device whose
 * videos are stopped before the time is up is not stopped again later.
 */
public class TimerTaskManager {
	private static TimerTaskManager timerTaskManager = null;
	private final Map<String, RalayStopTimerTask> timerTasks = new HashMap<String, RalayStopTimerTask>();

	private TimerTaskManager() {
	}

	public synchronized static TimerTaskManager getInstance() {
		if (timerTaskManager == null) {
			timerTaskManager = new TimerTaskManager();
		}
		return timerTaskManager;
	}

	/** A task for an id that already has one replaces it, and the old one is cancelled. */
	public synchronized void insertTimerTask(RalayStopTimerTask timerTask) {
		RalayStopTimerTask old = timerTasks.put(timerTask.getDdnsid(), timerTask);
		if (old != null && old != timerTask) {
			old.cancel();
		}
	}

	public synchronized boolean isTimerTaskExist(String ddnsid) {
		return timerTasks.containsKey(ddnsid);
	}

	public synchronized void removeTimerTask(String ddnsid) {
		RalayStopTimerTask timerTask = timerTasks.remove(ddnsid);
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	public synchronized void clearTimerTask() {
		for (RalayStopTimerTask timerTask : timerTasks.values()) {
			timerTask.cancel();
		}
		timerTasks.clear();
	}
}
