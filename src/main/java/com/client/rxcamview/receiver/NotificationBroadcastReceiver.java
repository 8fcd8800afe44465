package com.client.rxcamview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives push messages (com.google.android.c2dm.intent.RECEIVE) and hands each to
 * PNotificationService while holding a partial wake lock, so the phone stays awake until the
 * service calls completeWakefulIntent with the intent it was given.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "com.client.rxcamview.wakelockid";
	private static final String SERVICE_CLASS = "com.client.rxcamview.service.PNotificationService";
	/** A lock is let go after this long even when the service never reports back. */
	private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), SERVICE_CLASS);
		startWakefulService(context, service);
	}

	/**
	 * Starts the service with a wake lock held for it; the id of the lock travels in the intent.
	 */
	private static void startWakefulService(Context context, Intent intent) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rxcamview:push");
		lock.setReferenceCounted(false);
		int id;
		synchronized (wakeLocks) {
			id = nextId++;
			wakeLocks.put(id, lock);
		}
		intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
		lock.acquire(WAKE_LOCK_TIMEOUT_MS);
		if (context.startService(intent) == null) {
			release(id);
		}
	}

	/**
	 * Lets go of the wake lock taken for this intent.
	 *
	 * @return false when the intent carried no lock (or it was already let go)
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		return id != 0 && release(id);
	}

	private static boolean release(int id) {
		PowerManager.WakeLock lock;
		synchronized (wakeLocks) {
			lock = wakeLocks.get(id);
			wakeLocks.remove(id);
		}
		if (lock == null) {
			return false;
		}
		if (lock.isHeld()) {
			lock.release();
		}
		return true;
	}
}
