/*
 * Lists each saved device as a group with its channels as children, and lets the user toggle a
 * channel's favorite mark in the database by tapping it. onResume builds the device manager, the
 * database helper and the device array, then reloads the groups through loadAllChannelInFavorite
 * and binds them to the adapter. A handler registered with the device manager receives connect
 * results and rebuilds that device's channel rows before the adapter is notified. The groupList
 * instance is shared with the adapter, so it is cleared and refilled in place rather than
 * replaced.
 */
package com.client.rxcamview.activity;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.ExpandableAdapter;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This is the processing module of channel editor,using expandableListView as list
 * 
 */
public class FavoriteManagerActivity extends AppBaseActivity {
	private static final String TAG = ChannelSetActivity.class.getSimpleName();

	/**
	 * Passed by reference to the adapter; reassigning it would leave the adapter showing a stale
	 * list.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private ExpandableListView exListView = null;

	private ExpandableAdapter exAdapter = null;
	public SCDevice scDevice;

	private int requestCode = -1;

	private DevicesManager devManager = null;
	private EyeHomeDevice[] devices = null;
	private DBhelper dbhelper = null;
	private Handler localHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which is why the landscape fullscreen flags are also set
		// before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isOrientationLand()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.remoteplayback);
		exListView = (ExpandableListView) this
				.findViewById(R.id.playbacklistview);

		initHeadListener();
	}

	/**
	 * Called after the handler changes children so the list redraws with the rebuilt rows.
	 */
	private void changeState() {

		if (exAdapter != null) {
			exAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// A fresh handler is built on every resume and handed to the device manager inside
		// initDevice, so it must exist before that call.
		localHandler = new ProcessHandler(this);

		if (ApplicationAttr.getEyehomedbdir() == null
				|| ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
			// Runs before initDevice because the database helper created there depends on the
			// database path.
			AppUtil.initDBPath(this);
		}

		initDevice();

		// Registered here rather than in onCreate; exListView is only null after onDestroy, so
		// this normally succeeds.
		selectChildEvent();
		groupList.clear();
		List<GroupInfo> groupInfoList = dbhelper
				.loadAllChannelInFavorite(devices);
		if (groupInfoList != null && groupInfoList.size() > 0) {
			groupList.addAll(groupInfoList);
		}
		// The adapter is created once; later resumes only refill groupList and notify.
		if (exAdapter == null) {
			exAdapter = new ExpandableAdapter(this, groupList, true, false,
					false, false);
			exListView.setAdapter(exAdapter);

		}
		exAdapter.notifyDataSetChanged();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
		groupList.clear();
		exAdapter = null;
		exListView = null;

	}

	/**
	 * Each member is created lazily, so repeated resumes reuse the same instances; devices is
	 * loaded once and not refreshed on later resumes.
	 */
	private void initDevice() {
		if (devManager == null) {
			devManager = DevicesManager
					.getInstance(FavoriteManagerActivity.this);
		}
		devManager.setAddDevHandler(localHandler);
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}

		if (dbhelper == null) {
			dbhelper = DBhelper.getInstance(this);
		}

		if (devices == null) {
			devices = devManager.getAllDevices();
		}
	}

	@Override
	protected void onPause() {
		localHandler = null;
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void initHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.title_config_device, 0, 0);

		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Holds the activity weakly so pending messages do not keep it alive; messages arriving after
	 * it is collected are ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<FavoriteManagerActivity> mWeakReference = null;

