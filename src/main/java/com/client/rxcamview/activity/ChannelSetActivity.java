/*
 * Hosts a ChannelSelLayout where the user picks channels or devices, and hands the picks back to
 * the calling screen with setResult. onCreate reads the caller's extras into requestCode,
 * isFavorite and a list of PlayVideoData. initView then passes these, together with the group list
 * and a ProcessHandler, to the layout. The layout reports back through that handler. Result
 * messages set the result and finish. Password-update and device-add messages open another screen
 * for a result, and when that screen returns its result is forwarded to the layout and this screen
 * closes. A local broadcast rebuilds the view with isGetData true, and a rotation rebuilds it with
 * false.
 */
package com.client.rxcamview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.ChannelSelLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelSetActivity extends AppBaseActivity {
	private static final String TAG = ChannelSetActivity.class.getSimpleName();
	
	private ChannelSelLayout mChannelSetLayout;
	/**
	 * Stays -1 only when the intent has no extras; if extras exist but lack the key, Bundle.getInt
	 * gives 0.
	 */
	private int requestCode = -1;
	private boolean isFavorite = false;
	private List<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();;
	private EyeHomeDevice[] devices = null;
	private Handler handler;
	
	private SQLiteDatabase db = null;

	/**
	 * 收到刷新通道选择视图的广播时重新加载视图
	 */
	class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Must match the action added to the filter in initBroadcastReceiver, or refresh
			// broadcasts are never delivered here.
			if (intent.getAction().equals("com.raysharp.intent.action.REFRESH_SELCHANNELVIEW_MSG")) {
				initView(true);
			}
		}
	}
	
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected LocalBroadcastReceiver mNotifyReceiver;
    protected IntentFilter mIntentFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The full-screen flag is set only in landscape; onConfigurationChanged repeats this
		// choice after a rotation.
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.channel_sel_layout);
		// Created before initView, because initView hands this handler to the layout as its
		// channel back to the activity.
		handler = new ProcessHandler(this);
		initData();
		initView(true);
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			requestCode  = b.getInt("requestCode");
			isFavorite = b.getBoolean("isFavorite");
			String data = b.getString("dataList");
			// Example: "3:Cam1:false;5:Cam2:true" gives two entries, channel 3 on Cam1 running and
			// channel 5 on Cam2 stopped. Each entry needs three parts, and a device name must not
			// contain ':' or ';'. A non-numeric channel makes Integer.valueOf throw, and any third
			// part other than "true" (ignoring case) reads as false.
			if (data != null && !"".equals(data)) {
				// 格式: 通道:设备名:是否停止;...
				String[] dataArr = data.split(";");
				if (dataArr.length > 0) {
					for (int i = 0, size = dataArr.length; i < size; i++) {
						String[] valueArr = dataArr[i].split(":");
						PlayVideoData playVideoData = new PlayVideoData();
						playVideoData.setChannel(Integer.valueOf(valueArr[0]));
						playVideoData.setDeviceName(valueArr[1]);
						playVideoData.setStop(Boolean.valueOf(valueArr[2]));
						mPlayVideoDataList.add(playVideoData);
					}
				}
			}
		}
	}
	
	private void initView(boolean isGetData) {
		// Looked up again on every call, because setContentView in onConfigurationChanged replaces
		// the view tree and the old layout instance.
		mChannelSetLayout = (ChannelSelLayout) this.findViewById(R.id.channel_sel_view);
		mChannelSetLayout.initView(requestCode, isFavorite, mPlayVideoDataList, groupList, handler, true, isGetData);
		mChannelSetLayout.onResume();
		// Refreshes the inherited header reference to the one owned by the current layout
		// instance.
		mHead = mChannelSetLayout.getmHead();
	}
	
    @Override
	protected void initBroadcastReceiver() {
		super.initBroadcastReceiver();
		// Null checks let repeated calls from onResume reuse the same receiver, filter and
		// manager.
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		}
		mIntentFilter.addAction("com.raysharp.intent.action.REFRESH_SELCHANNELVIEW_MSG");
		// This runs on every onResume, because onResume calls initBroadcastReceiver. The receiver
		// stays registered while paused, for the add screens opened from here, until onDestroy.
		mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
		// Unregistering first means repeated resumes leave the receiver registered once, not once
		// per resume.
		mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// Pairs with mChannelSetLayout.onPause in onPause, so the layout restarts its work each
		// time the screen comes back.
		mChannelSetLayout.onReInit();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mChannelSetLayout.onPause();
		super.onPause();
	};
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// Stops refresh broadcasts before the layout is destroyed, so initView cannot run on a
		// torn-down screen.
		mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
		handler = null;
		mChannelSetLayout.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Closes without calling super; if no handler message set a result first, the caller gets
		// RESULT_CANCELED.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning child, whether the password screen (code 200) or the device-add screen
		// (code 300), is passed to the layout, and this screen then closes whatever the result
		// code.
		mChannelSetLayout.onActivityResult(requestCode, resultCode, data);
		this.finish();
	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.channel_sel_layout);
		// Passes false for isGetData, so a rotation rebuilds the view from the fields already held
		// instead of as on first load.
		initView(false);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Static, and holding the activity only weakly, so queued messages don't keep a closed
	 * activity in memory; messages arriving after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ChannelSetActivity> mWeakReference;

		public ProcessHandler(ChannelSetActivity channelSetActivity) {
			mWeakReference = new WeakReference<ChannelSetActivity>(
					channelSetActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelSetActivity mChannelSetActivity = mWeakReference.get();
			if (mChannelSetActivity != null) {
				switch (msg.what) {
				// msg.arg1 becomes the result code, and the name, channel and favorite flag from
				// the layout's bundle are copied into the returned intent.
				case Intents.ACTION_PROGRESS_RESULT: {
					Bundle b = msg.getData();
					Bundle b1 = new Bundle();
					b1.putString("devicename", b.getString("devicename"));
					b1.putInt("channel", b.getInt("channel"));
					b1.putBoolean("isFavorite", b.getBoolean("isFavorite"));
					Intent intent = new Intent().putExtras(b1);
					mChannelSetActivity.setResult(msg.arg1, intent);
					mChannelSetActivity.finish();
					break;
				}
				case Intents.ACTION_GOBACK_VIEW: {
					mChannelSetActivity.onBackPressed();
					break;
				}
				case Intents.ACTION_PROGRESS_SEL_DEVS: {
					Bundle b = msg.getData();
					Bundle b1 = new Bundle();
					b1.putString("devicename", b.getString("devicename"));
					// A multi-device pick has no single channel, so channel 0 and isFavorite false
					// are sent together with the picked list.
					b1.putInt("channel", 0);
					b1.putBoolean("isFavorite", false);
					b1.putParcelableArrayList("sel_list", b.getParcelableArrayList("sel_list"));
					Intent intent = new Intent().putExtras(b1);
					mChannelSetActivity.setResult(msg.arg1, intent);
					mChannelSetActivity.finish();
					break;
				}
				case Intents.UPDATE_PASSWORD: {
					Intent intent = new Intent(mChannelSetActivity, UpdatePasswdActivity.class);
					intent.putExtras(msg.getData());
					// Request codes 200 here and 300 below come back through onActivityResult,
					// which closes this screen as well.
					mChannelSetActivity.startActivityForResult(intent, 200);
					break;
				}
				case Intents.DEVICE_ADD: {
					Intent intent = new Intent();
					intent.putExtras(msg.getData());
					intent.setClass(mChannelSetActivity, DeviceAddActivity.class);
					mChannelSetActivity.startActivityForResult(intent, 300);
					break;
				}
				}
			}
		}
	}
}
