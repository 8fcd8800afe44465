package com.client.rxcamview.devices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.hd.activity.SettingDeviceLinearLayout;
import com.client.rxcamview.hd.customwigdet.SettingHeadLayout;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.util.AppUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a person does on the device screens, as the device tests drive them. */
final class DeviceSteps {
	private DeviceSteps() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) for background threads and the stand-in, idling the main looper. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The screens a test opened, closed (paused and stopped) before the next test starts. */
	private static final List<Activity> opened = new ArrayList<Activity>();

	/**
	 * A fresh app for the next test of a class: the tests of one class share the process, so the
	 * screens of the last test close, and the device database, the device list and the start's
	 * once-only init begin empty again.
	 */
	static void fresh() {
		Instrumentation instrumentation = new Instrumentation();
		for (Activity activity : opened) {
			try {
				instrumentation.callActivityOnPause(activity);
				instrumentation.callActivityOnStop(activity);
			} catch (RuntimeException e) {
				// a screen that can't close any more is left as it is
			}
		}
		opened.clear();
		AppUtil.startInit(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB();
		for (String table : new String[] { "dvr_usr", "channelinfo", "videos", "images" }) {
			db.delete(table, null, null);
		}
		DevicesManager manager = DevicesManager.getInstance(RuntimeEnvironment.getApplication());
		manager.deleteAllDevices();
		manager.setAddDevHandler(null);
		manager.setPlayHandler(null);
		Intents.isInitLib = false;
		SettingDeviceLinearLayout.isOpenCamera = false;
		synchronized (ShadowMobileAPI.class) {
			ShadowMobileAPI.commands.clear();
		}
	}

	/**
	 * fresh(), on Wi-Fi (which the LAN search asks for), after a device was deleted: a new
	 * device's row id is then not the device count plus one.
	 */
	static void freshOnWifiAfterADeletedDevice() {
		fresh();
		saved("Old", "127.0.0.1", 9009, "admin", "", 4);
		DBhelper.getInstance(RuntimeEnvironment.getApplication()).delDevice("Old");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A device row as the app's import writes it (DBhelper), before the app starts. */
	static void saved(String name, String ip, int port, String user, String password, int channels) {
		AppUtil.startInit(RuntimeEnvironment.getApplication());
		DBhelper.getInstance(RuntimeEnvironment.getApplication()).insertEyeHomeDevice(name, ip, port, "", user, password,
				channels, 0, "", -1);
	}

	/** What has reached the stand-in devices so far. */
	static List<String> commands() {
		synchronized (ShadowMobileAPI.class) {
			return new ArrayList<String>(ShadowMobileAPI.commands);
		}
	}

	static EyeHomeDevice device(String name) {
		return DevicesManager.getInstance(RuntimeEnvironment.getApplication()).getEyeHomeDeviceByDevName(name);
	}

	static void awaitLoggedIn(String name) throws InterruptedException {
		await(() -> device(name) != null && device(name).isLogined());
	}

	/** The phone's main screen from the start, once the saved devices have logged in. */
	static MainActivity phone(String... loggedIn) throws Exception {
		MainActivity main = open((MainActivity) Launcher.start("phone", false));
		for (String name : loggedIn) {
			awaitLoggedIn(name);
		}
		return main;
	}

	/** The tablet's main screen from the start, once the saved devices have logged in. */
	static MainFragmentActivity tablet(String... loggedIn) throws Exception {
		MainFragmentActivity main = open((MainFragmentActivity) Launcher.start("tablet", false));
		for (String name : loggedIn) {
			awaitLoggedIn(name);
		}
		return main;
	}

	/** The tablet's settings tab, which opens on its device manager. */
	static void openSettingsTab(MainFragmentActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps its tabs itself, without the tab widget's click listeners: the
		// tap on the settings tab is its setCurrentTab.
		tabs.setCurrentTabByTag("setting");
		main.getSupportFragmentManager().executePendingTransactions();
		idle();
	}

	/** What the settings tab shows on its right. */
	static View settingsContent(MainFragmentActivity main) {
		return ((ViewGroup) main.findViewById(R.id.setting_items_content)).getChildAt(0);
	}

	static SettingHeadLayout settingsHead(MainFragmentActivity main) {
		return (SettingHeadLayout) main.findViewById(R.id.setting_head_bar);
	}

	/** Taps the row of a list whose view carries that id (menus that tag rows with resource ids). */
	static void tapRowWithId(AdapterView<?> list, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).getId() == id) {
				tapRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** The phone's devices menu. */
	static void openDevicesMenu(MainActivity main) {
		click(main.getWindow().getDecorView(), R.drawable.config_menu_device);
	}

	static HeadLayout head(Activity activity, int id) {
		return (HeadLayout) activity.findViewById(id);
	}

	/** The first value of the first row a query gives, or null. */
	static String query(String sql, String... args) {
		try (Cursor cur = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().rawQuery(sql, args)) {
			return cur.moveToFirst() ? cur.getString(0) : null;
		}
	}

	/** The intent of the activity the app has just started. */
	static Intent started() {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return intent;
	}

	/** The activity the app has just started, opened as Android would. */
	static <T extends Activity> T next() throws Exception {
		return open(started());
	}

	/** Opens the activity an intent names, as Android would (Launcher.open). */
	static <T extends Activity> T open(Intent intent) throws Exception {
		return open(Launcher.<T>open(intent));
	}

	private static <T extends Activity> T open(T activity) {
		opened.add(activity);
		return activity;
	}

	/** Hands the result a finished activity set back to the activity that started it. */
	static void returnResult(Activity caller, Intent request, Activity finished) {
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	static void click(View root, int id) {
		View view = root.findViewById(id);
		assertNotNull("no view " + id, view);
		assertTrue(view.performClick());
		idle();
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps a list's row (the adapter's view for that position), as a finger on it would. */
	static void tapRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Opens a group of an expandable list and taps one of its channels. */
	static View tapChild(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(row, flat, child);
		idle();
		return row;
	}

	/** Taps a row of the add-device pop-up the head's add button opened. */
	static void tapPopupRow(int position) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no pop-up", popup);
		tapRow((ListView) popup.getContentView().findViewById(R.id.menu_list), position);
	}

	/** Taps the row of that name in the file picker on screen (OpenFileDialog). */
	static void tapFileEntry(String name) {
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(2);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.getChildAt(1)).getText().toString())) {
				tapRow(list, i);
				return;
			}
		}
		throw new AssertionError("no file " + name);
	}

	/** Swipes a list row to the left and taps the first item of its swipe menu. */
	static void swipeAndTapMenu(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = System.currentTimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y, 0));
		View menu = row.getChildAt(0);
		assertTrue("the swipe menu is not shown", menu.getVisibility() == View.VISIBLE);
		((ViewGroup) menu).getChildAt(0).performClick();
		idle();
	}

	/** Taps the accept button of the dialog on screen. */
	static void acceptDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		ViewGroup buttons = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		idle();
	}

	/** The text of the QR code an image view shows, read as a scanner would (zxing). */
	static String readQr(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** The device list of the device-list QR code an image view shows. */
	static JSONObject readDeviceListQr(ImageView image) throws Exception {
		return new JSONObject(AppUtil.decodeDevQRcode(readQr(image)));
	}

	/**
	 * Holds a QR code of text before the scanner's camera: the preview surface comes up, and the
	 * camera (Robolectric's) delivers one NV21 preview frame showing the code, which the scanner
	 * decodes on its own thread.
	 */
	static void showToCamera(CaptureActivity capture, String text) throws Exception {
		SurfaceView surface = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		idle();
		Camera camera = (Camera) field(field(capture, "cameraManager"), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int side = Math.min(size.width, size.height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		int left = (size.width - side) / 2;
		int top = (size.height - side) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= left && y >= top && x < left + side && y < top + side && code.get(x - left, y - top);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		await(() -> capture.isFinishing());
	}

	/** A field the app keeps to itself (the scanner's camera, a hidden page's row handler). */
	static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
