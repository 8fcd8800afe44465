package com.client.rxcamview.viewdata;

import java.io.Serializable;

/**
 * Login response of a device, returned by the native getLoginRsp. The native code sets the
 * fields by name; text values are raw bytes. Serializable because it travels in bundles and
 * inside a serialized EyeHomeDevice.
 */
public class LoginRsp implements Serializable {
	private static final long serialVersionUID = 1L;
	private int channelNum;
	private int analogChNum; // read for device type 6 only
	private int audioNum; // channels below this index have audio
	private long devType; // main type in the high 32 bits, sub type in the low 32
	private int pushType; // 0 TUTK, 1 Baidu, 2 XG
	private int devPlayBackCap;
	private int uiType;
	private int isAdmin;
	private int pageControl;
	private int dualtalkShowTag; // 1 = two-way talk available
	private int newAapterQTParamFlag;
	private int c32PasswordFlag; // >0 = users carry 32-byte passwords
	private int frameAutoFlag;
	private int resolutionMode;
	private int subStreamMax;
	private int subStreamMin;
	private int subStreamRestrict;
	private int totalFrameRes;
	private int vbrFlag;
	private int videoActivateSwitch;
	private int videoFormat; // 0 PAL, otherwise NTSC
	private int c3GFlag;
	private int c3GFlagSwitch;
	private byte[] macAddr;
	private byte[] p2pId;

	public int getChannelNum() {
		return channelNum;
	}

	public int getAnalogChNum() {
		return analogChNum;
	}

	public int getAudioNum() {
		return audioNum;
	}

	public long getDevType() {
		return devType;
	}

	public int getPushType() {
		return pushType;
	}

	public int getDevPlayBackCap() {
		return devPlayBackCap;
	}

	public int getUiType() {
		return uiType;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public int getPageControl() {
		return pageControl;
	}

	public int getDualtalkShowTag() {
		return dualtalkShowTag;
	}

	public int getNewAapterQTParamFlag() {
		return newAapterQTParamFlag;
	}

	public int getC32PasswordFlag() {
		return c32PasswordFlag;
	}

	public int getFrameAutoFlag() {
		return frameAutoFlag;
	}

	public int getResolutionMode() {
		return resolutionMode;
	}

	public int getSubStreamMax() {
		return subStreamMax;
	}

	public int getSubStreamMin() {
		return subStreamMin;
	}

	public int getSubStreamRestrict() {
		return subStreamRestrict;
	}

	public int getTotalFrameRes() {
		return totalFrameRes;
	}

	public int getVbrFlag() {
		return vbrFlag;
	}

	public int getVideoActivateSwitch() {
		return videoActivateSwitch;
	}

	public int getVideoFormat() {
		return videoFormat;
	}

	public int getC3GFlag() {
		return c3GFlag;
	}

	public int getC3GFlagSwitch() {
		return c3GFlagSwitch;
	}

	public byte[] getMacAddr() {
		return macAddr;
	}

	public byte[] getP2pId() {
		return p2pId;
	}
}
