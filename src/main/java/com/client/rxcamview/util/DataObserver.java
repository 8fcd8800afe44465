package com.client.rxcamview.util;

/**
 * Receives what DataUpdater fans out from the native callbacks.
 */
public interface DataObserver {
	void viewUpdate(int dvrId, int channel, long isRender);

	void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long isRender);

	void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id, byte[] DevType, byte[] DevVersion,
			byte[] Ip, byte[] NetMask, byte[] Gateway, byte[] DeviceName);
}
