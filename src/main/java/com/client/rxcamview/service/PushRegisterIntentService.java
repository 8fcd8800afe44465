/*
 * Turns push notifications for a stored camera device on or off from queued intents, reporting
 * progress through local broadcasts. onHandleIntent checks the action and extras, looks the device
 * up by name, then picks a route by push type. One route gets a GCM registration id, cached in the
 * static regID, and sends HTTP GET commands to the push server through connTutkPushServer. The
 * other builds a PushInfoData from baiduToken and manifest meta-data and writes it to the device
 * with DevicesManager.setPushParameter. A route that passes its checks broadcasts a start action,
 * an end action and a success or fail action carrying pushid and pushtype.
 */
package com.client.rxcamview.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.receiver.NotificationBroadcastReceiver;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.Utils;
import com.client.rxcamview.viewdata.PushInfoData;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs on IntentService's single worker thread, so intents are handled one at a time and the
 * blocking network calls and sleeps below stay off the main thread.
 */
public class PushRegisterIntentService extends IntentService {
	public static final String TAG = "PushRegisterIntentService";

	/**
	 * Read by the push-parameter routes; while it is null, enableBDPush and disableBDPush send
	 * only their start broadcast and skip the device write.
	 */
	public static String baiduToken = null;
	/**
	 * Plays the same role as baiduToken for enableXGPush and disableXGPush.
	 */
	public static String tencentToken= null;
	/**
	 * Static, so it is shared by every intent and service instance in the process; a failed
	 * registration leaves it null, and the next TK enable or disable tries to register again.
	 */
	private static String regID = null;

	/** host[:port] of the push server; the system property "rxcamview.push.server" names another. */
	private String server = System.getProperty("rxcamview.push.server", "203.0.113.10");
	/**
	 * Sender id passed to GoogleCloudMessaging.register in regGcmClient.
	 */
	private String senderID = "YOUR_GCM_SENDER_ID";
	/**
	 * Sent as the appid query parameter in every push-server URL, appended without encodeParam.
	 */
	private String packageName = "YOUR_TPNS_APP_ID";
	
	
	/**
	 * httpClient, httpGet, httpRes and httpEntity are rebuilt by each connTutkPushServer call and
	 * written from its request thread; the join there makes those writes visible before they are
	 * read.
	 */
	private HttpClient httpClient;
	private HttpGet httpGet;
	private HttpResponse httpRes;
	HttpEntity httpEntity;

	/**
	 * Set in onCreate and used both to look devices up by name and to write push parameters.
	 */
	private DevicesManager mDevicesManager;
	/**
	 * Device id from TelephonyManager, sent URL-encoded as the imei parameter; encodeParam turns a
	 * null id into the text null.
	 */
	private String IMEI;
	private final String COMPANY_ID = "YOUR_COMPANY_ID";

	public PushRegisterIntentService() {
		super("PushRegisterIntentService");
	}

