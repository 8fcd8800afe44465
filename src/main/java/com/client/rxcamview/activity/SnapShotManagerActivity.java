package com.client.rxcamview.activity;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.viewdata.GroupInfo;

import java.util.List;

/**
 * Local images, by device: one row for each device that has snapshots in the media index
 * (DBhelper.loadPictureData, the same data the tablet's PictureFragment shows). A row opens
 * SnapShotGridActivity with the device name in "devicename".
 */
public class SnapShotManagerActivity extends LocalMediaDevicesFragment {

	@Override
	protected int getTitleId() {
		return R.string.title_image_manager;
	}

	@Override
	protected int getMenuIconId() {
		return R.drawable.menu_image;
	}

	@Override
	protected Class<?> getGridClass() {
		return SnapShotGridActivity.class;
	}

	@Override
	protected List<GroupInfo> loadGroups(DBhelper dbHelper) {
		return dbHelper.loadPictureData();
	}
}
