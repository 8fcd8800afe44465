package com.client.rxcamview.timebar;

/**
 * One recording segment of a day: its record type (1 normal, 2 alarm, 4 motion, 8 I/O), its start
 * clock time, and its start and end as seconds since midnight (the end clock time repeats
 * endSeconds and is not kept).
 */
public class VideoHourOfDayInfo {

	private final int type;
	private final int startHour;
	private final int startMinute;
	private final int startSecond;
	private final int startSeconds;
	private final int endSeconds;

	public VideoHourOfDayInfo(int type, int startHour, int startMinute, int startSecond, int endHour, int endMinute,
			int endSecond, int startSeconds, int endSeconds) {
		this.type = type;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.startSecond = startSecond;
		this.startSeconds = startSeconds;
		this.endSeconds = endSeconds;
	}

	public int getType() {
		return type;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public int getStartSecond() {
		return startSecond;
	}

	public int getStartSeconds() {
		return startSeconds;
	}

	public int getEndSeconds() {
		return endSeconds;
	}
}
