// Stand-in for Baidu push's message receiver base (com.baidu.android.pushservice), written from the app's calls: it hands the app the bind result that PushManager.startWork broadcasts and each pass-through message broadcast to it. The actions are those the app's manifest declares for its Baidu receiver; the extras are this stand-in's own.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** No push server stands behind this stand-in: only the messages broadcast to the receiver arrive. */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_MESSAGE = "message";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onBind(context, 0, null, null, intent.getStringExtra(EXTRA_CHANNEL_ID), null);
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	/** Error code 0 on success; the stand-in has no app id, user id or request id to give (null). */
	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
