package com.client.rxcamview.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.client.rxcamview.MobileAPI;
import com.client.rxcamview.R;
import com.client.rxcamview.activity.ChannelSetActivity;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.MultiViewLayout;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.DragExpandableListView;
import com.client.rxcamview.hd.customwigdet.VideoViewerLayoutGroup;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.receiver.NotificationBroadcastReceiver;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The live tests' steps: a device saved as the app's import saves it, the start, a person's taps,
 * drags and swipes on the phone and the tablet, and what reached the device stand-in.
 */
class LiveSupport {

	/**
	 * Saves a device of stubs/devices.txt (on 127.0.0.1) in the app's database, as the app's import
	 * does, on a phone whose storage card is mounted. A push id also turns the device's alarm push
	 * on, as the app records it once the device is bound.
	 */
	static void saveDevice(String name, int port, String password, int channels, String pushId) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		AppUtil.startInit(app);
		DBhelper db = DBhelper.getInstance(app);
		db.insertEyeHomeDevice(name, "127.0.0.1", port, "", "admin", password, channels, 0, pushId, 0);
		if (!pushId.isEmpty()) {
			AppUtil.saveDevicePushServiceStatus(app, 1, db.getDBid(name));
		}
	}

	/** Starts the app with the device saved, and waits until the start has logged it in. */
	static Activity startWith(String name, int port, String password, int channels) throws Exception {
		saveDevice(name, port, password, channels, "");
		return start(name);
	}

	/** Starts the app with the device saved by its P2P id (used), and waits until it is logged in. */
	static Activity startWithId(String name, String p2pId, int port, String password, int channels) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtil.startInit(RuntimeEnvironment.getApplication());
		DBhelper.getInstance(RuntimeEnvironment.getApplication())
				.insertEyeHomeDevice(name, "127.0.0.1", port, p2pId, "admin", password, channels, 1, "", 0);
		return start(name);
	}

	/** The SDK reports that the logged-in device's P2P tunnel runs over a relay. */
	static void relay(String name) {
		// Only ShanYun P2P (type 6) relays, which this build's flags never pick: give the id type 6 as such a build does.
		device(name).setP2pType(6);
		MobileAPI.update(0, PlayInfo.NetTypeP2PRelay.getValue(), 0, device(name).getDvrId(), 0, device(name).getFlag());
	}

	/** Starts the app, and waits until the start has logged the saved device in. */
	static Activity start(String name) throws Exception {
		Activity main = Launcher.start(name, false);
		await(() -> device(name) != null && device(name).isLogined() && device(name).getChnStatusList() != null);
		return main;
	}

	/**
	 * An alarm push of the device with this push id, for channel `channel`, reaches the app as
	 * Google's push service hands it over: to the app's receiver, which starts the app's service.
	 */
	static ServiceController<PNotificationService> alarm(String pushId, int channel) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("uid", pushId);
		push.putExtra("event_type", String.valueOf((channel << 8) | 3));
		push.putExtra("event_time", String.valueOf(System.currentTimeMillis() / 1000));
		new NotificationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		Intent started = started(PNotificationService.class);
		ServiceController<PNotificationService> service = Robolectric.buildService(PNotificationService.class, started);
		service.create().startCommand(0, 1);
		return service;
	}

	/** The running service is given the intent the app started it with last, as Android does. */
	static void deliver(ServiceController<PNotificationService> service) {
		Intent started = started(PNotificationService.class);
		service.withIntent(started).startCommand(0, 2);
	}

	/** The intent the app last started this service with. */
	static Intent started(Class<?> service) {
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
				last = i;
			}
		}
		assertNotNull(last);
		return last;
	}

	static EyeHomeDevice device(String name) {
		return DevicesManager.getInstance(RuntimeEnvironment.getApplication()).getEyeHomeDeviceByDevName(name);
	}

	/** The number of rows of a table of the app's database. */
	static int rows(String table) {
		try (Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
				.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** The commands that reached the devices and start with this word. */
	static List<String> sent(String word) {
		List<String> list = new ArrayList<String>();
		synchronized (ShadowMobileAPI.class) {
			for (String line : ShadowMobileAPI.commands) {
				if (line.startsWith(word + " ")) {
					list.add(line);
				}
			}
		}
		return list;
	}

	/** The channels of device dvrId that stream now: started and not stopped since. */
	static Set<Integer> playing(int dvrId) {
		Set<Integer> set = new TreeSet<Integer>();
		List<String> lines;
		synchronized (ShadowMobileAPI.class) {
			lines = new ArrayList<String>(ShadowMobileAPI.commands);
		}
		for (String line : lines) {
			String[] w = line.split(" ");
			if (w[1].equals(String.valueOf(dvrId)) && w[0].equals("liveStart")) {
				set.add(Integer.valueOf(w[2]));
			} else if (w[1].equals(String.valueOf(dvrId)) && w[0].equals("liveStop")) {
				set.remove(Integer.valueOf(w[2]));
			}
		}
		return set;
	}

	static Set<Integer> channels(Integer... channels) {
		return new TreeSet<Integer>(Arrays.asList(channels));
	}

	/** The activity the app started last, opened as Android would. */
	static <T extends Activity> T next() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return Launcher.open(intent);
	}

	static void click(Activity main, int id) {
		main.findViewById(id).performClick();
		settle(main);
	}

	/** Lets the screen draw for a moment: pages and pagers scroll while they are drawn. */
	static void settle(Activity main) {
		View root = main.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(canvas);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action, float x, float y, long down) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger taps a window's button: touch-down selects the window, the click follows. */
	static void press(Activity main, View button) {
		long down = SystemClock.uptimeMillis();
		touch(button, MotionEvent.ACTION_DOWN, 1, 1, down);
		touch(button, MotionEvent.ACTION_UP, 1, 1, down);
		settle(main);
	}

	static void hold() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
	}

	// ---- phone ----

	/** The screen goes behind another one the app opens (it is paused and stopped), as on Android. */
	static void hide(Activity main) {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		settle(main);
	}

	/** The screen comes back to the front, with the result of the screen it opened (if any). */
	static void show(Activity main, Activity opened) {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		if (opened != null) {
			Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
			shadowOf(main).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		}
		instrumentation.callActivityOnResume(main);
		settle(main);
	}

	/** The head's device button opens the channel picker; the ticked device's channels come back. */
	static void pickAllChannels(Activity main) throws Exception {
		((HeadLayout) main.findViewById(R.id.live_head)).mNextBtn.performClick();
		hide(main);
		ChannelSetActivity picker = next();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.playbacklistview);
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		group.findViewById(R.id.multiselect_listview_checkbox).performClick();
		picker.findViewById(R.id.select_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		show(main, picker);
	}

	/** A window's plus button opens the channel picker; the tapped channel comes back to that window. */
	static void pickChannel(Activity main, int window, int channel) throws Exception {
		View plus = window(main, window).getVideoViewer().getmLivePlusImageBtn();
		long down = SystemClock.uptimeMillis();
		touch(plus, MotionEvent.ACTION_DOWN, 1, 1, down);
		touch(plus, MotionEvent.ACTION_UP, 1, 1, down);
		settle(main);
		hide(main);
		ChannelSetActivity picker = next();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.playbacklistview);
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(null, 1 + channel, channel);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		show(main, picker);
	}

	/** Window `pos` of the page shown. */
	static VideoViewerLayout window(Activity main, int pos) {
		return page(main).obtainView(page(main).getCurrPageIndex() + pos);
	}

	/** A layout from the layout bar of the phone's tool bar. */
	static void mode(Activity main, int buttonId) {
		click(main, R.id.live_page_mode_btn);
		click(main, buttonId);
	}

	/** The page of windows shown. */
	static MultiViewLayout page(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() - pager.getScrollX() == 0) {
				return (MultiViewLayout) child;
			}
		}
		throw new AssertionError("no page shown");
	}

	/** A finger swipes the pager from right to left. */
	static void swipe(Activity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		int w = pager.getWidth();
		int y = pager.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		touch(pager, MotionEvent.ACTION_DOWN, w * 0.9f, y, down);
		for (int i = 1; i <= 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(pager, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, down);
		}
		touch(pager, MotionEvent.ACTION_UP, w * 0.1f, y, down);
		settle(main);
	}

	static float[] center(MultiViewLayout page, int window) {
		View v = page.getChildAt(window);
		return new float[] { v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f };
	}

	static void doubleTap(Activity main, MultiViewLayout page, int window) {
		float[] c = center(page, window);
		for (int i = 0; i < 2; i++) {
			long down = SystemClock.uptimeMillis();
			touch(page, MotionEvent.ACTION_DOWN, c[0], c[1], down);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			touch(page, MotionEvent.ACTION_UP, c[0], c[1], down);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
		settle(main);
	}

	/** Long-presses a window and drags it up onto the delete bar. */
	static void dragToDeleteBar(Activity main, MultiViewLayout page, int window) {
		float[] c = center(page, window);
		long down = SystemClock.uptimeMillis();
		touch(page, MotionEvent.ACTION_DOWN, c[0], c[1], down);
		hold();
		touch(page, MotionEvent.ACTION_MOVE, c[0], c[1] - 100, down);
		touch(page, MotionEvent.ACTION_MOVE, c[0], -page.getHeight(), down);
		touch(page, MotionEvent.ACTION_UP, c[0], -page.getHeight(), down);
		settle(main);
	}

	/** The title bar of the section shown. */
	static HeadLayout head(View view) {
		if (view instanceof HeadLayout) {
			return (HeadLayout) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				HeadLayout head = head(group.getChildAt(i));
				if (head != null) {
					return head;
				}
			}
		}
		return null;
	}

	/** Opens the side menu and picks a section. */
	static void menu(Activity main, int item) {
		head(main.findViewById(R.id.main_fragment)).mUndoBtn.performClick();
		settle(main);
		View row = main.getWindow().getDecorView().findViewById(item);
		assertNotNull(row);
		row.performClick();
		settle(main);
	}

	// ---- tablet ----

	/** A finger taps row `row` of the tablet's device list (a group row opens or closes). */
	static void tapRow(Activity main, int row) {
		DragExpandableListView list = (DragExpandableListView) main.findViewById(R.id.device_list_expandble);
		settle(main);
		View item = list.getChildAt(row - list.getFirstVisiblePosition());
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, item.getLeft() + item.getWidth() / 2, item.getTop() + item.getHeight() / 2, down);
		touch(list, MotionEvent.ACTION_UP, item.getLeft() + item.getWidth() / 2, item.getTop() + item.getHeight() / 2, down);
		settle(main);
	}

	/** Long-presses row `row` of the device list and drops it on the grid at (gx, gy). */
	static void drag(Activity main, int row, int gx, int gy) {
		DragExpandableListView list = (DragExpandableListView) main.findViewById(R.id.device_list_expandble);
		settle(main);
		View item = list.getChildAt(row - list.getFirstVisiblePosition());
		int x = item.getLeft() + item.getWidth() / 2;
		int y = item.getTop() + item.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, x, y, down);
		hold();
		touch(list, MotionEvent.ACTION_MOVE, list.getRight() + gx, gy, down);
		touch(list, MotionEvent.ACTION_UP, list.getRight() + gx, gy, down);
		settle(main);
	}

	/**
	 * Picks a tab of the tablet's main screen. (The host's TabHost keeps the tab indicators without
	 * their click listeners, so the tab is picked through the TabHost, as a tap on it does.)
	 */
	static void tab(Activity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		settle(main);
	}

	/** A finger taps window `pos` of the tablet's grid, which selects it. */
	static void tap(Activity main, int pos) {
		VideoViewerLayoutGroup grid = (VideoViewerLayoutGroup) main.findViewById(R.id.pager);
		View window = grid.obtainView(pos);
		float x = window.getLeft() - grid.getScrollX() + window.getWidth() / 2f;
		float y = window.getTop() + window.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(grid, MotionEvent.ACTION_DOWN, x, y, down);
		touch(grid, MotionEvent.ACTION_UP, x, y, down);
		settle(main);
	}

	/** Window `pos` of the tablet's grid. */
	static VideoViewerLayout gridWindow(Activity main, int pos) {
		return ((VideoViewerLayoutGroup) main.findViewById(R.id.pager)).obtainView(pos);
	}

	/** Picks a button of the tablet's pop-up that `opener` opens (layouts or streams). */
	static void choose(Activity main, int opener, int button) {
		click(main, opener);
		popup().findViewById(button).performClick();
		settle(main);
	}

	/** The content of the pop-up window shown last. */
	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}
}
