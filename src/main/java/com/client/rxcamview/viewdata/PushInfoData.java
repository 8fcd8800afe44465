/*
 * Carries push registration data only one way: the caller fills fields through setters and passes
 * the object to the native layer, which reads the values directly. No getters are provided here.
 */
package com.client.rxcamview.viewdata;

/**
 * Push registration sent to the device by the native setPushParameter, which reads the fields
 * by name; text values are bytes.
 */
public class PushInfoData {
	private int pushType;
	private int pushFlag; // 1 enable, 0 disable
	private int deviceType;
	private int status;
	private int msgType;
	private int accessId;
	/**
	 * These byte arrays are stored by reference, so changing an array after it is set changes what
	 * the native code reads later.
	 */
	private byte[] deviceToken;
	private byte[] channelID;
	private byte[] apiKey;
	private byte[] secretKey;

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public void setPushFlag(int pushFlag) {
		this.pushFlag = pushFlag;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setAccessId(int accessId) {
		this.accessId = accessId;
	}

	public void setDeviceToken(byte[] deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setChannelID(byte[] channelID) {
		this.channelID = channelID;
	}

	public void setApiKey(byte[] apiKey) {
		this.apiKey = apiKey;
	}

	public void setSecretKey(byte[] secretKey) {
		this.secretKey = secretKey;
	}
}
