package com.client.rxcamview.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import com.client.rxcamview.R;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, the database layer and the services: start-up work,
 * the device database, conversions between the native layer's byte arrays and Java values,
 * and checks of user input.
 */
public class AppUtil {
	private static final String TAG = AppUtil.class.getSimpleName();

	/** Set by initTableValue: true on a large screen, which gets the tablet (hd) screens. */
	public static boolean isTable = false;

	private static final String[] TABLES = { "dvr_usr", "channelinfo", "videos", "images" };
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern NUM_CHAR = Pattern.compile("^[A-Za-z0-9]+$");
	private static final Pattern IPV4 = Pattern.compile("^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

	/*
	 * Start-up
	 */

	/**
	 * Work done before the first screen: the storage folders, the database path and the tables.
	 * It may run on any thread and may run more than once.
	 */
	public static void startInit(Context context) {
		if (ApplicationAttr.getSnapshotImageDir() == null || ApplicationAttr.getRecordVideoDir() == null
				|| ApplicationAttr.getCrashLogSaveDir() == null || ApplicationAttr.getEyehomedbdir() == null) {
			initProgramName(context);
		}
		if (existSDCard()) {
			new File(ApplicationAttr.getSnapshotImageDir()).mkdirs();
			new File(ApplicationAttr.getRecordVideoDir()).mkdirs();
			new File(ApplicationAttr.getCrashLogSaveDir()).mkdirs();
		}
		copyDatabase(context, false);
	}

	/**
	 * Once per process (callers keep Intents.isInitLib): makes sure the folders and tables exist
	 * and starts the device library.
	 */
	public static void init(Context context) {
		startInit(context);
		SCDevice.getInstance().init();
	}

	/**
	 * Names the app's folders after the application label: on external storage
	 * "/&lt;label&gt;/record/", "/&lt;label&gt;/images/" and "/&lt;label&gt;/crashlog/", and the database
	 * folder.
	 */
	public static void initProgramName(Context context) {
		String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString().trim();
		if (name.equals("")) {
			name = context.getPackageName();
		}
		ApplicationAttr.setRecordVideoDir("/" + name);
		ApplicationAttr.setSnapshotImageDir("/" + name);
		ApplicationAttr.setCrashLogSaveDir("/" + name);
		initDBPath(context);
	}

	/**
	 * Points ApplicationAttr's database folder at the app's own database folder. This must run
	 * before DBOpenHelper is first used.
	 */
	public static void initDBPath(Context context) {
		String dir = context.getDatabasePath("equipment.db").getParentFile().getAbsolutePath() + "/";
		if (dir.startsWith(ApplicationAttr.DataDir + "/")) {
			ApplicationAttr.setEyehomedbdir(dir.substring(ApplicationAttr.DataDir.length()));
		} else {
			// Outside the data folder (as on a test host) the folder is kept as it is.
			ApplicationAttr.EyeHomeDBDir = dir;
		}
	}

	/**
	 * Sets isTable: a large or x-large screen layout, the screens res/layout-large serves.
	 */
	public static void initTableValue(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isTable = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/*
	 * Database
	 */

	/**
	 * Gives the device database its tables, from the schema shipped in res/raw/equipment_schema.sql
	 * (the layout of DBOpenHelper's current version). Existing tables and rows are kept; with
	 * force false nothing is run when all four tables are already there.
	 *
	 * @return true when the tables exist afterwards
	 */
	public static synchronized boolean copyDatabase(Context context, boolean force) {
		SQLiteDatabase db = DBhelper.getInstance(appContext(context)).getSqlDB();
		if (db == null) {
			return false;
		}
		if (!force && hasAllTables(db)) {
			return true;
		}
		String script;
		try {
			script = readStream(context.getResources().openRawResource(R.raw.equipment_schema));
		} catch (IOException e) {
			Log.e(TAG, "can't read the database schema", e);
			return false;
		}
		StringBuilder sql = new StringBuilder();
		for (String line : script.split("\n")) {
			if (!line.trim().startsWith("--")) {
				sql.append(line).append('\n');
			}
		}
		db.beginTransaction();
		try {
			for (String statement : sql.toString().split(";")) {
				if (!statement.trim().equals("")) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return hasAllTables(db);
	}

	private static boolean hasAllTables(SQLiteDatabase db) {
		Cursor cur = db.rawQuery("select count(*) from sqlite_master where type='table' and name in (?,?,?,?)", TABLES);
		try {
			return cur.moveToFirst() && cur.getInt(0) == TABLES.length;
		} finally {
			cur.close();
		}
	}

	/**
	 * Puts the stored devices into DevicesManager, replacing its list (StartupActivity then logs
	 * them in). With no stored device the list is left as it is.
	 */
	public static void loadAllDevicesFromDB(Context context) {
		EyeHomeDevice[] devices = DBhelper.getInstance(appContext(context)).getAllDevices();
		DevicesManager.getInstance(appContext(context)).insertDevices(devices);
	}

	/**
	 * Registers a device that was just stored (its dvrId already read back) and starts its login.
	 */
	public static void loginDevices(EyeHomeDevice device, Context context) {
		if (device == null || device.getDvrId() <= 0) {
			return;
		}
		DevicesManager devicesManager = DevicesManager.getInstance(appContext(context));
		if (devicesManager.getEyeHomeDeviceByDvrID(device.getDvrId()) == null) {
			devicesManager.insertDevice(device);
		}
		devicesManager.loginDev(device);
	}

	/**
	 * Stores the push switch of a device (1 on, 0 off) in its dvr_usr row.
	 */
	public static void saveDevicePushServiceStatus(Context context, int status, int dvrId) {
		SQLiteDatabase db = DBhelper.getInstance(appContext(context)).getSqlDB();
		if (db != null) {
			db.execSQL("update dvr_usr set usedpush=? where id=?", new Object[] { status, dvrId });
		}
	}

	/**
	 * Doubles single quotes so the text can stand inside a quoted SQL string.
	 */
	public static String sqliteEscape(String keyWord) {
		if (keyWord == null) {
			return null;
		}
		return keyWord.replace("'", "''");
	}

	/**
	 * Device passwords are kept encoded (Base64 of the UTF-8 text) in the database, in the cloud
	 * device list and in the remembered login. The same text always gives the same value, so a
	 * stored password can be looked up by encoding the plain one.
	 */
	public static String encodeDevPwd(String pwd) {
		if (pwd == null) {
			return "";
		}
		return Base64.encodeToString(pwd.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Reverses encodeDevPwd. A value that is not Base64 is given back unchanged.
	 */
	public static String decodeDevPwd(String pwd) {
		if (pwd == null) {
			return "";
		}
		try {
			return new String(Base64.decode(pwd, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return pwd;
		}
	}

	/**
	 * The device-list QR code holds the device-list JSON text as Base64.
	 */
	public static String encodeDevQRcode(String content) {
		return content == null ? null : encodeDevPwd(content);
	}

	/**
	 * Gives the JSON text of a device-list QR code, or null when the code holds something else.
	 */
	public static String decodeDevQRcode(String content) {
		if (content == null) {
			return null;
		}
		try {
			String text = new String(Base64.decode(content.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
			new JSONObject(text);
			return text;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Writes the devices to a text file of JSON, passwords encoded. filePath is a folder (the
	 * file devices_&lt;time&gt;.txt is made in it) or the file itself.
	 *
	 * @return 1 written, 0 the place can't be written to, -1 nothing to write or a failure
	 */
	public static int exportData(List<EyeHomeDevice> devices, String filePath) {
		if (devices == null || devices.size() == 0 || filePath == null) {
			return -1;
		}
		File file = new File(filePath);
		if (file.isDirectory()) {
			file = new File(file, "devices_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt");
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
			return 0;
		}
		JSONArray list = new JSONArray();
		OutputStream out = null;
		try {
			for (EyeHomeDevice device : devices) {
				JSONObject item = new JSONObject();
				item.put("devicename", device.getDeviceName());
				item.put("deviceip", device.getDeviceIP());
				item.put("deviceport", device.getDevicePort());
				item.put("usrname", device.getUsrName());
				item.put("usrpwd", encodeDevPwd(device.getUsrPassword()));
				item.put("chnum", device.getChannelNum());
				item.put("ddnsid", device.getDdnsid());
				item.put("useddnsid", device.isUseDDNSid() ? 1 : 0);
				item.put("pushid", device.getPushId());
				item.put("usedpush", device.isUsedPush() ? 1 : 0);
				item.put("indexid", device.getIndexid());
				list.put(item);
			}
			JSONObject root = new JSONObject();
			root.put("devices", list);
			out = new FileOutputStream(file);
			out.write(root.toString().getBytes(StandardCharsets.UTF_8));
			return 1;
		} catch (SecurityException e) {
			return 0;
		} catch (JSONException e) {
			return -1;
		} catch (IOException e) {
			Log.e(TAG, "export failed", e);
			return -1;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Reads a file written by exportData. Passwords come back plain.
	 *
	 * @return the devices, or null when the file can't be read or holds no device
	 */
	public static List<EyeHomeDevice> importData(String filePath) {
		if (filePath == null) {
			return null;
		}
		try {
			JSONArray list = new JSONObject(readStream(new FileInputStream(filePath))).getJSONArray("devices");
			List<EyeHomeDevice> devices = new ArrayList<EyeHomeDevice>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				EyeHomeDevice device = new EyeHomeDevice();
				device.setDeviceName(item.getString("devicename"));
				device.setDeviceIP(item.optString("deviceip", ""));
				device.setDevicePort(item.optInt("deviceport", 9000));
				device.setUsrName(item.optString("usrname", ""));
				device.setUsrPassword(decodeDevPwd(item.optString("usrpwd", "")));
				device.setChannelNum(item.optInt("chnum", 0));
				device.setDdnsid(item.optString("ddnsid", ""));
				device.setUseDDNSid(item.optInt("useddnsid", 0) == 1);
				device.setPushId(item.optString("pushid", ""));
				device.setUsedPush(item.optInt("usedpush", 0) == 1);
				device.setIndexid(item.optLong("indexid", -1));
				devices.add(device);
			}
			return devices.size() > 0 ? devices : null;
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/*
	 * Devices and channels
	 */

	/**
	 * The device type the library reported at login (0 DVR, 1 NVR, 2-4 IPC, 6 hybrid), or -1 with
	 * no device.
	 */
	public static int getDeviceType(EyeHomeDevice device) {
		if (device == null) {
			return -1;
		}
		return device.getDeviceType();
	}

	/**
	 * P2P type of a connection id, from its leading letters (ApplicationAttr's FLAG_*_T), case
	 * ignored; 0 is a plain DDNS id. Kinds the build does not support (ApplicationAttr's SUPPORT_*;
	 * IVVSEE goes with VVSEE) count as plain ids.
	 */
	public static int checkDDNSIDType(String ddnsid) {
		if (ddnsid == null) {
			return ApplicationAttr.TYPE_DDNSID;
		}
		String id = ddnsid.trim().toUpperCase(Locale.US);
		if (ApplicationAttr.SUPPORT_VVSEE_P2P && id.startsWith(ApplicationAttr.FLAG_VV_P2P_T)) {
			return ApplicationAttr.P2P_TYPE_VVSEE;
		}
		if (ApplicationAttr.SUPPORT_VVSEE_P2P && id.startsWith(ApplicationAttr.FLAG_IVV_P2P_T)) {
			return ApplicationAttr.P2P_TYPE_IVVSEE;
		}
		if (ApplicationAttr.SUPPORT_SHANYUN_P2P && (id.startsWith(ApplicationAttr.FLAG_SHANYUN_P2P_T)
				|| id.startsWith(ApplicationAttr.FLAG_SHANYUN2_P2P_T))) {
			return ApplicationAttr.P2P_TYPE_SHANYUN;
		}
		if (ApplicationAttr.SUPPORT_LT_P2P && id.startsWith(ApplicationAttr.FLAG_LT_P2P.toUpperCase(Locale.US))) {
			return ApplicationAttr.P2P_TYPE_LANGTAO;
		}
		return ApplicationAttr.TYPE_DDNSID;
	}

	/**
	 * Whether the user may use a channel: type 0 live view, 1 playback, 2 backup, 3 PTZ. Bit k of
	 * the matching mask is channel k. With no rights known, nothing is refused.
	 */
	public static boolean checkChannelRight(UserRightParam right, int channel, int type) {
		if (right == null || !ApplicationAttr.AUTHORITY_LIMITE) {
			return true;
		}
		long mask;
		switch (type) {
		case 0:
			mask = right.PreviewChannel;
			break;
		case 1:
			mask = right.PlayBackChannel;
			break;
		case 2:
			mask = right.BackupChannel;
			break;
		case 3:
			mask = right.PtzControlChannel;
			break;
		default:
			return false;
		}
		if (channel < 0 || channel > 63) {
			return false;
		}
		return ((mask >>> channel) & 1) == 1;
	}

	public static String getChannelName(Context context, int channel, EyeHomeDevice device, int analogChNum) {
		return getChannelName(context, channel, analogChNum);
	}

	/**
	 * "Channel 01" for channel 0. On a hybrid device the channels after the analogChNum analog
	 * ones are IP channels counted from 1 again ("IP Channel 01").
	 */
	public static String getChannelName(Context context, int channel, int analogChNum) {
		int number = channel + 1;
		String label = context.getString(R.string.channel);
		if (analogChNum > 0 && channel >= analogChNum) {
			number = channel + 1 - analogChNum;
			label = context.getString(R.string.conf_dev_ipchannel_name_text);
		}
		return label + " " + (number < 10 ? "0" + number : String.valueOf(number));
	}

	/**
	 * The window layout (1, 4, 9 or 16) that fits this many channels.
	 */
	public static int getShowViews(int count) {
		if (count <= 1) {
			return 1;
		} else if (count <= 4) {
			return 4;
		} else if (count <= 9) {
			return 9;
		}
		return 16;
	}

	/*
	 * Files
	 */

	/**
	 * A new file name for a snapshot ("IMAGE", .jpg) or a recording ("VIDEO", .mp4):
	 * yyyy_MM_dd_HH_mm_ss_SSS, then "_" and the suffix when there is one. DBhelper reads the date
	 * and time back from the first six parts.
	 */
	public static String getMediaFileName(String type, String suffix) {
		StringBuilder name = new StringBuilder(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date()));
		if (suffix != null && !suffix.equals("")) {
			name.append('_').append(suffix);
		}
		name.append("VIDEO".equals(type) ? ".mp4" : ".jpg");
		return name.toString();
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The year and month of a save time in milliseconds, as "yyyy-MM"; "" when it is not a time.
	 */
	public static String paserTimeToYM(Context context, String time) {
		if (time == null) {
			return "";
		}
		try {
			return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(Long.parseLong(time.trim())));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/*
	 * Conversions
	 */

	/**
	 * Text of a fixed-size byte field from the library: UTF-8 up to the first zero byte.
	 */
	public static String byteToUTF8Str(byte[] data) {
		if (data == null) {
			return "";
		}
		int length = 0;
		while (length < data.length && data[length] != 0) {
			length++;
		}
		return new String(data, 0, length, StandardCharsets.UTF_8);
	}

	/**
	 * An IPv4 address held in four bytes, as dotted text.
	 */
	public static String byteToIPStr(byte[] ip) {
		if (ip == null || ip.length < 4) {
			return "";
		}
		return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
	}

	/**
	 * Dotted IPv4 text as four bytes; null when it is not such an address.
	 */
	public static byte[] IPStrToByte(String ip) {
		if (!checkStrIsIP(ip)) {
			return null;
		}
		String[] parts = ip.trim().split("\\.");
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		}
		return bytes;
	}

	/**
	 * The 32 bits of a value as the characters '0'/'1', most significant first: bit k is at index
	 * 31 - k.
	 */
	public static byte[] int2Bytes(int value) {
		byte[] bytes = new byte[32];
		for (int k = 0; k < 32; k++) {
			bytes[31 - k] = (byte) (((value >>> k) & 1) == 1 ? '1' : '0');
		}
		return bytes;
	}

	/**
	 * Reverses int2Bytes, reading bit k at index length - 1 - k (a '1' or a 1 byte is set).
	 */
	public static Integer bytes2Int(byte[] bytes) {
		int value = 0;
		if (bytes != null) {
			for (int k = 0; k < 32 && k < bytes.length; k++) {
				byte b = bytes[bytes.length - 1 - k];
				if (b == '1' || b == 1) {
					value |= 1 << k;
				}
			}
		}
		return Integer.valueOf(value);
	}

	/**
	 * first followed by second.
	 */
	public static byte[] byteMerger(byte[] first, byte[] second) {
		byte[] merged = new byte[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	/**
	 * Splits on a literal separator; empty parts are dropped.
	 */
	public static String[] String2StringsArr(String str, String separator) {
		List<String> parts = new ArrayList<String>();
		if (str != null) {
			for (String part : str.split(Pattern.quote(separator))) {
				if (!part.trim().equals("")) {
					parts.add(part.trim());
				}
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Sorts ascending, in place.
	 */
	public static void BubbleSort(int[] values) {
		if (values != null) {
			Arrays.sort(values);
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text.
	 */
	public static String md5(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/*
	 * Input checks
	 */

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** Only ASCII letters and digits, at least one. */
	public static boolean checkStrIsNumChar(String str) {
		return str != null && NUM_CHAR.matcher(str).matches();
	}

	/** A dotted IPv4 address. */
	public static boolean checkStrIsIP(String str) {
		return str != null && IPV4.matcher(str.trim()).matches();
	}

	/**
	 * Kind of a cloud password: 2 letters and digits only, with both present; 1 letters only or
	 * digits only; 0 any other character; -1 empty.
	 */
	public static int cheackStrStatus(String str) {
		if (str == null || str.equals("")) {
			return -1;
		}
		boolean hasLetter = false;
		boolean hasDigit = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				hasLetter = true;
			} else if (c >= '0' && c <= '9') {
				hasDigit = true;
			} else {
				return 0;
			}
		}
		return hasLetter && hasDigit ? 2 : 1;
	}

	/*
	 * System state
	 */

	/** Language and country of the default locale, e.g. "de-DE"; only the language when no country is set. */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		if (locale.getCountry().equals("")) {
			return locale.getLanguage();
		}
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public static boolean checkAllNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	/**
	 * True unless this process is the one in the foreground.
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == Process.myPid()) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	/**
	 * Whether any of the app's screens is still open, by CrashApplication's list (the manifest's
	 * application).
	 */
	public static boolean isAppRunning(Context context) {
		return ((CrashApplication) context.getApplicationContext()).getActivityCount() > 0;
	}

	/**
	 * DBhelper and DevicesManager keep the first context they get, so they are given the
	 * application's rather than a screen's.
	 */
	private static Context appContext(Context context) {
		Context application = context.getApplicationContext();
		return application != null ? application : context;
	}

	static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}
}
