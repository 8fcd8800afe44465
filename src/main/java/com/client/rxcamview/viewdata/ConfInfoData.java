package com.client.rxcamview.viewdata;

/**
 * Device information, returned by the native getInfoParameter; the native code sets the fields
 * by name and text values are bytes.
 */
public class ConfInfoData {
	private byte[] deviceName;
	private int deviceId;
	private byte[] deviceType;
	private byte[] hardwareVer;
	private byte[] softwareVer;
	private byte[] ieClientVer;
	private byte[] ipAddr;
	private byte[] macAddress;
	private byte[] hddStatus;
	private int tvSystem; // >0 NTSC, otherwise PAL
	private int port;
	private int webPort;
	private byte[] p2pUID;

	public byte[] getDeviceName() {
		return deviceName;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public byte[] getDeviceType() {
		return deviceType;
	}

	public byte[] getHardwareVer() {
		return hardwareVer;
	}

	public byte[] getSoftwareVer() {
		return softwareVer;
	}

	public byte[] getIeClientVer() {
		return ieClientVer;
	}

	public byte[] getIpAddr() {
		return ipAddr;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}

	public byte[] getHddStatus() {
		return hddStatus;
	}

	public int getTvSystem() {
		return tvSystem;
	}

	public int getPort() {
		return port;
	}

	public int getWebPort() {
		return webPort;
	}

	public byte[] getP2pUID() {
		return p2pUID;
	}
}
