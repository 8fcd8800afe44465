/*
 * Holds the main-stream settings of one channel as int fields, plus a list of the resolutions the
 * stream supports. The native layer fills the object, callers change values through the setters,
 * and the same object is sent back to the device.
 */
package com.client.rxcamview.viewdata;

import java.util.ArrayList;

/**
 * Stream settings of one channel, from the native getStreamParameter and sent back by
 * setStreamParameter; the native code reads and writes the fields by name.
 */
public class ConfStreamData {
	/**
	 * The native code finds every field here by name, so renaming a field or changing its type
	 * breaks the transfer without any compile error.
	 */
	private int videoSwitch;
	private int videoEncType; // 1 = H264
	private int profileLevel;
	private int audioSwitch;
	private int bitrateType;
	private int videoQuality;
	private int iFrameInterval;
	private int bitRateMode;
	private int bitrate; // index into the bitrate value list
	private int customBitrate;
	private int fps;
	/**
	 * Valid values run from 0 to num - 1, because only the first num entries of rangeList are in
	 * use.
	 */
	private int resolutionsetIndex; // index into rangeList
	private int num; // number of rangeList entries to use
	private ArrayList<ConfRateRangeData> rangeList;

	public int getVideoSwitch() {
		return videoSwitch;
	}

	public void setVideoSwitch(int videoSwitch) {
		this.videoSwitch = videoSwitch;
	}

	public int getVideoEncType() {
		return videoEncType;
	}

	public void setVideoEncType(int videoEncType) {
		this.videoEncType = videoEncType;
	}

	public int getProfileLevel() {
		return profileLevel;
	}

	public void setProfileLevel(int profileLevel) {
		this.profileLevel = profileLevel;
	}

	public int getAudioSwitch() {
		return audioSwitch;
	}

	public void setAudioSwitch(int audioSwitch) {
		this.audioSwitch = audioSwitch;
	}

	public int getBitrateType() {
		return bitrateType;
	}

	public void setBitrateType(int bitrateType) {
		this.bitrateType = bitrateType;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public int getiFrameInterval() {
		return iFrameInterval;
	}

	public void setiFrameInterval(int iFrameInterval) {
		this.iFrameInterval = iFrameInterval;
	}

	public int getBitRateMode() {
		return bitRateMode;
	}

	public void setBitRateMode(int bitRateMode) {
		this.bitRateMode = bitRateMode;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setCustomBitrate(int customBitrate) {
		this.customBitrate = customBitrate;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getResolutionsetIndex() {
		return resolutionsetIndex;
	}

	public void setResolutionsetIndex(int resolutionsetIndex) {
		this.resolutionsetIndex = resolutionsetIndex;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Returns the list object itself, so changes made through it change this object. It stays null
	 * until the native code sets it, since no Java code here assigns it.
	 */
	public ArrayList<ConfRateRangeData> getRangeList() {
		return rangeList;
	}
}
