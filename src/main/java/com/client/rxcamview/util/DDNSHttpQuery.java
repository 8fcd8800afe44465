package com.client.rxcamview.util;

import android.util.Log;

import com.client.rxcamview.db.ApplicationAttr;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the DDNS server where a device with a plain DDNS id is: GET &lt;server&gt;/ddns/query?id=&lt;id&gt;,
 * answered with 200 and {"id": ..., "ip": "...", "port": n}, or 404 for an unknown id. The call
 * blocks, so it must not run on the main thread.
 *
 * The server is ApplicationAttr.HttpServerURL unless the system property
 * "rxcamview.ddns.server" holds another base URL.
 */
public class DDNSHttpQuery {
	private static final String TAG = DDNSHttpQuery.class.getSimpleName();
	public static final String SERVER_PROPERTY = "rxcamview.ddns.server";
	private static final int TIMEOUT_MS = 5000;

	/**
	 * @return the device's IP at index 0 and port at index 1, or null when the id is unknown or
	 *         the server can't be reached
	 */
	public ArrayList<String> getQueryResult(String ddnsid) {
		if (ddnsid == null || ddnsid.trim().equals("")) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			URL url = new URL(ServerAddress.get(SERVER_PROPERTY, ApplicationAttr.HttpServerURL) + "/ddns/query?id=" + URLEncoder.encode(ddnsid.trim(), "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONObject reply = new JSONObject(AppUtil.readStream(connection.getInputStream()));
			String ip = reply.optString("ip", "");
			int port = reply.optInt("port", -1);
			if (ip.equals("") || port <= 0 || port > 65535) {
				return null;
			}
			ArrayList<String> result = new ArrayList<String>();
			result.add(ip);
			result.add(String.valueOf(port));
			return result;
		} catch (IOException e) {
			Log.w(TAG, "DDNS query failed: " + e);
			return null;
		} catch (JSONException e) {
			Log.w(TAG, "DDNS reply not understood: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
