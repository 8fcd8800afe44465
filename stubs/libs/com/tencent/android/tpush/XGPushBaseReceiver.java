// Stand-in for Tencent XG push's receiver base (com.tencent.android.tpush), written from the app's calls: it hands the app the registration result that XGPushManager.registerPush sends.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * No push server stands behind this stand-in, so the only callback ever made is
 * onRegisterResult; no message, notification, unregistration or tag result arrives.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.standin.REGISTER_RESULT";
	static final String EXTRA_TOKEN = "token";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_REGISTER_RESULT.equals(intent.getAction())) {
			onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
