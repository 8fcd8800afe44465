package com.client.rxcamview.viewdata;

/**
 * OSD settings shared by all channels, from the native getConfLiveOsdSetData or
 * getNVRConfLiveOsdSetData; the native code reads and writes the fields by name.
 */
public class ConfLiveOsdSetData {
	private int previewTimeSet;
	private int recordTimeSet;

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
