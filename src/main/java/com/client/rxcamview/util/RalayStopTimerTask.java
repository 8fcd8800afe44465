package com.client.rxcamview.util;

import java.util.TimerTask;

/**
 * Timer task that ends the videos of a device watched through a P2P relay once the allowed time
 * is up. It is kept by TimerTaskManager under the device's DDNS id; run() is the caller's.
 */
public abstract class RalayStopTimerTask extends TimerTask {
	private final String ddnsid;

	public RalayStopTimerTask(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public String getDdnsid() {
		return ddnsid;
	}
}
