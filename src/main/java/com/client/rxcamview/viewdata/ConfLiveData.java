package com.client.rxcamview.viewdata;

/**
 * Live settings of one channel, from the native getConfLiveDataList and sent back by
 * setLiveParameter; the native code reads and writes the fields by name.
 */
public class ConfLiveData {
	private byte[] channelName;
	private int position;
	private int preview;
	private int previewTimeSet;
	private int recordTimeSet;

	public byte[] getChannelName() {
		return channelName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPreview() {
		return preview;
	}

	public void setPreview(int preview) {
		this.preview = preview;
	}

	public int getPreviewTimeSet() {
		return previewTimeSet;
	}

	public void setPreviewTimeSet(int previewTimeSet) {
		this.previewTimeSet = previewTimeSet;
	}

	public int getRecordTimeSet() {
		return recordTimeSet;
	}

	public void setRecordTimeSet(int recordTimeSet) {
		this.recordTimeSet = recordTimeSet;
	}
}
