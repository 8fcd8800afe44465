package com.client.rxcamview.network;

/**
 * One recording segment of a day, filled by the native searchDayDetail.
 */
public class SearchChannelObject {
	public int type;
	public int startHour;
	public int startMin;
	public int startSec;
	public int endHour;
	public int endMin;
	public int endSec;
}
