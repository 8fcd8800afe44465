// Stand-in for Baidu push's manager (com.baidu.android.pushservice), written from the app's calls: starts the push work, answered with a bind result, and stops it.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** No push server stands behind this stand-in: it never sends a message of its own. */
public class PushManager {

	private static final String TAG = "PushManager";

	private PushManager() {
	}

	/**
	 * Binds at once: the app's receivers declared for Baidu's RECEIVE action get onBind with error
	 * code 0 and a channel id that stays the same for the app's package and API key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Context app = context.getApplicationContext();
		String channelId = UUID.nameUUIDFromBytes(("bd:" + app.getPackageName() + ":" + apiKey).getBytes(StandardCharsets.UTF_8)).toString();
		if (PushSettings.debug) {
			Log.d(TAG, "work started, login type " + loginType + ", api key " + apiKey + ", channel id " + channelId);
		}
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId));
	}

	public static void stopWork(Context context) {
		if (PushSettings.debug) {
			Log.d(TAG, "work stopped");
		}
	}
}
