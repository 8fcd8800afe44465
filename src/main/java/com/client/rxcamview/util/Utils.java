package com.client.rxcamview.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Push-service helpers: the keys in the manifest's application meta-data, and whether the app is
 * bound to a push service.
 */
public class Utils {
	private static final String PREFS = "push_bind";
	private static final String KEY_BIND = "bind_flag";

	/**
	 * The meta-data value under key as text, "" when it is missing.
	 */
	public static String getMetaValue(Context context, String key) {
		Object value = getMetaData(context, key);
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * The meta-data value under key as a number, 0 when it is missing or not a number.
	 */
	public static int getMetaIntValue(Context context, String key) {
		Object value = getMetaData(context, key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Object getMetaData(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Remembers whether the push service registration succeeded.
	 */
	public static void setRegister(Context context, boolean bind) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_BIND, bind);
		editor.commit();
	}

	public static boolean hasBind(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_BIND, false);
	}
}
