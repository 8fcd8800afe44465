/*
 * Base activity that keeps the application object and a cancelable wait dialog, refreshes the
 * header's alarm icon on every resume, and offers toast helpers. initBroadcastReceiver registers a
 * local receiver for two actions: one refreshes the header icon and the other shows a snack bar
 * built from an alarm in the intent. onPause always unregisters the receiver, so a subclass must
 * call initBroadcastReceiver again on each resume to keep receiving.
 */
package com.client.rxcamview.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.customwidget.SnackBar;
import com.client.rxcamview.util.CrashApplication;
import com.client.rxcamview.viewdata.AlarmInfo;

public class AppBaseActivity extends Activity {
	protected CrashApplication application;
	protected ProgressDialog waitDialog;
	protected HeadLayout mHead;
	protected LocalBroadcastManager mLocalBroadcastManager;
	protected BroadcastReceiver mBroadcastReceiver;
    protected IntentFilter mIntentFilter;
    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered.
     */
    protected boolean isRegister = false; // broadcastReceiver是否注册，默认false没注册
    //SnackBar对象
    public static SnackBar mSnackBar;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they already exist when the subclass's
        // onCreate runs.
        application = (CrashApplication) getApplication();
        waitDialog = new ProgressDialog(this);
        waitDialog.setCancelable(true);
        super.onCreate(savedInstanceState);
    }
	
	@Override
	protected void onResume() {
		if (mHead != null) {
			mHead.refreshAlarmIcon();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver();
		super.onPause();
	}
	/**************************************************Broadcast*******************************************************/
	protected void initBroadcastReceiver() {
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		}
		if (!isRegister) {
	        if (mBroadcastReceiver == null) {
	        	mBroadcastReceiver = new LocalBroadcastReceiver();
			}
	        if (mIntentFilter == null) {
				mIntentFilter = new IntentFilter();
			}
	        mIntentFilter.addAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
	        mIntentFilter.addAction("com.raysharp.intent.action.SHOW_ALARM_DIALOG");
	        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
			isRegister = true;
		}
	}
	
	/**
	 * 解除注册广播
	 */
	protected void unregisterReceiver() {
		// When isRegister is true the manager is never null, because initBroadcastReceiver sets
		// both.
		if (isRegister && mBroadcastReceiver !=null) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
			isRegister = false;
		}
	}
	
	/**
	 * Description: 告警信息通知提示框,通知栏消息提醒
	 */
	protected void showNotificationDialog(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			// Any visible bar is dismissed first so only one shows at a time; the extras must
			// carry a serializable AlarmInfo under "alarmInfo".
			if (mSnackBar != null && mSnackBar.isShowing()) {
				mSnackBar.dismiss();
			}
			mSnackBar = new SnackBar(AppBaseActivity.this, (AlarmInfo) data.getSerializable("alarmInfo"));
			mSnackBar.show();
		}
	}
	
	class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.raysharp.intent.action.REFRESH_ALARM_MSG")) {//刷新告警图标
				if (mHead != null) {
					mHead.refreshAlarmIcon();
				}
			} else if (action.equals("com.raysharp.intent.action.SHOW_ALARM_DIALOG")) {//告警消息提示框
				showNotificationDialog(intent);
			}
		}
	}
	
    /******************************************* Alert dialog and toast Method **********************************************/
    protected void showToast(int resID){
        // Both overloads pass the same duration and final argument to CustomToast and differ only
        // in taking a resource id or a string.
        CustomToast.makeText(this,  resID, 2000, 0).show();
    }
    
    protected void showToast(String text) {
    	CustomToast.makeText(this, text, 2000, 0).show();
    }
}
