package com.client.rxcamview.viewdata;

/**
 * Result or pending request of a month search: days is the bit mask of days with recordings
 * (bit i = day i+1), flag the request tag the reply must echo, channel the searched channel mask.
 */
public class SearchDeviceDaysData {
	private int dvrId;
	private int channel;
	private String deviceName = "";
	private int year;
	private int month;
	private int days;
	private long flag;
	private int streamType;
	private boolean searchMonth; // request sent, reply pending

	/** A month search reply. */
	public SearchDeviceDaysData(int dvrId, int days, long flag) {
		this.dvrId = dvrId;
		this.days = days;
		this.flag = flag;
	}

	/** A month search reply for a channel mask. */
	public SearchDeviceDaysData(int dvrId, int channel, int days, long flag, int streamType) {
		this(dvrId, days, flag);
		this.channel = channel;
		this.streamType = streamType;
	}

	/** A month search request of a device. */
	public SearchDeviceDaysData(int month, int days, String deviceName, int dvrId, long flag, int streamType) {
		this(dvrId, days, flag);
		this.month = month;
		this.deviceName = deviceName;
		this.streamType = streamType;
	}

	/** The days found for a device in a given month. */
	public SearchDeviceDaysData(int year, int month, int days, String deviceName) {
		this.year = year;
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
	}

	public int getDvrId() {
		return dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public boolean isSearchMonth() {
		return searchMonth;
	}

	public void setSearchMonth(boolean searchMonth) {
		this.searchMonth = searchMonth;
	}
}
