/*
 * Holds one LAN search hit: the constructor stores the port and eight byte arrays exactly as
 * given, and the getters return those same arrays without copying them, so a caller that edits an
 * array changes what later readers see.
 */
package com.client.rxcamview.viewdata;

/**
 * A device found by the LAN search (MobileAPI.onlineUpdate); text values are raw bytes read through
 * AppUtil.byteToUTF8Str.
 */
public class OnlineDeviceInfo {
	/**
	 * port is the only numeric field. The addresses, identity and version values stay in raw byte
	 * form until a reader converts them.
	 */
	private int port;
	private byte[] macAddr;
	private byte[] id;
	private byte[] devType;
	private byte[] devVersion;
	private byte[] ip;
	private byte[] netMask;
	private byte[] gateway;
	private byte[] deviceName;

	public OnlineDeviceInfo(int port, byte[] macAddr, byte[] id, byte[] devType, byte[] devVersion,
			byte[] ip, byte[] netMask, byte[] gateway, byte[] deviceName) {
		this.port = port;
		this.macAddr = macAddr;
		this.id = id;
		this.devType = devType;
		this.devVersion = devVersion;
		this.ip = ip;
		this.netMask = netMask;
		this.gateway = gateway;
		this.deviceName = deviceName;
	}

	public int getPort() {
		return port;
	}

	public byte[] getMacAddr() {
		return macAddr;
	}

	public byte[] getId() {
		return id;
	}

	public byte[] getDevType() {
		return devType;
	}

	public byte[] getDevVersion() {
		return devVersion;
	}

	public byte[] getIp() {
		return ip;
	}

	public byte[] getNetMask() {
		return netMask;
	}

	public byte[] getGateway() {
		return gateway;
	}

	public byte[] getDeviceName() {
		return deviceName;
	}
}
