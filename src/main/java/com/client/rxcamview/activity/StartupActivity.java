/*
 * Splash screen that waits 2500 ms after resuming, runs startup initialisation and then opens the
 * main screen, choosing the tablet or phone activity. The wait runs on a Timer whose task calls
 * AppUtil.startInit off the main thread and posts a message to a handler. On the main thread that
 * handler cancels the timer, sets up the library and devices once per process, reads the saved
 * registration and first-run flags, starts the push service and finishes this activity. Stopping
 * the activity cancels the timer, and cancelTimer clears the field, so the next resume schedules a
 * fresh wait.
 */
package com.client.rxcamview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends Activity {
	private static final String TAG = StartupActivity.class.getSimpleName();

	private Handler mHandler = null;
	private Timer mSkipTimer = null;
	/**
	 * Read from preferences before the jump; true when never saved.
	 */
	private boolean isFirstIn;
	/**
	 * Saved registration status; 0 when never saved.
	 */
	private int registerStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		AppUtil.initTableValue(this);
		initAcitivityOrientation();
		mHandler = new ProcessHandler(this);
	}

	private void initAcitivityOrientation() {
		if (AppUtil.isTable)
			// 设置为横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onResume() {
		// A timer on resume unless one is still pending; after 2500 ms startInit runs on the timer
		// thread and the jump is posted to the main thread.
		if (mSkipTimer == null) {
			mSkipTimer = new Timer();
			mSkipTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					AppUtil.startInit(getApplicationContext());
					if (mHandler != null)
						mHandler.sendEmptyMessage(Intents.GOTO_NEXTVIEW);
				}
			}, 2500);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Leaving the screen before the wait ends cancels the pending jump; onResume schedules it
		// again.
		cancelTimer();
		super.onStop();
	}

	private void PrepareDataBeforeSkip() {
		// The one-shot timer has already fired; cancelling ends its thread and nulls the field.
		cancelTimer();

		initP2pAndDev();

		SharedPreferences preferences = getSharedPreferences("reg_status",
				Context.MODE_PRIVATE);
		registerStatus = preferences.getInt("reg_status", 0);
		preferences = getSharedPreferences("first_in", MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
	}

	private void skipNextAcitivity() {
		Intent intent = new Intent();
		if (AppUtil.isTable)
			intent.setClass(this, MainFragmentActivity.class);
		else
			intent.setClass(this, MainActivity.class);

		// The push service runs from the start: it starts Baidu push and keeps the receiver of
		// the push bind/unbind results registered.
		startService(new Intent(this, PNotificationService.class));
		startActivity(intent);
		finish();
	}

	private void cancelTimer() {
		if (null != mSkipTimer) {
			mSkipTimer.cancel();
			mSkipTimer = null;
		}
	}

	private void initP2pAndDev() {
		// Intents.isInitLib is a static flag, so library setup, device loading and login happen
		// only once per process even if this screen opens again.
		if (!Intents.isInitLib) {
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(this);
			Intents.isInitLib = true;
			// The saved devices log in at the start, once their results can reach the app.
			SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
			DevicesManager.getInstance(this).loginAllDev(this);
		}
		// Runs on every pass, so the data updater is attached even when setup was done earlier.
		SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
	}

	/**
	 * Holds the activity weakly; a message arriving after the activity is gone is ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<StartupActivity> mWeakReference;

		public ProcessHandler(StartupActivity startupActivity) {
			mWeakReference = new WeakReference<StartupActivity>(startupActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			final StartupActivity mStartupActivity = mWeakReference.get();
			if (mStartupActivity == null) {
				return;
			}
			switch (msg.what) {
			case Intents.GOTO_NEXTVIEW:
				mStartupActivity.PrepareDataBeforeSkip();
				mStartupActivity.skipNextAcitivity();
				break;
			default:
				break;
			}
		}
	}
}
