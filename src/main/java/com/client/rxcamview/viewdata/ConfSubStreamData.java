package com.client.rxcamview.viewdata;

/**
 * Sub stream settings of one channel, from the native getSubStreamParameter and sent back by
 * setSubStreamParameter; the native code reads and writes the fields by name.
 */
public class ConfSubStreamData {
	private int subResolution;
	private int subFps;
	private int subBitrate;
	private int subAudio;
	private int subVideo;
	private int vbr;

	public int getSubResolution() {
		return subResolution;
	}

	public void setSubResolution(int subResolution) {
		this.subResolution = subResolution;
	}

	public int getSubFps() {
		return subFps;
	}

	public void setSubFps(int subFps) {
		this.subFps = subFps;
	}

	public int getSubBitrate() {
		return subBitrate;
	}

	public void setSubBitrate(int subBitrate) {
		this.subBitrate = subBitrate;
	}

	public int getSubAudio() {
		return subAudio;
	}

	public void setSubAudio(int subAudio) {
		this.subAudio = subAudio;
	}

	public int getSubVideo() {
		return subVideo;
	}

	public void setSubVideo(int subVideo) {
		this.subVideo = subVideo;
	}

	public int getVbr() {
		return vbr;
	}

	public void setVbr(int vbr) {
		this.vbr = vbr;
	}

	/**
	 * Copies every value of data into this object.
	 */
	public void copy(ConfSubStreamData data) {
		subResolution = data.subResolution;
		subFps = data.subFps;
		subBitrate = data.subBitrate;
		subAudio = data.subAudio;
		subVideo = data.subVideo;
		vbr = data.vbr;
	}
}
