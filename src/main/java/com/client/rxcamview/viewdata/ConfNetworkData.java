/*
 * Holds the network settings as raw values the native code exchanges with the device; Java code
 * reads and changes them through plain getters and setters.
 */
package com.client.rxcamview.viewdata;

/**
 * Network settings, from the native getNetworkParameter and sent back by setNetworkParameter;
 * the native code reads and writes the fields by name. Addresses are bytes read through
 * AppUtil.byteToIPStr, other text is bytes read through AppUtil.byteToUTF8Str.
 */
public class ConfNetworkData {
	/**
	 * Since the native code finds each field by name, renaming a field breaks that exchange.
	 */
	private int networkMode;
	private int port;
	private int webPort;
	private int mobilePort;
	/**
	 * Byte arrays are kept by reference: getters return the stored array itself, so editing it
	 * changes this object, and setters store the caller's array.
	 */
	private byte[] ipAddress;
	private byte[] netMask;
	private byte[] gateway;
	private byte[] dns1;
	private byte[] dns2;
	private int useUPNP;
	private byte[] pPPOEuser;
	/**
	 * Values the device sends are stored unchanged; nothing here checks them or their lengths.
	 */
	private byte[] password;
	private byte[] apn;
	private byte[] dialCode;
	private byte[] wirelessUser;
	private byte[] wirelessPwd;

	public int getNetworkMode() {
		return networkMode;
	}

	public void setNetworkMode(int networkMode) {
		this.networkMode = networkMode;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Stores the number as given; no range check is made here, so a value outside 1 to 65535 is
	 * kept unchanged.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public int getWebPort() {
		return webPort;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

	public int getMobilePort() {
		return mobilePort;
	}

	public void setMobilePort(int mobilePort) {
		this.mobilePort = mobilePort;
	}

	public byte[] getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(byte[] ipAddress) {
		this.ipAddress = ipAddress;
	}

	public byte[] getNetMask() {
		return netMask;
	}

	public void setNetMask(byte[] netMask) {
		this.netMask = netMask;
	}

	public byte[] getGateway() {
		return gateway;
	}

	public void setGateway(byte[] gateway) {
		this.gateway = gateway;
	}

	public byte[] getDns1() {
		return dns1;
	}

	public void setDns1(byte[] dns1) {
		this.dns1 = dns1;
	}

	public byte[] getDns2() {
		return dns2;
	}

	public void setDns2(byte[] dns2) {
		this.dns2 = dns2;
	}

	public int getUseUPNP() {
		return useUPNP;
	}

	public void setUseUPNP(int useUPNP) {
		this.useUPNP = useUPNP;
	}

	public byte[] getpPPOEuser() {
		return pPPOEuser;
	}

	public void setpPPOEuser(byte[] pPPOEuser) {
		this.pPPOEuser = pPPOEuser;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public byte[] getApn() {
		return apn;
	}

	public void setApn(byte[] apn) {
		this.apn = apn;
	}

	public byte[] getDialCode() {
		return dialCode;
	}

	public void setDialCode(byte[] dialCode) {
		this.dialCode = dialCode;
	}

	public byte[] getWirelessUser() {
		return wirelessUser;
	}

	public void setWirelessUser(byte[] wirelessUser) {
		this.wirelessUser = wirelessUser;
	}

	public byte[] getWirelessPwd() {
		return wirelessPwd;
	}

	public void setWirelessPwd(byte[] wirelessPwd) {
		this.wirelessPwd = wirelessPwd;
	}
}
