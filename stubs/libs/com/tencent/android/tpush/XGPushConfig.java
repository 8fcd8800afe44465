// Stand-in for Tencent XG push's configuration (com.tencent.android.tpush), written from the app's calls: the debug switch.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static boolean debug;

	private XGPushConfig() {
	}

	/** With debug on, XGPushManager logs what it does. */
	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
