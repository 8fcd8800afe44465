package com.client.rxcamview.local;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The local media tests' start and tools: the device saved as the app's import saves it, local
 * recordings and snapshots made as live view makes them (LiveActivity.changeRecordState and
 * saveSnapshot: the same SCDevice calls, file names and database rows) on the device stand-in,
 * and taps on grids, seek bars and dialogs.
 */
class LocalMedia {
	static final String DEVICE = "Office DVR";
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private static Activity main;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Saves "Office DVR" (127.0.0.1:9000 admin/1234, 4 channels), then starts the app, on a host
	 * whose external storage is mounted (as a phone's is; Robolectric's is not by default).
	 */
	static Activity start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtil.startInit(context());
		DBhelper.getInstance(context()).insertEyeHomeDevice(DEVICE, "127.0.0.1", 9000, "", "admin", "1234", 4, 0, "", 0);
		main = Launcher.start("local", false);
		return main;
	}

	/**
	 * Leaves the tablet's media tab and closes the screens opened here (so they stop watching the
	 * player), stops the device library and empties the app's lists, for the next test.
	 */
	static void end() {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		if (tabs != null) {
			tabs.setCurrentTabByTag("help");
			idle();
		}
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
		SCDevice.destroyAll();
		// The database is the same for every test of a class (DBOpenHelper names its file once).
		for (String table : new String[] { "dvr_usr", "channelinfo", "videos", "images" }) {
			DBhelper.getInstance(context()).getSqlDB().delete(table, null, null);
		}
		DevicesManager.getInstance(context()).deleteAllDevices();
		Intents.isInitLib = false;
	}

	/** Waits until the start has logged the saved device in (a second login would race it). */
	static EyeHomeDevice loggedIn() throws InterruptedException {
		DevicesManager manager = DevicesManager.getInstance(context());
		await(() -> {
			EyeHomeDevice dev = manager.getEyeHomeDeviceByDevName(DEVICE);
			return dev != null && dev.isLogined() && dev.getChnStatusList() != null;
		});
		return manager.getEyeHomeDeviceByDevName(DEVICE);
	}

	/** Records channel ch (0-based) of live view for about ms; returns the video's file name. */
	static String record(EyeHomeDevice dev, int ch, long ms) throws InterruptedException {
		SCDevice sc = SCDevice.getInstance();
		int dvrId = dev.getDvrId();
		sc.liveStart(dvrId, ch, 0, System.currentTimeMillis());
		String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(ch + 1));
		String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(ch + 1));
		SCDevice.snapshot(dvrId, ch, ApplicationAttr.getSnapshotImageDir() + imageName, 0);
		assertTrue(sc.liveStartRecord(dvrId, ch, ApplicationAttr.getRecordVideoDir() + videoName) > 0);
		DBhelper.getInstance(context()).saveRecord(dev.getDeviceName(), ch, videoName, imageName,
				String.valueOf(Calendar.getInstance().getTimeInMillis()));
		Thread.sleep(ms);
		sc.liveStopRecord(dvrId, ch);
		sc.liveStop(dvrId, ch);
		return videoName;
	}

	/**
	 * A recording of ms as the device stand-in writes one (its start and length), indexed as live
	 * view indexes it: for lengths no test should wait for.
	 */
	static String longRecording(int ch, long ms) throws IOException {
		String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(ch + 1));
		video(videoName).getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(ApplicationAttr.getRecordVideoDir() + videoName)) {
			out.write("stand-in recording\nstart=" + System.currentTimeMillis() + "\nduration=" + ms + "\n");
		}
		DBhelper.getInstance(context()).saveRecord(DEVICE, ch, videoName, AppUtil.getMediaFileName("IMAGE", ""),
				String.valueOf(Calendar.getInstance().getTimeInMillis()));
		return videoName;
	}

	/** Waits for the clock's next second: the media lists order files by their names' seconds. */
	static void nextSecond() throws InterruptedException {
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) {
			Thread.sleep(10);
		}
	}

	/** Takes a live snapshot of channel ch (0-based); returns the image's file name. */
	static String snapshot(EyeHomeDevice dev, int ch) throws InterruptedException {
		SCDevice sc = SCDevice.getInstance();
		int dvrId = dev.getDvrId();
		sc.liveStart(dvrId, ch, 0, System.currentTimeMillis());
		String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(ch + 1));
		assertTrue(SCDevice.snapshot(dvrId, ch, ApplicationAttr.getSnapshotImageDir() + imageName, 0) > 0);
		DBhelper.getInstance(context()).savePicture(dev.getDeviceName(), ch, imageName,
				String.valueOf(Calendar.getInstance().getTimeInMillis()));
		sc.liveStop(dvrId, ch);
		Thread.sleep(2); // the next file name is another millisecond
		return imageName;
	}

	static File video(String name) {
		return new File(ApplicationAttr.getRecordVideoDir() + name);
	}

	static File image(String name) {
		return new File(ApplicationAttr.getSnapshotImageDir() + name);
	}

	/** The rows of a media table ("videos" or "images"): "channel name" for each. */
	static List<String> rows(String table) {
		String name = table.equals("videos") ? "videoname" : "imagename";
		List<String> rows = new ArrayList<String>();
		try (Cursor c = DBhelper.getInstance(context()).getSqlDB()
				.rawQuery("select channel, " + name + " from " + table + " order by id", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " " + c.getString(1));
			}
		}
		return rows;
	}

	/** Taps a row of the phone's side menu (its view id is the row's icon). */
	static void menu(Activity main, int icon) {
		View row = main.findViewById(icon);
		assertNotNull(row);
		row.performClick();
		idle();
	}

	/** Opens the activity the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		idle();
		return controller.get();
	}

	/** The views of the clickable cells of a grid or list (not its headers), in order. */
	static List<View> cells(AbsListView grid) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		List<View> cells = new ArrayList<View>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (grid.getAdapter().isEnabled(grid.getPositionForView(child))) {
				cells.add(child);
			}
		}
		return cells;
	}

	static void tap(AbsListView grid, int n) {
		View cell = cells(grid).get(n);
		int position = grid.getPositionForView(cell);
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
		idle();
	}

	static void press(AbsListView grid, int n) {
		View cell = cells(grid).get(n);
		int position = grid.getPositionForView(cell);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getAdapter().getItemId(position));
		idle();
	}

	/** Drags a seek bar's thumb to a fraction of its length, as a finger does. */
	static void drag(SeekBar bar, float fraction) {
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 400, 40);
		float x = bar.getPaddingLeft() + fraction * (400 - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 20, 0));
		idle();
	}

	/** Swipes a pager a page on, right to left, as a finger does. */
	static void swipe(View pager) {
		int w = pager.getWidth();
		int y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		idle();
	}

	/** Taps the button of the dialog shown last that reads label. */
	static void answer(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Button button = find(dialog.getWindow().getDecorView(), label);
		assertNotNull(button);
		button.performClick();
		idle();
	}

	/**
	 * Answers a delete prompt whose deletion runs on a worker thread, and lets the screen lay out
	 * again only once done() holds (the worker's last change to the lists): the tablet screens
	 * change the lists their adapters read from that thread, so a layout meanwhile may read a list
	 * being emptied.
	 */
	static void answerAndWait(String label, BooleanSupplier done) throws InterruptedException {
		Dialog prompt = ShadowDialog.getLatestDialog();
		find(prompt.getWindow().getDecorView(), label).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (ShadowDialog.getLatestDialog() == prompt && !looper.isIdle()) {
			looper.runOneTask(); // up to the handler that shows the progress and starts the worker
		}
		long end = System.currentTimeMillis() + 8000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		await(done);
	}

	private static Button find(View view, String label) {
		if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue(done.getAsBoolean());
	}
}
