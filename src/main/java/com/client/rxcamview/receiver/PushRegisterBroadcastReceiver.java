/*
 * Records the result of binding or unbinding a device for push alarms. It reads the intent's
 * extras to find the stored device, then stores the outcome twice: on the device object and
 * through AppUtil, keyed by the device's DVR id. The device is looked up once, before the action
 * is dispatched, so each branch does nothing when no device matched. Toasts for failures appear
 * only while AlarmManagerActivity.isOnLine is set.
 */
package com.client.rxcamview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.AlarmManagerActivity;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.util.AppUtil;

public class PushRegisterBroadcastReceiver extends BroadcastReceiver {

	private final String TAG = PushRegisterBroadcastReceiver.class.getSimpleName();

	String SYSTEM_REASON = "reason";
	String SYSTEM_HOME_KEY = "homekey";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action skips everything, including the device lookup.
		String action = intent.getAction();
		Log.i("PushRegisterBroadcastReceiver", "onReceive*******************************" + action);
		if (action != null) {
			Bundle data = intent.getExtras();
			EyeHomeDevice dev = null;
			if (data != null) {
				// A missing "pushtype" reads as 0 and is then compared like any other type.
				int pushType = data.getInt("pushtype");
				// push type 1 identifies the device by MAC address, others by device name
				if(pushType==Intents.PUSH_TYPE_BD){
					if(data.getString("pushid")!=null){
						dev = DevicesManager.getInstance(context).
								getEyeHomeDeviceByMacAddr(data.getString("pushid"));
					}
				}else{
					if(data.getString("devicename")!=null){
						dev = DevicesManager.getInstance(context).
								getEyeHomeDeviceByDevName(data.getString("devicename"));
					}
				}
			}
			if (action.equals("com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL")) {// 注册成功
				if (dev != null) {
					Log.i(TAG, "##### bind ok");
					dev.setUsedPush(true);
					// Status 1 means push is on and 0 means off. Each branch pairs this call with
					// setUsedPush so that the stored value and the object agree.
					AppUtil.saveDevicePushServiceStatus(context, 1, dev.getDvrId());
				}
			} else if (action.equals("com.raysharp.intent.action.DEVICE_BIND_FAIL")) {// 注册失败
				if (dev != null) {
					Log.i(TAG, "##### bind fail");
					dev.setUsedPush(false);
					AppUtil.saveDevicePushServiceStatus(context, 0, dev.getDvrId());
					if (AlarmManagerActivity.isOnLine) {
						// The sender may name its own message resource in "error_id". Without it,
						// the generic service-failure string is shown.
						int id = intent.getIntExtra("error_id",
								R.string.con_google_service_fail);
						CustomToast.makeText(context, id, 2000, 0).show();
					}
				}
			} else if (action.equals("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL")) {// 取消注册成功
				if (dev != null) {
					Log.i(TAG, "#### unbind ok");
					dev.setUsedPush(false);
					AppUtil.saveDevicePushServiceStatus(context, 0, dev.getDvrId());
				}
			} else if (action.equals("com.raysharp.intent.action.DEVICE_UNBIND_FAIL")) {// 取消注册失败
				if (dev != null) {
					Log.i(TAG, "#### unbind fail");
					// When the unbind fails, a device still marked as using push is left
					// unchanged, both in memory and in storage.
					if (!dev.isUsedPush()) {
						dev.setUsedPush(false);
						AppUtil.saveDevicePushServiceStatus(context, 0, dev.getDvrId());
					}
					if (AlarmManagerActivity.isOnLine) {
						CustomToast.makeText(context, R.string.unregiste_fail, 2000, 0).show();
					}

				}
			}
		}
	}

}