		public ProcessHandler(FavoriteManagerActivity favoriteManagerActivity) {
			mWeakReference = new WeakReference<FavoriteManagerActivity>(
					favoriteManagerActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FavoriteManagerActivity mFavoriteManagerActivity = mWeakReference
					.get();
			if (mFavoriteManagerActivity != null) {
				switch (msg.what) {
				case Intents.ADD_DEV_CON_SUCCESSFUL:
				case Intents.ADD_DEV_CON_FAIL:
					// msg.arg2 carries the dvr id of the device whose connect attempt finished,
					// whether it succeeded or failed.
					mFavoriteManagerActivity.refreshDevicesData(msg.arg2);
					mFavoriteManagerActivity.changeState();
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Only groups whose device name matches the device for dvrId change: logged-in devices get
	 * their channel rows rebuilt when the count differs from getChannelNum, otherwise rows are
	 * cleared. A matching count leaves existing rows and their favorite flags untouched.
	 */
	private void refreshDevicesData(int dvrId) {
		int count = groupList.size();
		for (int j = 0; j < count; j++) {
			GroupInfo groupInfo = groupList.get(j);
			EyeHomeDevice eyeHomeDevice = devManager
					.getEyeHomeDeviceByDvrID(dvrId);
			if (eyeHomeDevice != null
					&& groupInfo.getDeviceName().equals(
							eyeHomeDevice.getDeviceName())) {
				if (eyeHomeDevice.isLogined()) {
					int channelNum = eyeHomeDevice.getChannelNum();
					if (groupInfo.getListChilds().size() != channelNum) {
						groupInfo.getListChilds().clear();
						Cursor cur = dbhelper.getSqlDB().rawQuery(
								"select devicename, chnum, favorite from channelinfo where devicename='"
										+ AppUtil.sqliteEscape(eyeHomeDevice
												.getDeviceName()) + "'", null);

						for (int c = 0; c < channelNum; c++) {
							String name_index = String.valueOf(c + 1);
							// Pads single digits, e.g. c=0 gives "01", while c=9 gives "10" and
							// stays unpadded.
							if (name_index.length() == 1
									&& (c + 1) < 10) {
								name_index = "0" + name_index;
							}
							name_index = getResources().getString(
									R.string.channel)
									+ " " + name_index;
							ChildInfo childInfo = new ChildInfo(
									eyeHomeDevice.getDeviceName(), name_index,
									c, null);
							groupInfo.getListChilds().add(childInfo);

							if (cur != null && cur.getCount() > 0) {
								// Scans every row of the device for each channel and copies the
								// favorite column for the row whose chnum equals c.
								while (cur.moveToNext()) {
									String deviceName = cur.getString(0);
									int channel = cur.getInt(1);
									int favoriteFlag = cur.getInt(2);
									if (childInfo.getDeviceName().equals(
											deviceName)
											&& childInfo.getChannel() == channel) {
										childInfo.setFavoriteFlag(favoriteFlag);
									}
								}
								// Rewinds the cursor so the next channel's scan starts from the
								// first row again.
								cur.moveToPosition(-1);
							}
						}
						cur.close();
					}
				} else {
					// A device that is not logged in shows no channels.
					groupInfo.getListChilds().clear();
				}
			}
		}
	}

	/**
	 * Returning true marks the click as handled; taps are ignored while the list is empty or the
	 * device is not logged in.
	 */
	private void selectChildEvent() {
		if (exListView != null) {
			exListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							boolean isEventCaught = false;
							GroupInfo groupInfo = (GroupInfo) exAdapter
									.getGroup(groupPosition);
							EyeHomeDevice dev = devManager
									.getEyeHomeDeviceByDevName(groupInfo
											.getDeviceName());
							if (groupList.size() > 0 && dev.isLogined()) {
								isEventCaught = true;
								ChildInfo childInfo = groupInfo
										.getListChilds().get(childPosition);
								CheckBox check = (CheckBox) v
										.findViewById(R.id.favorite_channel_check);
								// The checkbox state decides the direction: checked removes the
								// favorite row, unchecked saves one, and the child's flag is set
								// to 0 or 1 to match so recycled rows redraw correctly.
								if (check.isChecked()) {
									dbhelper.deleteFavorite(
											childInfo.getDeviceName(),
											childInfo.getChannel());
									check.setChecked(false);
									childInfo.setFavoriteFlag(0);
								} else {
									dbhelper.saveFavorite(
											childInfo.getDeviceName(),
											childInfo.getChannel());
									check.setChecked(true);
									childInfo.setFavoriteFlag(1);
								}
							}
							return isEventCaught;
						}
					});
		}
	}

	private boolean isOrientationPort() {
		int currentOrientation = getResources().getConfiguration().orientation;
		return currentOrientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		int currentOrientation = getResources().getConfiguration().orientation;
		return currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait drops fullscreen and landscape restores it, matching what onCreate applies at
		// start.
		if (isOrientationPort()) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (isOrientationLand()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}
}
