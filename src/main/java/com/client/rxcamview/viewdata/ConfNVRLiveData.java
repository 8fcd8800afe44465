package com.client.rxcamview.viewdata;

/**
 * Live OSD settings of one NVR channel, from the native getNVRConfLiveDataList and sent back by
 * setNVRLiveParameter; the native code reads and writes the fields by name.
 */
public class ConfNVRLiveData {
	private byte[] chnName;
	private int showChnNameFlag;
	private int showDateTimeFlag;
	private int dateMode;
	private int timeMode;
	private int flickerCtrl;

	public byte[] getChnName() {
		return chnName;
	}

	public void setChnName(byte[] chnName) {
		this.chnName = chnName;
	}

	public int getShowChnNameFlag() {
		return showChnNameFlag;
	}

	public void setShowChnNameFlag(int showChnNameFlag) {
		this.showChnNameFlag = showChnNameFlag;
	}

	public int getShowDateTimeFlag() {
		return showDateTimeFlag;
	}

	public void setShowDateTimeFlag(int showDateTimeFlag) {
		this.showDateTimeFlag = showDateTimeFlag;
	}

	public int getDateMode() {
		return dateMode;
	}

	public void setDateMode(int dateMode) {
		this.dateMode = dateMode;
	}

	public int getTimeMode() {
		return timeMode;
	}

	public void setTimeMode(int timeMode) {
		this.timeMode = timeMode;
	}

	public int getFlickerCtrl() {
		return flickerCtrl;
	}

	public void setFlickerCtrl(int flickerCtrl) {
		this.flickerCtrl = flickerCtrl;
	}
}
