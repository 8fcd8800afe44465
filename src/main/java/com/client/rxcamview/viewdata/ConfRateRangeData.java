package com.client.rxcamview.viewdata;

/**
 * One resolution a stream supports, inside ConfStreamData.rangeList; the native code sets the
 * fields by name.
 */
public class ConfRateRangeData {
	private int resolutionWidth;
	private int resolutionHight;
	private int frameRateMin;
	private int frameRateMax;
	private int bitrateRange; // -1 = every bitrate, else bit k enables the k-th bitrate

	public int getResolutionWidth() {
		return resolutionWidth;
	}

	public int getResolutionHight() {
		return resolutionHight;
	}

	public int getFrameRateMin() {
		return frameRateMin;
	}

	public int getFrameRateMax() {
		return frameRateMax;
	}

	public int getBitrateRange() {
		return bitrateRange;
	}
}
