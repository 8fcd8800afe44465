package com.client.rxcamview.network;

/**
 * What the native layer calls back into (through MobileAPI's static entry points).
 */
public interface DataReceiverInterface {
	void viewUpdate(int dvrId, int channel, long isRender);

	void update(int type, int data, int reserve, int dvrId, int channel, long isRender);

	void onlineUpdate(int type, int port, byte[] MacAddr, byte[] Id, byte[] DevType, byte[] DevVersion,
			byte[] Ip, byte[] NetMask, byte[] Gateway, byte[] DeviceName);
}
