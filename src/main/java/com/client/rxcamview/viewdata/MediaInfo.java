package com.client.rxcamview.viewdata;

/**
 * A local snapshot or recording as listed from the database: file names, the device and channel,
 * the display name built from the file name, and the save time. time is the year-month label used
 * for grouping and section the header id the grid screens give it.
 */
public class MediaInfo {
	private String deviceName;
	private int channel;
	private String name;
	private String imageName;
	private String videoName;
	private String saveTime;
	private String time;
	private int section;
	private boolean select;

	public MediaInfo(String deviceName, int channel, String name, String imageName, String videoName,
			String saveTime) {
		this.deviceName = deviceName;
		this.channel = channel;
		this.name = name;
		this.imageName = imageName;
		this.videoName = videoName;
		this.saveTime = saveTime;
	}

	public MediaInfo(String deviceName, int channel, String name, String imageName, String videoName,
			String saveTime, String time) {
		this(deviceName, channel, name, imageName, videoName, saveTime);
		this.time = time;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getChannel() {
		return channel;
	}

	public String getName() {
		return name;
	}

	public String getImageName() {
		return imageName;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getTime() {
		return time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
