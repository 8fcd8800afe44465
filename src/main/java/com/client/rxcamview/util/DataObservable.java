/*
 * Keeps a registered set of DataObservers and hands each notification to every one of them, in
 * registration order.
 */
package com.client.rxcamview.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of DataObservers behind DataUpdater.
 */
public class DataObservable {
	private final List<DataObserver> observers = new ArrayList<DataObserver>();

	/**
	 * Null and an observer already present (by equals) are ignored, so each observer gets one call
	 * per notification.
	 */
	public synchronized void registerObserver(DataObserver ob) {
		if (ob != null && !observers.contains(ob)) {
			observers.add(ob);
		}
	}

	public synchronized void unRegisterObserver(DataObserver ob) {
		observers.remove(ob);
	}

	/**
	 * Copying under the lock lets observers register or unregister during a callback, and the
	 * callbacks run without holding the lock.
	 */
	private synchronized DataObserver[] snapshot() {
		return observers.toArray(new DataObserver[0]);
	}

	public void notifyViewData(int dvrId, int channel, long isRender) {
		for (DataObserver ob : snapshot()) {
			ob.viewUpdate(dvrId, channel, isRender);
		}
	}

	public void notifyViewInfo(int type, int data, int reserve, int dvrId, int channel, long isRender) {
		for (DataObserver ob : snapshot()) {
			ob.viewInfoUpdate(type, data, reserve, dvrId, channel, isRender);
		}
	}

	public void notifyViewInfo(int type, int port, byte[] MacAddr, byte[] Id, byte[] DevType,
			byte[] DevVersion, byte[] Ip, byte[] NetMask, byte[] Gateway, byte[] DeviceName) {
		for (DataObserver ob : snapshot()) {
			ob.viewInfoUpdate(type, port, MacAddr, Id, DevType, DevVersion, Ip, NetMask, Gateway, DeviceName);
		}
	}
}
