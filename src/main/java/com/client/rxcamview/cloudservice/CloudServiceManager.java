/*
 * Sends account and device-list requests to a cloud server as JSON POST bodies and reports each
 * outcome to a caller-supplied Handler. One shared instance holds the HttpClient and the Handler,
 * so setHandler must be called before any request method, because every request ends by posting a
 * message through it. Each public request builds a JSON object tagged with a request msgid, posts
 * it through connectService to the server base joined with an endpoint path, checks the reply's
 * msgid against the expected reply code and copies chosen fields into a Bundle. Request methods
 * block on the network, so callers must not run them on the main thread.
 */
package com.client.rxcamview.cloudservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.ServerAddress;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceManager {

	private final static String TAG = CloudServiceManager.class.getSimpleName();
	private Context mContext;

	private HttpClient httpClient;

	/**
	 * Lazily created single instance; every caller of getInstance shares its client, server base
	 * and Handler.
	 */
	private static CloudServiceManager cloudServiceManager = null;

	private Handler mHandler;

	/**
	 * Base address that mergeUrl puts in front of each endpoint path below.
	 */
	private String server = ServerAddress.get(ServerAddress.CLOUD_SERVER, "http://dvr.cloud.example");

	private String registerUrl = "/UserManagement/register.php";
	private String loginUrl = "/UserManagement/login.php";
	private String findEmailUrl = "/UserManagement/findUserInfo.php";
	private String resetPwdUrl = "/UserManagement/resetPwd.php";
	private String queryDevUrl = "/DevManagement/queryDev.php";
	private String addDevUrl = "/DevManagement/addDev.php";
	private String modifyDevUrl = "/DevManagement/modifyDev.php";
	private String deleteDevUrl = "/DevManagement/deleteDev.php";

	/**
	 * Runs once per process through getInstance, so only the first caller's context is kept; a
	 * null context leaves mContext unset.
	 */
	private CloudServiceManager(Context context) {
		if (context != null) {
			mContext = context;
		}

		if (httpClient == null) {
			httpClient = new HttpClientHelper().getHttpClient();
		}
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a separate instance.
	 */
	public synchronized static CloudServiceManager getInstance(Context context) {
		if (cloudServiceManager == null) {
			cloudServiceManager = new CloudServiceManager(context);
		}
		
		return cloudServiceManager;
	}

	/**
	 * One Handler serves all requests; setting it again redirects the results of every later
	 * request, including those from other callers.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Plain concatenation with no separator added, which is why each endpoint path starts with
	 * "/": server + "/UserManagement/login.php".
	 */
	private String mergeUrl(String url) {
		StringBuffer wholeUrl = new StringBuffer();
		wholeUrl.append(server);
		wholeUrl.append(url);
		return wholeUrl.toString();
	}

	/**
	 * Returns null when the status line is missing, the status is not 200 or there is no body;
	 * callers then fail on getInt and fall into their catch, leaving their result Bundle null.
	 */
	private JSONObject connectService(JSONObject jsonObjectSend, String targetUrl) throws Exception {
		JSONObject jsonObjectRev = null;
		HttpPost httpPost = new HttpPost(targetUrl);
		// The whole JSON request is sent as a UTF-8 string body.
		httpPost.setEntity(new StringEntity(jsonObjectSend.toString(), "UTF-8"));

		Log.e(TAG, "connectService.......................");
		HttpResponse response = httpClient.execute(httpPost);
		Log.e(TAG, "**********************response=" + response);
		StatusLine statusLine = response.getStatusLine();
		if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String rev = EntityUtils.toString(response.getEntity());
				Log.e(TAG, "**********************rev length=" + rev.length());
				// A body that is not a JSON object throws JSONException, which propagates to the
				// caller's catch.
				jsonObjectRev = new JSONObject(rev);
			}
		}

		return jsonObjectRev;
	}

	public void registerAccout(String email, String password) {
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			// Each expected reply msgid is the request msgid plus 12288 (49153 gives 61441); a
			// reply with any other msgid leaves res null.
			jsonObjectSend.put("msgid", 49153);
			jsonObjectSend.put("e_mail", email);
			// The password passes through AppUtil.md5 before it goes into the body.
			jsonObjectSend.put("password", AppUtil.md5(password));

			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(registerUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61441) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				res.putInt("result", jsonObjectRev.getInt("result"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the Handler always gets exactly one message
			// per call; when res is null the message carries no data, and the receiver must read
			// missing keys as failure.
			returnRes(res, Intents.ACTION_RETURN_REGISTER_RES);
		}
	}

	public void loginAccout(int logintype, String email, String password) {
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			jsonObjectSend.put("msgid", 49154);
			// logintype is passed through unchanged; loginname carries the email argument.
			jsonObjectSend.put("logintype", logintype);
			jsonObjectSend.put("loginname", email);
			jsonObjectSend.put("password", AppUtil.md5(password));

			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(loginUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61442) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				res.putInt("result", jsonObjectRev.getInt("result"));
				// The reply's uuid is forwarded to the Handler along with the result code.
				res.putString("uuid", jsonObjectRev.getString("uuid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			returnRes(res, Intents.ACTION_RETURN_LOGIN_RES);
		}
	}

	public void resetPwd( String email) {
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			jsonObjectSend.put("msgid", 49161);
			jsonObjectSend.put("e_mail", email);

			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(resetPwdUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61449) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				res.putInt("result", jsonObjectRev.getInt("result"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			returnRes(res, Intents.ACTION_RETURN_RESETPASSWORD_RES);
		}
	}

	public void findEmail( String devid) {
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			jsonObjectSend.put("msgid", 49155);
			// The lookup is keyed by a device id, not by an email.
			jsonObjectSend.put("devid", devid);

			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(findEmailUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61443) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				// Unlike the other replies, result is read as a boolean here, and the reply key
				// e_mail is renamed to email in the Bundle.
				res.putBoolean("result", jsonObjectRev.getBoolean("result"));
				res.putString("email", jsonObjectRev.getString("e_mail"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			returnRes(res, Intents.ACTION_RETURN_FINDEMAIL_RES);
		}
	}

	public void queryDev() {
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			// Only the msgid is sent; the request has no other parameters.
			jsonObjectSend.put("msgid", 49169);

			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(queryDevUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61457) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				res.putString("user", jsonObjectRev.getString("user"));
				
				JSONArray devJsonArrayRev = jsonObjectRev.getJSONArray("devinfo");
				// An empty devinfo array yields null rather than a zero-length array.
				res.putSerializable("devinfo", analyzeQueryCloudEyeHomeDevices(devJsonArrayRev));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			returnRes(res, Intents.ACTION_RETURN_QUERYDEV_RES);
		}
	}
	
	public void addDev(EyeHomeDevice[] cloudEyeHomeDevices) { 
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			jsonObjectSend.put("msgid", 49163);
			// Devices with indexid -1 go without an indexid key; see assemblyCloudEyeHomeDevices.
			jsonObjectSend.put("devinfo", assemblyCloudEyeHomeDevices(cloudEyeHomeDevices));

			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(addDevUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61451) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				
				JSONArray devJsonArrayRev = jsonObjectRev.getJSONArray("addresult");
				// Each entry's result value is stored in an EyeHomeDevice's indexid, in the same
				// order as the reply array.
				res.putSerializable("addresult", analyzeAddCloudEyeHomeDevices(devJsonArrayRev));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			returnRes(res, Intents.ACTION_RETURN_ADDDEV_RES);
		}
	}

	public void ModifyDev(EyeHomeDevice cloudEyeHomeDevice) {
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			jsonObjectSend.put("msgid", 49164);
			// Unlike add and delete, a single device is sent as flat top-level fields rather than
			// inside a devinfo array, and indexid is always included.
			jsonObjectSend.put("indexid", cloudEyeHomeDevice.getIndexid());
			jsonObjectSend.put("devid", cloudEyeHomeDevice.getDdnsid());
			jsonObjectSend.put("devname", cloudEyeHomeDevice.getDeviceName());
			jsonObjectSend.put("port", cloudEyeHomeDevice.getDevicePort());
			jsonObjectSend.put("username", cloudEyeHomeDevice.getUsrName());
			jsonObjectSend.put("password", cloudEyeHomeDevice.getUsrPassword());

			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(modifyDevUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61452) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				// The result is read as a long here, while register and login read it as an int.
				res.putLong("result", jsonObjectRev.getLong("result"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			returnRes(res, Intents.ACTION_RETURN_MODIFY_RES);
		}
	}

	public void deleteDev(EyeHomeDevice[] cloudEyeHomeDevices) {
		int msgid = -1;
		Bundle res = null;

		try {
			JSONObject jsonObjectSend = new JSONObject();
			jsonObjectSend.put("msgid", 49165);
			
			// Uses the same per-device encoding as addDev, so a device whose indexid is -1 is sent
			// without one.
			JSONArray jsonArraySend = assemblyCloudEyeHomeDevices(cloudEyeHomeDevices);
			jsonObjectSend.put("devinfo", jsonArraySend);
			
			
			JSONObject jsonObjectRev = connectService(jsonObjectSend, mergeUrl(deleteDevUrl));

			msgid = jsonObjectRev.getInt("msgid");
			if (msgid == 61453) {
				res = new Bundle();
				res.putInt("msgid", msgid);
				
				JSONArray devJsonArrayRev = jsonObjectRev.getJSONArray("delresult");
				res.putSerializable("delresult", analyzeDelCloudEyeHomeDevices(devJsonArrayRev));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			returnRes(res, Intents.ACTION_RETURN_DELETE_RES);
		}
	}

	/**
	 * Turns each device into one JSON object in array order; a null array throws at length and
	 * lands in the caller's catch.
	 */
	private JSONArray assemblyCloudEyeHomeDevices(EyeHomeDevice[] cloudEyeHomeDevices)
			throws JSONException {
		JSONArray jsonArraySend = new JSONArray();
		int size = cloudEyeHomeDevices.length;
		for (int i = 0; i < size; i++) {
			EyeHomeDevice cloudEyeHomeDevice = cloudEyeHomeDevices[i];

			JSONObject jObject = new JSONObject();
			long indexid = cloudEyeHomeDevice.getIndexid();
			// -1 marks a device with no server index; such an object carries only devid, devname,
			// port, username and password.
			if (indexid != -1) {
				jObject.put("indexid", indexid);
			}
			jObject.put("devid", cloudEyeHomeDevice.getDdnsid());
			jObject.put("devname", cloudEyeHomeDevice.getDeviceName());
			jObject.put("port", cloudEyeHomeDevice.getDevicePort());
			jObject.put("username", cloudEyeHomeDevice.getUsrName());
			jObject.put("password", cloudEyeHomeDevice.getUsrPassword());

			jsonArraySend.put(jObject);
		}
		return jsonArraySend;
	}

	/**
	 * Builds one EyeHomeDevice per reply entry; a missing field or non-object entry throws
	 * JSONException, which discards the whole list.
	 */
	private EyeHomeDevice[] analyzeQueryCloudEyeHomeDevices(JSONArray devJsonArrayRev) throws JSONException {
		EyeHomeDevice[] cloudEyeHomeDevices = null;
		if (devJsonArrayRev != null) {
			int size = devJsonArrayRev.length();

			if (size > 0) {
				cloudEyeHomeDevices = new EyeHomeDevice[size];
				for (int i = 0; i < size; i++) {
					EyeHomeDevice cloudEyeHomeDevice = new EyeHomeDevice();
					JSONObject jsonObject = (JSONObject) devJsonArrayRev.get(i);

					cloudEyeHomeDevice.setIndexid(jsonObject.getLong("indexid"));
					
					cloudEyeHomeDevice.setDdnsid(jsonObject.getString("devid"));
					cloudEyeHomeDevice.setDeviceName(jsonObject.getString("devname"));
					cloudEyeHomeDevice.setDevicePort(jsonObject.getInt("port"));
					cloudEyeHomeDevice.setUsrName(jsonObject.getString("username"));
					String cloudPwd = jsonObject.getString("password");
					// org.json's getString returns the text "null" for a JSON null, so such a
					// password is stored as an empty string.
					if (cloudPwd.equals("null")) {
						cloudPwd = "";
					}
					cloudEyeHomeDevice.setUsrPassword(cloudPwd);
					

					cloudEyeHomeDevices[i] = cloudEyeHomeDevice;
				}
			}
		}
		return cloudEyeHomeDevices;
	}

	/**
	 * Each entry's result is kept in indexid; null is returned for an empty array.
	 */
	private EyeHomeDevice[] analyzeAddCloudEyeHomeDevices(JSONArray devJsonArrayRev) throws JSONException {
		EyeHomeDevice[] cloudEyeHomeDevices = null;
		if (devJsonArrayRev != null) {
			int size = devJsonArrayRev.length();

			if (size > 0) {
				cloudEyeHomeDevices = new EyeHomeDevice[size];
				for (int i = 0; i < size; i++) {
					EyeHomeDevice cloudEyeHomeDevice = new EyeHomeDevice();
					JSONObject jsonObject = (JSONObject) devJsonArrayRev.get(i);
					cloudEyeHomeDevice.setIndexid(jsonObject.getLong("result"));

					cloudEyeHomeDevices[i] = cloudEyeHomeDevice;
				}
			}
		}
		return cloudEyeHomeDevices;
	}

	/**
	 * Same shape as the add parser: each entry's result goes into indexid, and an empty array
	 * yields null.
	 */
	private EyeHomeDevice[] analyzeDelCloudEyeHomeDevices(JSONArray devJsonArrayRev) throws JSONException {
		EyeHomeDevice[] cloudEyeHomeDevices = null;
		if (devJsonArrayRev != null) {
			int size = devJsonArrayRev.length();

			if (size > 0) {
				cloudEyeHomeDevices = new EyeHomeDevice[size];
				for (int i = 0; i < size; i++) {
					EyeHomeDevice cloudEyeHomeDevice = new EyeHomeDevice();
					JSONObject jsonObject = (JSONObject) devJsonArrayRev.get(i);
					cloudEyeHomeDevice.setIndexid(jsonObject.getLong("result"));

					cloudEyeHomeDevices[i] = cloudEyeHomeDevice;
				}
			}
		}
		return cloudEyeHomeDevices;
	}

	/**
	 * target becomes msg.what, so the Handler tells replies apart by the Intents action constant;
	 * a null mHandler throws here, and because this runs inside finally, that exception escapes
	 * the request method.
	 */
	private void returnRes(Bundle res, int target) {
		Message msg = mHandler.obtainMessage();
		msg.what = target;
		msg.setData(res);
		mHandler.sendMessage(msg);
	}
}
