/*
 * Shows the app's devices as an expandable list, with one group per device and one child row per
 * channel, and reports the user's choice through a Handler supplied by the host. The host calls
 * initView first to bind views, fetch the device singletons and fill the shared group list. It
 * then calls onResume to create the adapter, attach the child-click listener and register a local
 * ProcessHandler with DevicesManager. A child click (request codes 2 and 5) or the select button
 * (request code 4) ends in an ACTION_PROGRESS_RESULT or ACTION_PROGRESS_SEL_DEVS message, with
 * requestCode in arg1. Device connection events and the re-login thread report back through the
 * local handler, which rebuilds channel rows or sends the result.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.customadapter.ExpandableAdapter;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelSelLayout extends LinearLayout {
	private static final String TAG = ChannelSelLayout.class.getSimpleName();
	private ExpandableListView exListView = null;
	private ExpandableAdapter exAdapter = null;

	/**
	 * The caller owns this list and passes it to initView. The list is cleared and refilled in
	 * place, so the caller and the adapter see the same contents.
	 */
	private List<GroupInfo> groupList;

	/**
	 * Sets the mode. 4 shows the select bar and checkboxes, and 2 and 5 make a child click send a
	 * single result. The value is also copied into arg1 of every result message.
	 */
	private int requestCode = -1;
	private boolean isFavorite = false;

	// Devices
	private DevicesManager devManager = null;

	/**
	 * Snapshot of DevicesManager.getAllDevices(), refreshed in initDevice and on result code 300.
	 */
	private EyeHomeDevice[] devices = null;
	public SCDevice scDevice;
	private DataUpdater mDataUpdater;

	// Database
	private SQLiteDatabase db = null;
	private DBhelper dbhelper = null;
	private Context mContext;
	private HeadLayout mHead;
	/**
	 * mHandler delivers results to the host. mLocalHandler is created in onReInit and cleared in
	 * onPause, so the re-login thread posts only while the layout is resumed.
	 */
	private Handler mHandler, mLocalHandler;

	private LinearLayout mSelectChnlayout;
	private ButtonIconText mSelectBtn;
	private View mGoBackView;
	/**
	 * Channels that are currently playing. A row whose trimmed device name (compared without case)
	 * and channel match an entry counts as already playing.
	 */
	private List<PlayVideoData> mPlayVideoDataList;

	public ChannelSelLayout(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets mContext and inflates the remoteplayback layout into this view,
	 * and initView's findViewById lookups rely on that.
	 */
	public ChannelSelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.remoteplayback, this,
				true);
	}

	/**
	 * Must run before onResume, which uses groupList, exListView and devManager set here.
	 * isShowView toggles the header, and isGetData rebuilds groupList from the devices before the
	 * adapter refresh.
	 */
	public void initView(int reqCode, boolean isFav,
			List<PlayVideoData> pList, List<GroupInfo> gList, Handler handler,
			boolean isShowView, boolean isGetData) {
		mHandler = handler;
		requestCode = reqCode;
		this.isFavorite = isFav;
		mPlayVideoDataList = pList;
		groupList = gList;
		exListView = (ExpandableListView) findViewById(R.id.playbacklistview);
		mSelectChnlayout = (LinearLayout) findViewById(R.id.select_chn_layout);

		if (requestCode == 4) {
			mSelectChnlayout.setVisibility(View.VISIBLE);
			mSelectBtn = (ButtonIconText) findViewById(R.id.select_btn);
			mSelectBtn.getTextView().setTextColor(
					getResources().getColor(R.color.sel_channel_text_color));
			mSelectBtn.setOnClickListener(onClickListener);
		} else {
			mSelectChnlayout.setVisibility(View.GONE);
		}
		// The go-back view is looked up only in landscape. In portrait, the header's undo button
		// sends the same ACTION_GOBACK_VIEW.
		if (isOrientationLand()) {
			mGoBackView = findViewById(R.id.goback_view);
			mGoBackView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(Intents.ACTION_GOBACK_VIEW);
					}
				}
			});
		}
		initHeadListener(isShowView);
		// initDevice must come before getDeviceFromManager, which reads devices and devManager.
		initDevice();
		if (isGetData) {
			getDeviceFromManager();
		}
		if (exAdapter != null) {
			exAdapter.notifyDataSetChanged();
		}
	}

	/** 是否横屏显示 */
	private boolean isOrientationLand() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? true
				: false;
	}

	/**
	 * Gathers checked channels only from groups that are themselves checked. Example: group A is
	 * checked with children 0 and 2 checked, and group B is unchecked with child 1 checked; the
	 * list then holds two entries, both from A. An empty result shows a toast instead of a
	 * message.
	 */
	private void progressSelDevs() {
		ArrayList<ChildInfo> mSelList = new ArrayList<ChildInfo>();
		int size = groupList.size();
		for (int i = 0; i < size; i++) {
			GroupInfo groupInfo = groupList.get(i);
			if (groupInfo.isSelect()) {
				List<ChildInfo> mChildInfos = groupInfo.getListChilds();
				int childSize = mChildInfos.size();
				for (int j = 0; j < childSize; j++) {
					ChildInfo childInfo = mChildInfos.get(j);
					if (childInfo.isSelect()) {
						mSelList.add(childInfo);
					}
				}
			}
		}
		if (mSelList.size() > 0) {
			if (exAdapter != null)
				exAdapter.notifyDataSetChanged();
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Intents.ACTION_PROGRESS_SEL_DEVS;
				msg.arg1 = requestCode;
				Bundle bundle = new Bundle();
				// In multi-select mode these keys carry fixed values; the chosen channels travel
				// in "sel_list".
				bundle.putString("devicename", "");
				bundle.putInt("channel", 0);
				bundle.putBoolean("isFavorite", false);
				bundle.putParcelableArrayList("sel_list", mSelList);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			CustomToast.makeText(mContext, R.string.no_selected_devices, 2000,
					0).show();
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_btn:
				progressSelDevs();
				break;
			default:
				break;
			}
		}
	};

	public void onResume() {

		onReInit();

		// The database directory is set up from the context when it is null or empty, before any
		// database access.
		if (ApplicationAttr.getEyehomedbdir() == null
				|| ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
			AppUtil.initDBPath(mContext);
		}

		selectChildEvent();
		boolean isShowCheckBox = false;
		if (requestCode == 4) {
			isShowCheckBox = true;
		}
		// The adapter is created once and reused. Checkboxes appear only for request code 4.
		if (exAdapter == null) {
			exAdapter = new ExpandableAdapter(mContext, groupList, false,
					isShowCheckBox, false, false);
			exListView.setAdapter(exAdapter);
		}
		exAdapter.notifyDataSetChanged();
	}

	public void onReInit() {

		// A fresh handler is made on every resume, and DevicesManager sends add-device connection
		// results to it. devManager must already be set by initDevice.
		mLocalHandler = new ProcessHandler(this);
		devManager.setAddDevHandler(mLocalHandler);
	}

	public void onPause() {
		// The re-login thread reads this field when it finishes, so clearing it here stops a
		// UPDATE_PASSWORD_LOGINED post after a pause.
		mLocalHandler = null;
	}

	public void onDestroy() {

		// Clearing the shared list also empties the caller's list.
		groupList.clear();
		exAdapter = null;
		exListView = null;
	}

	/**
	 * Each singleton is fetched only on first use. SCDevice.init() runs and the DataUpdater is
	 * wired in only once.
	 */
	private void initDevice() {
		if (devManager == null) {
			devManager = DevicesManager.getInstance(mContext);
		}
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
		if (dbhelper == null) {
			dbhelper = DBhelper.getInstance(mContext);
		}
		if (devices == null) {
			devices = devManager.getAllDevices();
		} else if (devices != devManager.getAllDevices()) {
			devices = devManager.getAllDevices();
		}
	}

	private void initHeadListener(boolean isShowView) {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		// When hidden, no header buttons are wired. Otherwise the next button opens
		// AddDevicePopupWindow, which forwards to mHandler, and undo sends ACTION_GOBACK_VIEW.
		if (!isShowView) {
			mHead.setVisibility(View.GONE);
		} else {
			int nextBtnIcon = R.drawable.titlebar_add_dev;
			mHead.mNextBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindowMenu(mHead.mNextBtn);
				}

				private void showPopupWindowMenu(View view) {
					AddDevicePopupWindow menu = new AddDevicePopupWindow(
							mContext, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, mHandler, false);
					menu.showPopupWindow(view);
				}
			});
			mHead.setTitle(R.string.undo, R.string.title_config_device, 0,
					nextBtnIcon);
			mHead.mUndoBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(Intents.ACTION_GOBACK_VIEW);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds groupList with one group per device and children for channels 0 to
	 * getChannelNum()-1. Each child's stop flag is whether that channel is in the playing list,
	 * and its online state comes from the manager.
	 */
	private void getDeviceFromManager() {

		groupList.clear();
		if (devices != null) {
			int devicesCount = devices.length;
			for (int i = 0; i < devicesCount; i++) {
				EyeHomeDevice eyeHomeDevice = devices[i];

				GroupInfo g_Info = new GroupInfo(eyeHomeDevice.getDeviceName());
				g_Info.setDvrId(eyeHomeDevice.getDvrId());
				g_Info.setFavorite(false);
				int size = eyeHomeDevice.getChannelNum();
				// The analog channel count stays 0 unless a login response exists and the device
				// type is 6. It is passed to getChannelName for each label.
				int AnalogChNum = 0;
				if (!(eyeHomeDevice.getLoginRsp() == null)
						&& 6 == AppUtil.getDeviceType(eyeHomeDevice))
					AnalogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();

				for (int j = 0; j < size; j++) {
					String name_index = AppUtil.getChannelName(mContext, j,
							AnalogChNum);
					ChildInfo childInfo = new ChildInfo(
							eyeHomeDevice.getDeviceName(), name_index, j, null);
					childInfo.setDvrId(g_Info.getDvrId());
					childInfo.setStop(checkChannleIsPlay(
							eyeHomeDevice.getDeviceName(), j));
					childInfo.setOnline(devManager.checkChannleIsOnline(
							eyeHomeDevice.getDvrId(), j));
					g_Info.getListChilds().add(childInfo);
				}
				groupList.add(g_Info);
			}
		}
	}

	/**
	 * Touches only non-favorite groups with this dvrId whose name still matches the manager's
	 * device. A logged-in device gets its children rebuilt only when their count differs from its
	 * channel count. A device that is not logged in loses all its children.
	 */
	private void refreshDevicesData(int dvrId) {
		int size = groupList.size();
		for (int i = 0; i < size; i++) {
			GroupInfo g_info = groupList.get(i);
			if (g_info.isFavorite() == false
					&& g_info.getDvrId() == dvrId) {
				EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(dvrId);
				if (dev == null
						|| g_info.getDeviceName().equals(dev.getDeviceName()) == false)
					continue;
				if (dev.isLogined()) {
					int length = dev.getChannelNum();
					if (g_info.getListChilds().size() != length) {
						g_info.getListChilds().clear();
						for (int j = 0; j < length; j++) {
							String chIndex = null;
							// The label uses a 1-based number padded to two digits. For example,
							// j=0 gives "01", j=8 gives "09" and j=11 gives "12", appended after
							// the channel string and a space.
							int index = j + 1;
							chIndex = String.valueOf(index);
							if (index < 10) {
								chIndex = "0" + index;
							}
							String name_index = getResources().getString(
									R.string.channel) + " " + chIndex;
							ChildInfo childInfo = new ChildInfo(
									dev.getDeviceName(), name_index, j, null);
							childInfo.setDvrId(dvrId);
							childInfo.setOnline(devManager.checkChannleIsOnline(dvrId, j));
							childInfo
									.setStop(checkChannleIsPlay(
											dev.getDeviceName(), j));
							g_info.getListChilds().add(childInfo);
						}
					}
				} else
					g_info.getListChilds().clear();
			}
		}// end for (int i=0; i<size; i++)
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 200 carries passwd, devicename and channel: the encoded, escaped password is
		// stored in dvr_usr, then the device logs in again. Result 300 reloads the devices and
		// rebuilds the list.
		if (200 == resultCode) {
			Bundle bundle = data.getExtras();
			final String passwd = bundle.getString("passwd");
			final String deviceName = bundle.getString("devicename");
			final int channel = bundle.getInt("channel");

			String escapePasswd = null;
			String escapeDeviceName = null;

			// The stored password is encoded and then escaped for SQL, while the device object
			// gets the plain password.
			escapePasswd = AppUtil.sqliteEscape(AppUtil.encodeDevPwd(passwd));
			escapeDeviceName = AppUtil.sqliteEscape(deviceName);

			final EyeHomeDevice dev = devManager
					.getEyeHomeDeviceByDevName(deviceName);
			if (dev != null) {

				dbhelper.getSqlDB().execSQL(
						"update dvr_usr set usrpwd='"
								+ escapePasswd
								+ "' where devicename='" + escapeDeviceName
								+ "'");
				dev.setUsrPassword(passwd);

				// Runs on its own thread because the login call and the one-second polling would
				// otherwise block the UI thread. The loop keeps asking the running login thread to
				// stop until it reports it has stopped.
				new Thread() {
					@Override
					public void run() {
						while (dev.isLoginThreadRunning()) {
							dev.setLoginThreadStop(true);

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}

						// 调用函数登陆设备
						devManager.deviceLogin(dev);
						// Copying the field to a local keeps a concurrent onPause, which nulls it,
						// from breaking the check-then-use.
						Handler localHandler = mLocalHandler;
						if (localHandler != null) {
							Message msg = localHandler.obtainMessage();
							msg.what = Intents.UPDATE_PASSWORD_LOGINED;
							Bundle data = new Bundle();
							data.putString("deviceName", deviceName);
							data.putInt("channel", channel);
							msg.setData(data);
							localHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		} else if (resultCode == 300) {
			devices = devManager.getAllDevices();
			getDeviceFromManager();
			exAdapter.notifyDataSetChanged();
		}
	}

	private void selectChildEvent() {
		if (exListView != null) {
			exListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// Only request codes 2 and 5 react, and a channel that is already
							// playing is ignored. Returning true consumes the click in every case.
							if (groupList.size() > 0) {
								if (requestCode == 2
										|| requestCode == 5) {
									GroupInfo groupInfo = groupList
											.get(groupPosition);
									ChildInfo childInfo = groupInfo
											.getListChilds().get(childPosition);

									if (!checkChannleIsPlay(
											childInfo.getDeviceName(),
											childInfo.getChannel())) {
										checkLoginStatus(
												childInfo.getDeviceName(),
												childInfo.getChannel(), false);
									}

								}
							}
							return true;
						}
					});
		}
	}

	private void checkLoginStatusInFavorite() {
		List<ChildInfo> childInfos = dbhelper.loadFavoriteChannels(devices);
		if (childInfos != null) {
			int size = childInfos.size();
			if (size > 0) {
				StringBuffer msgBuffer = new StringBuffer();
				boolean isNoRight = false;
				ArrayList<String> usedPwdDevsList = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					ChildInfo childInfo = childInfos.get(i);
					EyeHomeDevice dev = devManager
							.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
					if (dev == null)
						return;
					if (dev.isLogined()) {
						dev.getUsrPassword();
					}
				}
				if (isNoRight) {
					msgBuffer.append("");
					msgBuffer.append(mContext
							.getString(R.string.msg_change_default_pwd));
					final Dialog dialog = new Dialog(mContext, mContext
							.getString(R.string.title_notice), msgBuffer
							.toString(), null, mContext
							.getString(R.string.confirm));
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnAcceptButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					dialog.show();
				} else
					sendbackResult("", 0, true);
			}
		}
	}

	/**
	 * A result is sent only for a known, logged-in device. A known device that is not logged in
	 * asks for its password first (message 200, UpdatePasswdActivity); onActivityResult then
	 * stores it and logs the device in again.
	 */
	private void checkLoginStatus(String deviceName, int channel,
			boolean isFavorite) {
		EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
		if (dev != null) {
			if (dev.isLogined()) {
				sendbackResult(deviceName, channel, isFavorite);
			} else if (mHandler != null) {
				Message msg = mHandler.obtainMessage(Intents.UPDATE_PASSWORD);
				Bundle bundle = new Bundle();
				bundle.putString("devicename", deviceName);
				bundle.putInt("channel", channel);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Also called by ProcessHandler after a re-login. The list is refreshed before the host gets
	 * ACTION_PROGRESS_RESULT.
	 */
	public void sendbackResult(String deviceName, int channel, boolean isFavorite) {
		if (exAdapter != null)
			exAdapter.notifyDataSetChanged();
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.ACTION_PROGRESS_RESULT;
			msg.arg1 = requestCode;
			Bundle bundle = new Bundle();
			bundle.putString("devicename", deviceName);
			bundle.putInt("channel", channel);
			bundle.putBoolean("isFavorite", isFavorite);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Linear scan that returns false on an empty list. Example: name " Cam1", channel 3 matches an
	 * entry named "cam1" with channel 3, but not "cam1" with channel 4.
	 */
	private boolean checkChannleIsPlay(String deviceName, int channel) {
		int sizeList = mPlayVideoDataList.size();
		if (sizeList > 0) {
			for (int j = 0; j < sizeList; j++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(j);

				if (deviceName.trim().equalsIgnoreCase(
						playVideoData.getDeviceName().trim())
						&& channel == playVideoData.getChannel()) {

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds the layout weakly so queued messages don't keep it alive. Messages that arrive after
	 * it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ChannelSelLayout> mWeakReference;

		public ProcessHandler(ChannelSelLayout channelSetActivity) {
			mWeakReference = new WeakReference<ChannelSelLayout>(
					channelSetActivity);
		}

		@Override
		public void handleMessage(final Message msg) {
			ChannelSelLayout mChannelSetActivity = mWeakReference.get();
			if (mChannelSetActivity != null) {

				switch (msg.what) {
				case Intents.UPDATE_PASSWORD_LOGINED:
					Bundle data = msg.getData();
					String deviceName = data.getString("deviceName");
					int channel = data.getInt("channel");
					mChannelSetActivity.sendbackResult(deviceName, channel,
							false);
					break;
				// Success and failure both refresh the group whose dvrId is in arg2, because
				// refreshDevicesData checks the login state itself.
				case Intents.ADD_DEV_CON_SUCCESSFUL:
				case Intents.ADD_DEV_CON_FAIL:
					mChannelSetActivity.refreshDevicesData(msg.arg2);
					if (mChannelSetActivity.exAdapter != null)
						mChannelSetActivity.exAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

		}
	}

	public HeadLayout getmHead() {
		return mHead;
	}

}
