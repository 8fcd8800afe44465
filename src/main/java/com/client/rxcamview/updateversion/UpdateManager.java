package com.client.rxcamview.updateversion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Xml;
import android.view.View;

import com.client.rxcamview.R;
import com.client.rxcamview.util.ServerAddress;
import com.gc.materialdesign.views.Dialog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks for a newer app version. versionFileDownload (off the UI thread) fetches the version file
 * over HTTP and parses it; checkUpdate (on the UI thread) compares it with the installed app and
 * shows the result. The version file is a small XML document whose child elements give
 * {@code version} (the new versionCode), {@code name} (its versionName) and {@code url} (where the
 * new package is downloaded), e.g.
 * {@code <update><version>2</version><name>1.1</name><url>http://host/app.apk</url></update>}.
 */
public class UpdateManager {
	private static final int TIMEOUT_MS = 10000;

	private final Context mContext;
	private volatile Map<String, String> mVersionInfo;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Fetches fileUrl, or the URL the system property "rxcamview.update.url" names (see
	 * ServerAddress). Blocks while downloading. Throws when the server cannot be reached, does not
	 * answer 200, or the file is not XML or has no version number.
	 */
	public void versionFileDownload(String fileUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.get(ServerAddress.UPDATE_URL, fileUrl)).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setUseCaches(false);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("version file: HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				Map<String, String> info = parseVersionFile(in);
				if (getVersionCode(info) < 0) {
					throw new IOException("version file: no version");
				}
				mVersionInfo = info;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The text of every element that holds only text, by element name; the first one of a name
	 * wins.
	 */
	static Map<String, String> parseVersionFile(InputStream in) throws XmlPullParserException, IOException {
		Map<String, String> info = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		String tag = null;
		StringBuilder text = new StringBuilder();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
				text.setLength(0);
			} else if (event == XmlPullParser.TEXT && tag != null) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				if (tag != null && tag.equals(parser.getName()) && !info.containsKey(tag)) {
					info.put(tag, text.toString().trim());
				}
				tag = null;
			}
		}
		return info;
	}

	private static int getVersionCode(Map<String, String> info) {
		String code = info.get("version");
		try {
			return code != null ? Integer.parseInt(code.trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Uses the file of the last successful versionFileDownload. The file's version number is
	 * compared with the app's versionCode.
	 */
	public void checkUpdate() {
		Map<String, String> info = mVersionInfo;
		if (info == null) {
			showUpdateDialog(R.string.soft_update_connect);
			return;
		}
		PackageInfo packageInfo;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			showUpdateDialog(R.string.soft_update_connect);
			return;
		}
		String localName = packageInfo.versionName != null ? packageInfo.versionName : "";
		if (getVersionCode(info) > packageInfo.versionCode) {
			showNewVersionDialog(info.get("name"), info.get("url"));
		} else {
			showDialog(mContext.getString(R.string.update_latest_version_msg, localName), null,
					mContext.getString(R.string.bt_confirm), null);
		}
	}

	public void showUpdateDialog(int resId) {
		showDialog(mContext.getString(resId), null, mContext.getString(R.string.bt_confirm), null);
	}

	/**
	 * Download opens the package address in the browser, which downloads it; without an address
	 * the dialog only tells of the new version.
	 */
	private void showNewVersionDialog(String versionName, final String url) {
		String message = mContext.getString(R.string.update_new_version_msg, versionName);
		if (url == null || url.length() == 0) {
			showDialog(message, null, mContext.getString(R.string.bt_confirm), null);
			return;
		}
		showDialog(message, mContext.getString(R.string.bt_cancel), mContext.getString(R.string.update_download),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if (!(mContext instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							showDialog(url, null, mContext.getString(R.string.bt_confirm), null);
						}
					}
				});
	}

	private void showDialog(String message, String cancelText, String acceptText, View.OnClickListener onAccept) {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		Dialog dialog = new Dialog(mContext, mContext.getString(R.string.label_update), message, cancelText,
				acceptText);
		dialog.setOnAcceptButtonClickListener(onAccept);
		dialog.show();
	}
}
