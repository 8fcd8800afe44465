// Stand-in for Baidu push's manager (com.baidu.android.pushservice), written from the app's calls: starts and stops the push work.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/** No push server stands behind this stand-in: while working, no message ever arrives. */
public class PushManager {

	private static final String TAG = "PushManager";

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		if (PushSettings.debug) {
			Log.d(TAG, "work started, login type " + loginType + ", api key " + apiKey);
		}
	}

	public static void stopWork(Context context) {
		if (PushSettings.debug) {
			Log.d(TAG, "work stopped");
		}
	}
}
