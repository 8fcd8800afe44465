// Stand-in for Baidu push's settings (com.baidu.android.pushservice), written from the app's calls: the debug switch.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	static boolean debug;

	private PushSettings() {
	}

	/** With debug mode on, PushManager logs what it does. */
	public static void enableDebugMode(Context context, boolean enable) {
		debug = enable;
	}
}