	@Override
	public void onCreate() {
		// onCreate runs before any onHandleIntent, so IMEI and mDevicesManager are ready when
		// intents arrive.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        IMEI = tm.getDeviceId();
        // Intents.isInitLib is a shared static flag, so the AppUtil setup and the device load from
        // the database happen once per process.
        if (!Intents.isInitLib) {
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(this);
			Intents.isInitLib = true;
		}
		if (mDevicesManager == null)
			mDevicesManager = DevicesManager.getInstance(this);
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String pushid;
		int pushType;
		// A null intent skips all work but still reaches completeWakefulIntent below.
		if (null != intent) {
			Bundle extras = intent.getExtras();
			// getAction is not null-checked, so every non-null intent sent here must carry an
			// action.
			if (intent.getAction().equals("com.raysharp.intent.action.ENABLE_DEVICE_PUSH")) {
				pushid = extras.getString("pushid");
				// -1 marks a missing pushtype; on enable it matches neither type below, so nothing
				// runs.
				pushType = extras.getInt("pushtype", -1);
				// A missing or empty pushid returns at once, before completeWakefulIntent.
				if (pushid == null || pushid.equals(""))
					return;
				// With isDelay set, the worker thread waits 5000 ms before looking the device up.
				if (extras.getBoolean("isDelay", false)) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String devName = extras.getString("devicename");
				EyeHomeDevice eyeHomeDevice = mDevicesManager
						.getEyeHomeDeviceByDevName(devName);
				// A device name unknown to DevicesManager ends the request with no broadcast and
				// also skips completeWakefulIntent.
				if (eyeHomeDevice == null)
					return;
				if (pushType == Intents.PUSH_TYPE_TK)
					enableTKPush(extras);
				// The push-parameter route is skipped for a device whose isUsedPush is already
				// true, so re-enabling such a device sends no broadcasts at all.
				if (pushType == Intents.PUSH_TYPE_BD && !eyeHomeDevice.isUsedPush())
					enableBDPush(extras);

			} 
			else if (intent.getAction().equals("com.raysharp.intent.action.DISABLE_DEVICE_PUSH")) {
				pushid = extras.getString("pushid");
				pushType = extras.getInt("pushtype", -1);
				// Disable also rejects a missing pushtype, and unlike enable it does not look the
				// device up.
				if (pushid == null || pushid.equals("") || pushType == -1)
					return;
				if (pushType == Intents.PUSH_TYPE_TK)
					disableTKPush(extras);
				if (pushType == Intents.PUSH_TYPE_BD)
					disableBDPush(extras);
			} 
			else if (intent.getAction().equals("com.raysharp.intent.action.REGISTER_GCM")){
			}

		}
		// Reached only on paths that did not return early.
		NotificationBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * DEVICE_BIND_START goes out before the possibly slow GCM registration, so listeners see the
	 * start even when registration fails; a null regID is then reported by processEnableTKPush.
	 */
	private void enableTKPush(Bundle extras) {
		Intent intent = new Intent();
		intent.setAction("com.raysharp.intent.action.DEVICE_BIND_START");
		LocalBroadcastManager.getInstance(
				getApplicationContext())
				.sendBroadcast(intent);
		if (regID == null)
			regID = regGcmClient();
		processEnableTKPush(extras);
	}

	/**
	 * Makes two server calls in order: reg_client registers this phone's token and IMEI, then
	 * reg_mapping ties the token to the device uid given as pushid. The mapping call is sent only
	 * when the first call returned something other than the literal error that connTutkPushServer
	 * uses for failure.
	 */
	private void processEnableTKPush(Bundle extras) {
		Intent retIntent = new Intent();
		// retStr starts as error, so a null regID or a failed reg_client leads to the fail
		// broadcast below.
		String regUrl, mappingUrl, retStr = "error";
		int pushType;
		String pushid = extras
				.getString("pushid");
		String devName = extras
				.getString("devicename");
		Long mStartPushTime = System.currentTimeMillis(), 
				mEndPushTime;
		if (regID != null) {
			regUrl = "http://" + server + "/tpns/apns.php?" + "cmd=reg_client&"
					+ "token=" + encodeParam(regID) + "&appid=" + packageName
					+ "&dev=0" + "&imei=" + encodeParam(IMEI);
			if (!"error".equals(connTutkPushServer(regUrl))) {
				mappingUrl = "http://" + server
						+ "/tpns/apns.php?" + "cmd=reg_mapping&" + "token="
						+ encodeParam(regID) + "&uid=" + encodeParam(pushid) + "&appid="
						+ packageName + "&imei=" + encodeParam(IMEI);
				retStr = connTutkPushServer(mappingUrl);
				// Success is a substring match on the trimmed body: a body of "Client registered"
				// passes, while "success" in lower case does not, since contains is case
				// sensitive.
				if (retStr == null
						|| !(retStr.contains("registered")
								|| retStr.contains("updated") || retStr
									.contains("Success"))) {
					// error_id names the string resource for the step that failed: mapping, client
					// registration, or the GCM connection.
					retIntent.putExtra("error_id",
							R.string.mapping_tutk_fail);
				}
			} else {
				retIntent
						.putExtra("error_id", R.string.registe_tutk_fail);
			}
		} else {
			retIntent.putExtra("error_id",
					R.string.con_google_service_fail);
		}

		mEndPushTime = System.currentTimeMillis();
		// Short attempts are padded: if the work took 300 ms, the thread sleeps a further full
		// 1000 ms, so the result arrives about 1.3 s after the start; attempts of 1000 ms or more
		// get no delay.
		if (mEndPushTime - mStartPushTime < 1000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		
		Bundle data = new Bundle();
		data.putString("pushid", pushid);
		data.putString("devicename", devName);
		pushType = extras.getInt("pushtype", -1);
		data.putInt("pushtype", pushType);
		Log.i(TAG, "retStr====" + retStr);
		// Repeats the mapping test; any error_id set above rides along on the fail broadcast.
		if (retStr != null
				&& (retStr.contains("registered")
						|| retStr.contains("updated") || retStr
						.contains("Success"))) {
			retIntent
					.setAction("com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL");
		} else {
			retIntent
					.setAction("com.raysharp.intent.action.DEVICE_BIND_FAIL");
		}
		retIntent.putExtras(data);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				retIntent);
		
		
		// DEVICE_BIND_END follows the result broadcast, so listeners here see start, result, end
		// in that order.
		Intent intent = new Intent();
		intent.setAction("com.raysharp.intent.action.DEVICE_BIND_END");
		LocalBroadcastManager.getInstance(
				getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * Sends a single unreg_mapping call with the cached or freshly registered regID; it does not
	 * register the client first, and a null regID is sent as the text null.
	 */
	private void disableTKPush(Bundle extras) {
		String unreg_map;
		String retStr = null;
		int pushType;
		Intent intent = new Intent();
		intent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_START");
		LocalBroadcastManager.getInstance(
				getApplicationContext())
				.sendBroadcast(intent);
		String pushid = extras.getString("pushid");
		String devName = extras.getString("devicename");
		if (regID == null)
			regID = regGcmClient();
		unreg_map = "http://" + server + "/tpns/apns.php?"
				+ "cmd=unreg_mapping" + "&uid=" + encodeParam(pushid) + "&token=" + encodeParam(regID)
				+ "&appid=" + packageName + "&imei=" + encodeParam(IMEI);
		retStr = connTutkPushServer(unreg_map);
		// The start intent is reused for DEVICE_UNBIND_END, which goes out before the result
		// broadcast, the reverse of the bind order.
		intent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_END");
		LocalBroadcastManager.getInstance(
				getApplicationContext())
				.sendBroadcast(intent);
		Intent retIntent = new Intent();

		Bundle data = new Bundle();
		data.putString("pushid", pushid);
		data.putString("devicename", devName);
		pushType = extras.getInt("pushtype", -1);
		data.putInt("pushtype", pushType);
		// Only a body containing "unregistered successfully" counts as success; the error string
		// from connTutkPushServer, a not-found message and any other body all lead to
		// DEVICE_UNBIND_FAIL.
		if (retStr != null && retStr.contains("unregistered successfully")) {
			retIntent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		} else if (retStr == null
				|| (retStr != null && (retStr.contains("Cannot found device or client") || retStr.contains("error")))) {
			retIntent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
		} else {
			retIntent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
		}
		retIntent.putExtras(data);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				retIntent);
	}

	/**
	 * String.valueOf turns null into the text null before encoding; form encoding maps a space to
	 * + and reserved characters to percent escapes, so "a b&c" becomes "a+b%26c". Java requires
	 * UTF-8 support, so the IllegalStateException is not expected.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Blocking GCM registration under senderID; an IOException is logged and null returned, which
	 * the callers treat as registration failure.
	 */
	private String regGcmClient() {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String regid = null;
		try {
			regid = gcm.register(senderID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return regid;
	}

	/**
	 * Runs one GET and returns the trimmed body only for a 200 status; any other status, a network
	 * error or a failed body read gives "error". The request thread is joined at once, so the call
	 * blocks this worker thread for the whole request.
	 */
	private String connTutkPushServer(final String httpStr) {
		String strResult = "error";
		Log.i(TAG, "httpStr===>" + httpStr);
		httpClient = new DefaultHttpClient();
		httpGet = new HttpGet(httpStr);
		httpEntity = null;
		Thread requestThread = new Thread() {
			public void run() {
				try {
					httpRes = httpClient.execute(httpGet);
					StatusLine status = httpRes.getStatusLine();
					if (status.getStatusCode() == 200) {
						httpEntity = httpRes.getEntity();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					httpRes = null;
				} catch (IOException e) {
					e.printStackTrace();
					httpRes = null;
				}
				super.run();
			};
		};
		requestThread.start();
		// wait for the request to finish before reading the response
		try {
			requestThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The connection manager is shut down on both return paths, releasing the client built for
		// this call.
		if (httpEntity == null) {
			httpClient.getConnectionManager().shutdown();
			return strResult;
		}
		try {
			strResult = EntityUtils.toString(httpEntity).trim();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();
		return strResult;
	}

	/**
	 * Writes push settings to the device itself rather than going through the HTTP server:
	 * PushInfoData carries baiduToken as both device token and channel id, BD_API_KEY and
	 * BD_SECRET_KEY from manifest meta-data, and push flag 1 to switch push on.
	 */
	private void enableBDPush(Bundle extras) {
		Intent intent = new Intent();
		intent.setAction("com.raysharp.intent.action.DEVICE_BIND_START");
		LocalBroadcastManager.getInstance(
				getApplicationContext()).sendBroadcast(intent);
		
		int ret = -1;
		int dvrId;
		PushInfoData pushInfo;
		
		if (extras != null && baiduToken != null) {
			String macAddr = extras.getString("pushid");
			// Bundle.getInt returns 0 when dvrId is absent, so a missing extra targets id 0.
			dvrId = extras.getInt("dvrId");
			pushInfo = new PushInfoData();
			pushInfo.setPushType(0);
    		pushInfo.setPushFlag(1);
    		pushInfo.setDeviceType(3);
    		pushInfo.setStatus(0);
    		pushInfo.setDeviceToken(baiduToken.getBytes());
    		pushInfo.setChannelID(baiduToken.getBytes()); 
    		pushInfo.setApiKey(Utils.getMetaValue(PushRegisterIntentService.this, "BD_API_KEY").getBytes());
    		pushInfo.setSecretKey(Utils.getMetaValue(PushRegisterIntentService.this, "BD_SECRET_KEY").getBytes());
    		// The return value decides the outcome below: above 0 is success, 0 or below is
    		// failure.
    		ret = mDevicesManager.setPushParameter(dvrId, pushInfo);
    		
    		Intent intent2 = new Intent();
    		// Here DEVICE_BIND_END precedes the result broadcast, unlike processEnableTKPush, and
    		// the result carries no devicename.
    		intent2.setAction("com.raysharp.intent.action.DEVICE_BIND_END");
    		LocalBroadcastManager.getInstance(
    				getApplicationContext()).sendBroadcast(intent2);
    		
    		Intent retIntent = new Intent();
    		Bundle data = new Bundle();
    		data.putString("pushid", macAddr);

    		int pushType = extras.getInt("pushtype",
    				-1);
    		data.putInt("pushtype", pushType);

    		if (ret > 0) {
    			retIntent
    					.setAction("com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL");
    		} else {
    			retIntent.putExtra("error_id",
    					R.string.registe_baidu_fail);
    			retIntent.setAction("com.raysharp.intent.action.DEVICE_BIND_FAIL");
    		}
    		retIntent.putExtras(data);
    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
    				retIntent);
		}
		
	}

	/**
	 * Sets the same fields as enableBDPush except push flag 0, and puts no error_id on failure.
	 */
	private void disableBDPush(Bundle extras) {
		Intent intent = new Intent();
		intent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_START");
		LocalBroadcastManager.getInstance(
				getApplicationContext()).sendBroadcast(intent);
		
		int ret = -1;
		int dvrId;
		PushInfoData pushInfo;
		if (extras != null && baiduToken != null) {
			String macAddr = extras.getString("pushid");
			dvrId = extras.getInt("dvrId");
			pushInfo = new PushInfoData();
			pushInfo.setPushType(0);
    		pushInfo.setPushFlag(0);
    		pushInfo.setDeviceType(3);
    		pushInfo.setStatus(0);
    		pushInfo.setDeviceToken(baiduToken.getBytes());
    		pushInfo.setChannelID(baiduToken.getBytes()); 
    		pushInfo.setApiKey(Utils.getMetaValue(PushRegisterIntentService.this, "BD_API_KEY").getBytes());
    		pushInfo.setSecretKey(Utils.getMetaValue(PushRegisterIntentService.this, "BD_SECRET_KEY").getBytes());
    		ret = mDevicesManager.setPushParameter(dvrId, pushInfo);
    		intent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_END");
    		LocalBroadcastManager.getInstance(
    				getApplicationContext()).sendBroadcast(intent);
    		Intent retIntent = new Intent();

    		Bundle data = new Bundle();
    		data.putString("pushid", macAddr);
    		int pushType = extras.getInt("pushtype",
    				-1);

    		data.putInt("pushtype", pushType);
    		if (ret > 0) 
    			retIntent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
    		else 
    			retIntent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
    		
    		retIntent.putExtras(data);
    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
    				retIntent);
		}
	}

		/**
		 * Works like enableBDPush keyed on tencentToken: message type and push type are 2, the
		 * bytes of the text null fill the channel id, and an integer access id plus keys come from
		 * the XG_V2_ meta-data entries.
		 */
		private void enableXGPush(Bundle extras) {
			Intent intent = new Intent();
			intent.setAction("com.raysharp.intent.action.DEVICE_BIND_START");
			LocalBroadcastManager.getInstance(
					getApplicationContext()).sendBroadcast(intent);
			
			int ret = -1;
			int dvrId;
			PushInfoData pushInfo;
			
			if (extras != null && tencentToken != null) {
				String macAddr = extras.getString("pushid");
				dvrId = extras.getInt("dvrId");
				pushInfo = new PushInfoData();
				pushInfo.setMsgType(2);
				pushInfo.setPushType(2);
	    		pushInfo.setPushFlag(1);
	    		pushInfo.setDeviceType(3);
	    		pushInfo.setStatus(0);
	    		pushInfo.setChannelID("null".getBytes()); 
	    		pushInfo.setDeviceToken(tencentToken.getBytes());
	    		pushInfo.setAccessId(Utils.getMetaIntValue(PushRegisterIntentService.this, "XG_V2_ACCESS_ID"));
	    		pushInfo.setApiKey(Utils.getMetaValue(PushRegisterIntentService.this, "XG_V2_ACCESS_KEY").getBytes());
	    		pushInfo.setSecretKey(Utils.getMetaValue(PushRegisterIntentService.this, "XG_V2_SECRET_KEY").getBytes());
	    		ret = mDevicesManager.setPushParameter(dvrId, pushInfo);
	    		
	    		Intent intent2 = new Intent();
	    		intent2.setAction("com.raysharp.intent.action.DEVICE_BIND_END");
	    		LocalBroadcastManager.getInstance(
	    				getApplicationContext()).sendBroadcast(intent2);
	    		
	    		Intent retIntent = new Intent();
	    		Bundle data = new Bundle();
	    		data.putString("pushid", macAddr);

	    		int pushType = extras.getInt("pushtype",
	    				-1);
	    		data.putInt("pushtype", pushType);

	    		if (ret > 0) {
	    			retIntent
	    					.setAction("com.raysharp.intent.action.DEVICE_BIND_SUCCESSFUL");
	    		} else {
	    			retIntent.putExtra("error_id",
	    					R.string.registe_tencent_fail);
	    			retIntent.setAction("com.raysharp.intent.action.DEVICE_BIND_FAIL");
	    		}
	    		retIntent.putExtras(data);
	    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
	    				retIntent);
			}
			
		}

		/**
		 * Mirrors enableXGPush with push flag 0 and reports through the unbind actions, sending
		 * the end broadcast before the result.
		 */
		private void disableXGPush(Bundle extras) {
			Intent intent = new Intent();
			intent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_START");
			LocalBroadcastManager.getInstance(
					getApplicationContext()).sendBroadcast(intent);
			
			int ret = -1;
			int dvrId;
			PushInfoData pushInfo;
			if (extras != null && tencentToken != null) {
				String macAddr = extras.getString("pushid");
				dvrId = extras.getInt("dvrId");
				pushInfo = new PushInfoData();
				pushInfo.setPushType(2);
				pushInfo.setMsgType(2);
	    		pushInfo.setPushFlag(0);
	    		pushInfo.setDeviceType(3);
	    		pushInfo.setStatus(0);
	    		pushInfo.setChannelID("null".getBytes()); 
	    		pushInfo.setDeviceToken(tencentToken.getBytes());
	    		pushInfo.setAccessId(Utils.getMetaIntValue(PushRegisterIntentService.this, "XG_V2_ACCESS_ID"));
	    		pushInfo.setApiKey(Utils.getMetaValue(PushRegisterIntentService.this, "XG_V2_ACCESS_KEY").getBytes());
	    		pushInfo.setSecretKey(Utils.getMetaValue(PushRegisterIntentService.this, "XG_V2_SECRET_KEY").getBytes());
	    		ret = mDevicesManager.setPushParameter(dvrId, pushInfo);
	    		intent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_END");
	    		LocalBroadcastManager.getInstance(
	    				getApplicationContext()).sendBroadcast(intent);
	    		Intent retIntent = new Intent();

	    		Bundle data = new Bundle();
	    		data.putString("pushid", macAddr);
	    		int pushType = extras.getInt("pushtype",
	    				-1);

	    		data.putInt("pushtype", pushType);
	    		if (ret > 0) {
	    			retIntent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_SUCCESSFUL");
	    		} else {
	    			retIntent.setAction("com.raysharp.intent.action.DEVICE_UNBIND_FAIL");
	    		}
	    		retIntent.putExtras(data);
	    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
	    				retIntent);
			}
		}

}
