package com.client.rxcamview.viewdata;

/**
 * One channel's status report, returned by the native getOneChannelStatus; the native code sets
 * the fields by name.
 */
public class DevStatRptData {
	private int channel;
	private int abilities; // ability bits, decoded by DevicesManager
	private int protocolType;
	private int status; // 2 = online

	public int getChannel() {
		return channel;
	}

	public int getAbilities() {
		return abilities;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public int getStatus() {
		return status;
	}
}
