package com.client.rxcamview.customwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.viewdata.AlarmInfo;

/**
 * Bar at the bottom of the screen announcing an alarm that arrived while the app is in front: the
 * alarm type over the alarm text (device, channel, time). It leaves the rest of the screen usable
 * and closes itself after SHOW_TIME ms. Tapping it marks the alarm read and asks
 * PNotificationService to play its video, as a tap in the alarm list does.
 */
public class SnackBar extends Dialog {
	private static final long SHOW_TIME = 5000;

	private final Activity mActivity;
	private final AlarmInfo mAlarmInfo;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAutoDismiss = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public SnackBar(Activity activity, AlarmInfo alarmInfo) {
		super(activity);
		mActivity = activity;
		mAlarmInfo = alarmInfo;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = activity.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad / 2, pad, pad / 2);
		root.setBackgroundColor(activity.getResources().getColor(R.color.mainbg));
		TextView titleText = new TextView(activity);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(16);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		TextView msgText = new TextView(activity);
		msgText.setTextColor(Color.WHITE);
		msgText.setTextSize(14);
		if (alarmInfo != null) {
			titleText.setText(alarmInfo.getAlarmTypeMsg());
			msgText.setText(alarmInfo.getMsg());
		}
		root.addView(titleText);
		root.addView(msgText);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				playAlarmVideo();
			}
		});
		setContentView(root);
		setCanceledOnTouchOutside(false);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// touches outside the bar go to the activity below
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Shows nothing without an alarm or once the activity is finishing.
	 */
	@Override
	public void show() {
		if (mAlarmInfo == null || mActivity.isFinishing()) {
			return;
		}
		super.show();
		mHandler.removeCallbacks(mAutoDismiss);
		mHandler.postDelayed(mAutoDismiss, SHOW_TIME);
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mAutoDismiss);
		if (isShowing()) {
			try {
				super.dismiss();
			} catch (IllegalArgumentException e) {
				// the window went away with the activity
			}
		}
	}

	private void playAlarmVideo() {
		mAlarmInfo.setSelect(true);
		Bundle data = new Bundle();
		data.putString("devicename", mAlarmInfo.getDeviceName());
		data.putString("channel", mAlarmInfo.getChannel());
		data.putLong("play_time", mAlarmInfo.getPlayTime());
		data.putString("title_str", mAlarmInfo.getAlarmTypeMsg());
		data.putString("msg_str", mAlarmInfo.getMsg());
		data.putBoolean("select", mAlarmInfo.isSelect());
		data.putInt("pushType", mAlarmInfo.getPushType());
		Intent intent = new Intent(mActivity, PNotificationService.class);
		intent.putExtras(data);
		intent.setAction(Intents.ACTION_PROGRESS_PLAY_ALARM_VIDEO);
		mActivity.startService(intent);
	}
}
