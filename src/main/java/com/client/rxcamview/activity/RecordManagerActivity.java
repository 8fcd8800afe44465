package com.client.rxcamview.activity;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.viewdata.GroupInfo;

import java.util.List;

/**
 * Local recordings, by device: one row for each device that has recordings in the media index
 * (DBhelper.loadLocalVideoData, the same data the tablet's LocalPlayFragment shows). A row opens
 * RecordGridActivity with the device name in "devicename".
 */
public class RecordManagerActivity extends LocalMediaDevicesFragment {

	@Override
	protected int getTitleId() {
		return R.string.title_menu_local_play;
	}

	@Override
	protected int getMenuIconId() {
		return R.drawable.menu_record;
	}

	@Override
	protected Class<?> getGridClass() {
		return RecordGridActivity.class;
	}

	@Override
	protected List<GroupInfo> loadGroups(DBhelper dbHelper) {
		return dbHelper.loadLocalVideoData();
	}
}
