/*
 * Shows a month calendar of the days that have recorded video for one device channel, and starts
 * remote playback of a chosen day. The user picks a device and channel in ChannelSetActivity. The
 * reply is stored in onActivityResult and acted on in onResume, which asks SCDevice for that
 * month's recorded days. The answer arrives through the DataObserver callback and is posted to
 * ProcessHandler. It is then drawn on the calendar and cached per device, year and month, so
 * paging back to a month reuses it. Tapping a marked day sends a local broadcast with the device,
 * channel, date and type to play.
 */
package com.client.rxcamview.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.calview.CalendarLayout;
import com.client.rxcamview.calview.CalendarView;
import com.client.rxcamview.calview.Cell;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.CrashHandler;
import com.client.rxcamview.util.DataObserver;
import com.client.rxcamview.viewdata.SearchDeviceDaysData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Fragment that listens to the calendar for month paging and day taps. It also listens to the
 * shared DataUpdater for search results, but only between onResume and onStop.
 */
public class PlaybackVideosActivity extends AppBaseFragment implements
		CalendarView.OnMonthChangeListener, CalendarLayout.OnDayClickListener, DataObserver {

	private static final String TAG = PlaybackVideosActivity.class.getSimpleName();

	private ResideMenu resideMenu;
	private DevicesManager devManager = null;
	public SCDevice scDevice = null;
	private CalendarView mCalendarView;
	private CalendarLayout mCalendarLayout;
	private TextView month;
	private Button deviceInfoBtn;
	private TextView playbackTypeText;
	private RelativeLayout playbackTypeLayout;
	private Spinner playbackType;
	private ProgressDialog searchProgress;
	private ProgressDialog waitDialog;
	private DataUpdater mDataUpdater;
	private Handler mHandler = null;
	/**
	 * Reply from the channel picker, held until onResume reads it and then reset to null so that
	 * one pick triggers one search.
	 */
	private Intent replyIntent = null;
	private EyeHomeDevice device = null;
	private UserRightParam usrRight;
	private String deviceName = "";
	/**
	 * Zero-based channel from the picker. It becomes the bit 1 << playChannelNum in the search and
	 * is shown to the user as playChannelNum + 1.
	 */
	private int playChannelNum = -1;
	private boolean isPush = false;
	private boolean hasVideoMedia = false;
	/**
	 * Cache of searched months keyed by device name, year and month. It does not record playType,
	 * so the spinner clears it whenever the type changes.
	 */
	private List<SearchDeviceDaysData> searchChannelDataList = new ArrayList<>();
	private ArrayAdapter<String> playbackTypeSpinnerAdapter;
	/**
	 * Type value sent with both searches and playback, set from the spinner position.
	 */
	private int playType = 0xFF;
	/**
	 * Timestamp of the latest month search; results carrying any other flag are dropped.
	 */
	private long playFlay = 0;
	private int playYear;
	private int playMonth;
	private int playDay;
	private int playHour;
	private int playMin;
	private int playSec;
	private View parentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.playbackvideos, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before initHeadListener, because initHeadListener toggles
		// playbackTypeLayout and deviceInfoBtn, which initView looks up.
		initView();
		initHeadListener();
		// Created here on the main thread, so messages posted to it run their UI work there; the
		// observer callback and searchMonthByTime both rely on it.
		mHandler = new ProcessHandler(this);
		initDevice();
	}

	/**
	 * Fetches each singleton once. scDevice must be set before the DataUpdater block, because that
	 * block hands the updater to it. onResume relies on mDataUpdater being non-null by then.
	 */
	private void initDevice() {
		if (devManager == null) {
			devManager = DevicesManager.getInstance(getActivity());
		}
		if(scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
	}

	/**
	 * Rebuilds the header for the current orientation. Landscape adds a select button on mNextBtn
	 * that opens the channel picker, and hides deviceInfoBtn. Also called from
	 * onConfigurationChanged.
	 */
	private void initHeadListener() {
	    mHead = (HeadLayout) parentView.findViewById(R.id.playback_Calendar_head);
		if (isOrientationPort()) {
			mHead.setTitle(R.string.undo, R.string.title_menu_remote_play, 0, 0);
			if (playbackTypeLayout != null) {
				playbackTypeLayout.setVisibility(View.VISIBLE);
			}
			if (deviceInfoBtn != null) {
				deviceInfoBtn.setVisibility(View.VISIBLE);
			}
		}

		if (isOrientationLand()) {
			mHead.setTitle(R.string.undo, R.string.title_menu_remote_play, R.string.select, 0);
			if (playbackTypeLayout != null) {
			}
			if (deviceInfoBtn != null) {
				deviceInfoBtn.setVisibility(View.GONE);
			}
		}

        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resideMenu == null){
                    // The menu is fetched lazily from the hosting MainActivity and released in
                    // onDestroy.
                    resideMenu = ((MainActivity)getActivity()).getResideMenu();
                }
                resideMenu.openMenu(R.drawable.menu_playback);
            }
        });

        mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel();
			}
        });
	}

	private void initView() {
		mCalendarLayout = (CalendarLayout) parentView.findViewById(R.id.mycalendar);
		mCalendarView = mCalendarLayout.getMainView();
		mCalendarView.setMonthChangeListener(this);
		mCalendarLayout.setDayClickListener(this);

		month = (TextView) parentView.findViewById(R.id.month);
		// The label is the year and month numbers joined with localized suffixes; onMonthChanged
		// rewrites it the same way.
		month.setText(mCalendarView.getYear() + getString(R.string.year) + mCalendarView.getMonth() + getString(R.string.month));

		deviceInfoBtn = (Button) parentView.findViewById(R.id.playback_deviceinfo_btn);
		deviceInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectChannel();
			}
		});

		playbackTypeText = (TextView) parentView.findViewById(R.id.playback_type_text);
		playbackTypeLayout = (RelativeLayout) parentView.findViewById(R.id.playback_type_layout);
		playbackType = (Spinner) parentView.findViewById(R.id.playback_type_selector);

		playbackTypeSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.playbackTypeArray));
		playbackTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playbackType.setAdapter(playbackTypeSpinnerAdapter);
		playbackType.setSelection(0);
		playbackType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 4 map to 0xFF, 0x01, 0x02, 0x04 and 0x08; any other position
				// leaves playType unchanged.
				if (position == 0) {
					playType = 0xFF;
				} else if (position == 1) {
					playType = 0x01;
				} else if (position == 2) {
					playType = 0x02;
				} else if (position == 3) {
					playType = 0x04;
				} else if (position == 4) {
					playType = 0x08;
				}
				// Cached days were found with the old type, so they are dropped; the calendar
				// keeps showing them until it is refreshed.
				searchChannelDataList.clear();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		playbackTypeText.setVisibility(View.VISIBLE);
		playbackType.setVisibility(View.VISIBLE);

		// Shown before each device search and dismissed by ProcessHandler on any message it
		// handles.
		searchProgress = new ProgressDialog(getActivity());
		searchProgress.setMessage(getResources().getString(R.string.loading));
		searchProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		searchProgress.setCanceledOnTouchOutside(false);

		// Back and outside taps cannot cancel it; ProcessHandler dismisses it on
		// ACTION_COLOSE_WAIT_DIALOG.
		waitDialog = new ProgressDialog(getActivity());
		waitDialog.setMessage(getResources().getString(R.string.wait_a_minute));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Opens ChannelSetActivity for a result with request code 5. The same code is passed in the
	 * extras along with fetchDevice = 1, and onActivityResult and onResume handle the reply.
	 */
	private void selectChannel() {
		final int toFectch = 1;
		final int requestCode = 5;
		Intent intent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle fetch = new Bundle();
		fetch.putInt("fetchDevice", toFectch);
		fetch.putInt("requestCode", requestCode);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Applies a month result only when it belongs to the current device and carries the current
	 * playFlay, so a late reply for an earlier month or device is ignored. A day value of zero or
	 * less shows a not-found toast and clears the calendar. Otherwise the value is drawn and
	 * cached under the calendar's current year and month. Empty months are never cached, so
	 * returning to them searches again.
	 */
	private void progressSearchDaysResult(SearchDeviceDaysData searchDeviceDaysData) {
		if (searchDeviceDaysData.getDvrId() == device.getDvrId()) {
			if (playFlay == searchDeviceDaysData.getFlag()) {
				if (searchDeviceDaysData.getDays() <= 0) {
					showToast(R.string.msg_pb_video_nofound);
					mCalendarView.setMonthData(0x00);
				} else {
					mCalendarView.setMonthData(searchDeviceDaysData.getDays());
					saveSearchChannelData(mCalendarView.getYear(), mCalendarView.getMonth(), searchDeviceDaysData.getDays());
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reply is only stored here and is acted on in onResume, which follows the return from
		// the picker. If the picker returns null data, replyIntent stays null and no search runs.
		replyIntent = data;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unRegisterObserver in onStop, so search results are delivered only while the
		// fragment is started.
		mDataUpdater.registerObserver(this);
		if (replyIntent != null) {
			Bundle deviceInfo = replyIntent.getExtras();
			// Expects the picker's extras to hold devicename and channel; the device is then
			// looked up by that name in DevicesManager.
			deviceName = deviceInfo.getString("devicename");
			playChannelNum = deviceInfo.getInt("channel");
			deviceInfoBtn.setText(deviceName + "-" + getString(R.string.channel) + (playChannelNum + 1));
			device = devManager.getEyeHomeDeviceByDevName(deviceName);
			// A new device or channel invalidates every cached month before the current month is
			// searched.
			searchChannelDataList.clear();
			searchProgress.show();
			searchMonthByTime(mCalendarView.getYear(), mCalendarView.getMonth());
			replyIntent = null;
		}
	}

	@Override
	public void onStop() {
		mDataUpdater.unRegisterObserver(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		resideMenu = null;
		super.onDestroy();
	}

	/**
	 * Does nothing until a device is selected. Rights are read first. If they show UserPlayBack ==
	 * 0, message 107 triggers a no-authority toast and usrRight is cleared. Otherwise, including
	 * when the rights cannot be read, a fresh playFlay is stamped and searchMonth is called for
	 * the channel bit. The reply comes back through viewInfoUpdate.
	 */
	private void searchMonthByTime(int year, int month) {
		if (device != null) {
			final int dvrId = device.getDvrId();
			usrRight = getUserRight(device.getDvrId());
			if (usrRight != null && usrRight.UserPlayBack == 0 && mHandler != null) {
				mHandler.sendEmptyMessage(107);
				usrRight = null;
			} else {
				playFlay = System.currentTimeMillis();
				// The channel mask has one bit per channel; for example, channel 3 gives 1 << 3 =
				// 8.
				scDevice.searchMonth(dvrId, 1 << playChannelNum, year, month, playType, playFlay, 0);
			}
		}
	}

	/**
	 * Acts only after onDayClick has set hasVideoMedia. If rights were read and
	 * AppUtil.checkChannelRight rejects the channel, message 106 shows a limited-authority toast.
	 * Otherwise a local broadcast with the play action carries the date, channel and type to
	 * whichever receiver handles it.
	 */
	private void startPlay() {
		if (hasVideoMedia) {
			if (usrRight != null && !AppUtil.checkChannelRight(usrRight, playChannelNum, 1) && mHandler != null) {
				mHandler.sendEmptyMessage(106);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isremote", true);
				bundle.putString("devicename", deviceName);
				bundle.putInt("year", playYear);
				bundle.putInt("month", playMonth);
				bundle.putInt("day", playDay);
				bundle.putInt("channel", playChannelNum);
				bundle.putInt("type", playType);
				bundle.putBoolean("push", true);
				// GregorianCalendar months start at 0, hence playMonth - 1; a cell in month 3
				// becomes index 2. The resulting time is midnight of that day in the default time
				// zone.
				bundle.putLong("play_time", new GregorianCalendar(playYear, playMonth - 1, playDay).getTimeInMillis());
				intent.putExtras(bundle);
				intent.setAction("com.raysharp.intent.action.PLAY_ALARM_VIDEO");
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Returns null when there is no SCDevice or when its getUserRight call returns a negative
	 * code; callers treat null as no restriction.
	 */
	private UserRightParam getUserRight(int dvrId) {
		UserRightParam userrightparam = null;
		if (scDevice != null) {
			userrightparam = new UserRightParam();
			int ret = scDevice.getUserRight(dvrId, userrightparam);
			if (ret < 0) {
				userrightparam = null;
			}
		}
		return userrightparam;
	}

	/**
	 * Adds an entry only if none exists yet for the same device name, year and month, so repeated
	 * searches keep the first stored value.
	 */
	private void saveSearchChannelData(int year, int mon, int days) {
		String devName = device.getDeviceName();
		int size = searchChannelDataList.size();
		if (size > 0) {
			if (!(checkSearchChannelDataExist(year, mon, devName))) {
				SearchDeviceDaysData searchChannelData = new SearchDeviceDaysData(year, mon, days, devName);
				searchChannelDataList.add(searchChannelData);
			}
		} else {
			SearchDeviceDaysData searchChannelData = new SearchDeviceDaysData(year, mon, days, devName);
			searchChannelDataList.add(searchChannelData);
		}
	}

	/**
	 * Returns the days of the first entry matching device name, year and month, or 0 when no entry
	 * matches.
	 */
	private int getSearchChannelData(int year, int mon, String devName) {
		int days = 0;
		SearchDeviceDaysData searchChannelData;
		int size = searchChannelDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				searchChannelData = searchChannelDataList.get(i);
				if (searchChannelData.getDeviceName().equals(devName)) {
					if ((searchChannelData.getYear() == year)
							&& (searchChannelData.getMonth() == mon)) {
						days = searchChannelData.getDays();
						break;
					}
				}
			}
		}
		return days;
	}

	/**
	 * Uses the same match as getSearchChannelData; onMonthChanged calls it to decide whether it
	 * can skip a device search.
	 */
	private boolean checkSearchChannelDataExist(int year, int mon, String devName) {
		boolean exists = false;
		SearchDeviceDaysData searchChannelData;
		int size = searchChannelDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				searchChannelData = searchChannelDataList.get(i);
				if (searchChannelData.getDeviceName().equals(devName)) {
					if ((searchChannelData.getYear() == year)
							&& (searchChannelData.getMonth() == mon)) {
						exists = true;
						break;
					}
				}
			}
		}
		return exists;
	}

	/**
	 * Uses the cell the calendar recorded for the tap. A null cell, or one without a flag, clears
	 * hasVideoMedia, so startPlay runs only for days marked by the last search.
	 */
	@Override
	public void onDayClick() {
		Cell day = mCalendarView.getmTouchedCell();
		if (day == null) {
			hasVideoMedia = false;
		} else {
			if (day.getFlag()) {
				hasVideoMedia = true;
				setPlaybackInfo(day);
				startPlay();
			} else {
				hasVideoMedia = false;
			}
		}
	}

	private void setPlaybackInfo(Cell day) {
		playYear = day.getYear();
		playMonth = day.getMonth();
		playDay = day.getDayOfMonth();
	}

	/**
	 * Clears the selection and the drawn days before loading the new month. If a device is chosen
	 * and the month is cached, the cached value is replayed through the handler as if it had just
	 * been searched. It carries the current playFlay so progressSearchDaysResult accepts it. An
	 * uncached month shows the progress dialog and is searched.
	 */
	@Override
	public void onMonthChanged() {
		int searchYear = mCalendarView.getYear();
		int searchMonth = mCalendarView.getMonth();
		mCalendarView.setmTouchedCell(null);
		mCalendarView.setMonthData(0);
		month.setText(searchYear + getString(R.string.year) + searchMonth + getString(R.string.month));
		if (device != null) {
			if (checkSearchChannelDataExist(searchYear, searchMonth, deviceName)) {
				int days = getSearchChannelData(searchYear, searchMonth, deviceName);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.ACTION_SEARCH_CHANNEL_DAY;
					msg.arg1 = days;
					msg.obj = new SearchDeviceDaysData(device.getDvrId(), days, playFlay);
					mHandler.sendMessage(msg);
				}
			} else {
				searchProgress.show();
				searchMonthByTime(searchYear, searchMonth);
			}
		}
	}

	private boolean isOrientationPort() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	private boolean isOrientationLand() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The header is rebuilt for the new orientation, and the touched cell is cleared so no
		// stale selection remains.
		initHeadListener();
		if (mCalendarView != null) {
			mCalendarView.setmTouchedCell(null);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
	}

	/**
	 * Only month-search completion is handled: data carries the day value and flag carries the
	 * request stamp. The message goes through mHandler so the calendar is updated on the handler's
	 * thread.
	 */
	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
		if (type == PlayInfo.NetMsgSearchMonthDone.getValue()) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = Intents.ACTION_SEARCH_CHANNEL_DAY;
				msg.obj = new SearchDeviceDaysData(dvrId, data, flag);
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id,
							   byte[] DevType, byte[] DevVersion, byte[] Ip,
							   byte[] NetMask, byte[] Gateway, byte[] DeviceName)
	{
    }

	/**
	 * Static and holding only a weak reference, so pending messages do not keep the fragment
	 * alive. If the fragment is gone, a marker string is written through CrashHandler and the
	 * message is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<PlaybackVideosActivity> mWeakReference;

		public ProcessHandler(PlaybackVideosActivity playbackVideosActivity) {
			mWeakReference = new WeakReference<PlaybackVideosActivity>(playbackVideosActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			PlaybackVideosActivity mPlaybackVideosActivity = null;
			if (mWeakReference != null) {
				mPlaybackVideosActivity = mWeakReference.get();
				if (mPlaybackVideosActivity == null) {
					CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-888");
					return;
				}
			} else {
				CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-889");
				return;
			}
			// Every message first closes the search progress dialog, including the permission
			// toasts.
			mPlaybackVideosActivity.searchProgress.dismiss();
			switch (msg.what) {
				case Intents.ACTION_SEARCH_CHANNEL_DAY:
								SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
								if (searchDeviceDaysData != null) {
									mPlaybackVideosActivity.progressSearchDaysResult(searchDeviceDaysData);
								}
								break;
				case 107:
								mPlaybackVideosActivity.showToast(R.string.msg_no_authority);
								break;
				case 106:
								mPlaybackVideosActivity.showToast(R.string.channel_authority_limited);
								break;
				case Intents.ACTION_COLOSE_WAIT_DIALOG:
								mPlaybackVideosActivity.waitDialog.dismiss();
								break;
			}
			super.handleMessage(msg);
		}
	}

}
