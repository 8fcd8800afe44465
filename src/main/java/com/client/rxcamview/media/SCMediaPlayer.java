package com.client.rxcamview.media;

import com.client.rxcamview.MobileAPI;
import com.client.rxcamview.customwidget.DataUpdater;

import java.util.ArrayList;

/**
 * Plays a recorded file from local storage through the native player. Each frame comes back as
 * MobileAPI.requestRender (viewUpdate at the observers) and the end of the file as an update of
 * type PlayInfo.PlayMsgMediaEnd, both through the DataUpdater given here.
 */
public class SCMediaPlayer {
	private static SCMediaPlayer scMediaPlayer = null;
	private final MobileAPI mobileApi;

	public SCMediaPlayer() {
		// getInstance also makes the audio player that the file's sound is written to.
		mobileApi = MobileAPI.getInstance();
	}

	public synchronized static SCMediaPlayer getInstance() {
		if (scMediaPlayer == null) {
			scMediaPlayer = new SCMediaPlayer();
		}
		return scMediaPlayer;
	}

	public void setDataUpdater(DataUpdater dataUpdater) {
		mobileApi.setDataUpdater(dataUpdater);
	}

	/** Returns > 0 when the file has started. */
	public int localStart(String filePath) {
		return mobileApi.localStart(filePath);
	}

	public int localStop() {
		return mobileApi.localStop();
	}

	/** speed: 1 normal, 2..16 faster, -2..-16 slower. */
	public int localPlayFF(int speed) {
		return mobileApi.localPlayFF(speed);
	}

	/** 1 mutes, 0 plays the sound. */
	public void localPlayMute(int isMute) {
		mobileApi.localPlayMute(isMute);
	}

	public int localPlayPause() {
		return mobileApi.localPause();
	}

	public int localPlayResume() {
		return mobileApi.localResume();
	}

	/** Shows the next frame of a paused file. */
	public int localPlayStep() {
		return mobileApi.localStep();
	}

	/** time: microseconds since 1970 (1000 per ms), within getLocalRange. */
	public int localSeek(long time) {
		return mobileApi.localSeek(time);
	}

	/** The time of the frame shown, microseconds since 1970; 0 when not known. */
	public long getLocalTime() {
		return mobileApi.getLocalTime();
	}

	/** [start, end] of the file, microseconds since 1970. */
	public ArrayList<Long> getLocalRange() {
		return mobileApi.getLocalRange();
	}
}
