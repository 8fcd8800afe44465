// Stand-in for Tencent XG push's manager (com.tencent.android.tpush), written from the app's calls: registration, answered with a device token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {

	private static final String TAG = "XGPushManager";

	private XGPushManager() {
	}

	/**
	 * Registers at once: each receiver of the app's manifest that extends XGPushBaseReceiver gets
	 * onRegisterResult with error code 0 and a token that stays the same for the app's package.
	 */
	public static void registerPush(Context context) {
		Context app = context.getApplicationContext();
		String packageName = app.getPackageName();
		String token = UUID.nameUUIDFromBytes(("xg:" + packageName).getBytes(StandardCharsets.UTF_8)).toString();
		PackageInfo info;
		try {
			info = app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (info.receivers == null) {
			return;
		}
		for (ActivityInfo receiver : info.receivers) {
			try {
				if (XGPushBaseReceiver.class.isAssignableFrom(Class.forName(receiver.name, false, app.getClassLoader()))) {
					if (XGPushConfig.debug) {
						Log.d(TAG, "registered, token " + token + " to " + receiver.name);
					}
					app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT)
							.setClassName(packageName, receiver.name)
							.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
				}
			} catch (ClassNotFoundException e) {
				// Not a class of this app: not a receiver to answer.
			}
		}
	}
}
