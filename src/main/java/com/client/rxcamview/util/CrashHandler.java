/*
 * Saves each crash report in its own timestamped file in the crash log directory, or logs it to
 * logcat when no directory is set.
 */
package com.client.rxcamview.util;

import android.util.Log;

import com.client.rxcamview.db.ApplicationAttr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes crash reports into ApplicationAttr's crash log directory.
 */
public class CrashHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();

	public static String saveCrashInfo2File(String info) {
		String dir = ApplicationAttr.getCrashLogSaveDir();
		if (dir == null) {
			Log.e(TAG, info);
			return null;
		}
		// Milliseconds after the per-second date keep two crashes within one second apart.
		String fileName = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date())
				+ "-" + System.currentTimeMillis() + ".log";
		try {
			new File(dir).mkdirs();
			FileWriter writer = new FileWriter(new File(dir, fileName));
			try {
				writer.write(info);
			} finally {
				writer.close();
			}
			// Only the bare file name is returned, not its path; null means nothing was written.
			return fileName;
		} catch (IOException e) {
			Log.e(TAG, "can't write crash log", e);
			return null;
		}
	}
}
