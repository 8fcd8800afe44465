package com.client.rxcamview.viewdata;

/**
 * One window of a page snapshot: which channel to capture and where the picture goes.
 */
public class SnapshotInfo {
	public int dvrId;
	public int channel;
	public String devName;
	public String imagepath;
	public boolean gotPic;
}
