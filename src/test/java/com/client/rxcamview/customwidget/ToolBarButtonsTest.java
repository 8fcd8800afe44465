package com.client.rxcamview.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;

import com.client.rxcamview.R;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.ButtonIcon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Issue 21: from the start, each icon button of the tool bar that the tablet playback and local
 * play screens and the phone record play screen show has a size, and a finger on its centre
 * reaches the handler the screen gave it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolBarButtonsTest {
	private static final String DEVICE = "Office DVR";

	@After
	public void tearDown() {
		SCDevice.destroyAll();
		for (String table : new String[] { "dvr_usr", "channelinfo", "videos", "images" }) {
			DBhelper.getInstance(context()).getSqlDB().delete(table, null, null);
		}
		DevicesManager.getInstance(context()).deleteAllDevices();
		Intents.isInitLib = false;
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPlaybackAndLocalPlayToolBars() throws Exception {
		Activity main = start();
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("playback");
		idle();
		assertEquals(14, tapEach(main, main.findViewById(R.id.playback_tool_bar)));

		tabs.setCurrentTabByTag("localplay");
		idle();
		AbsListView days = main.findViewById(R.id.picture_list_expandble);
		pick(days, 0);
		pick(days, 1);
		pick(main.findViewById(R.id.picture_gridview), 0);
		View stop = main.findViewById(R.id.localplay_stop_btn);
		assertEquals(8, tapEach(main, (View) stop.getParent()));
		tap(main, stop);
		assertEquals("localStop", ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1));
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void phoneRecordPlayToolBar() throws Exception {
		Activity main = start();
		main.findViewById(R.drawable.menu_record).performClick();
		idle();
		pick(main.findViewById(R.id.devicelistview), 0);
		Activity grid = next();
		pick(grid.findViewById(R.id.record_gridview), 0);
		Activity play = next();
		View bar = play.findViewById(R.id.videoplay_menu);
		// The bar's first page: play, stop, slow, fast, step and the arrow to the second page.
		assertEquals(6, tapEach(play, bar));
		tap(play, play.findViewById(R.id.playstop_btn));
		assertEquals("localStop", ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1));
		tap(play, play.findViewById(R.id.device_arrow_right_btn));
		// The pager scrolls as the screen draws its frames.
		Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			idle();
			play.getWindow().getDecorView().draw(frame);
		}
		// The second page: the arrow back, snapshot, sound and video scale.
		assertEquals(4, tapEach(play, bar));
	}

	/**
	 * Each icon button of a bar that the screen shows (on the bar's page in view) has a size and an
	 * icon with a size, and a finger on its centre reaches the handler the screen gave it; returns
	 * how many buttons.
	 */
	private static int tapEach(Activity a, View bar) {
		List<ButtonIcon> buttons = new ArrayList<ButtonIcon>();
		collect(bar, buttons);
		int width = a.getWindow().getDecorView().getWidth();
		int count = 0;
		for (ButtonIcon b : buttons) {
			int[] at = new int[2];
			((View) b.getParent()).getLocationInWindow(at);
			if (!b.isShown() || at[0] < 0 || at[0] >= width) {
				continue;
			}
			String name = a.getResources().getResourceEntryName(b.getId());
			assertTrue(name + " shows nothing", b.getWidth() > 0 && b.getHeight() > 0
					&& b.getIcon().getWidth() > 0 && b.getIcon().getHeight() > 0);
			View.OnClickListener handler = shadowOf(b).getOnClickListener();
			assertNotNull(name + " has no handler", handler);
			List<View> reached = new ArrayList<View>();
			b.setOnClickListener(reached::add);
			tap(a, b);
			b.setOnClickListener(handler);
			assertEquals(name, Collections.singletonList(b), reached);
			count++;
		}
		return count;
	}

	private static void collect(View v, List<ButtonIcon> all) {
		if (v instanceof ButtonIcon) {
			all.add((ButtonIcon) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), all);
			}
		}
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves "Office DVR" and a recording of its channel 2, then starts the app and waits for its login. */
	private static Activity start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtil.startInit(context());
		DBhelper.getInstance(context()).insertEyeHomeDevice(DEVICE, "127.0.0.1", 9000, "", "admin", "1234", 4, 0, "", 0);
		Activity main = Launcher.start("buttons", false);
		DevicesManager manager = DevicesManager.getInstance(context());
		long end = System.currentTimeMillis() + 15000;
		EyeHomeDevice dev;
		while (((dev = manager.getEyeHomeDeviceByDevName(DEVICE)) == null || !dev.isLogined()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		record(dev, 1);
		return main;
	}

	/** Records channel ch of live view for a second, as live view records (LiveActivity.changeRecordState). */
	private static void record(EyeHomeDevice dev, int ch) throws InterruptedException {
		SCDevice sc = SCDevice.getInstance();
		int dvrId = dev.getDvrId();
		sc.liveStart(dvrId, ch, 0, System.currentTimeMillis());
		String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(ch + 1));
		String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(ch + 1));
		SCDevice.snapshot(dvrId, ch, ApplicationAttr.getSnapshotImageDir() + imageName, 0);
		sc.liveStartRecord(dvrId, ch, ApplicationAttr.getRecordVideoDir() + videoName);
		DBhelper.getInstance(context()).saveRecord(DEVICE, ch, videoName, imageName, String.valueOf(Calendar.getInstance().getTimeInMillis()));
		Thread.sleep(1000);
		sc.liveStopRecord(dvrId, ch);
		sc.liveStop(dvrId, ch);
	}

	/** A finger put down and lifted at a view's centre, through the window's decor view. */
	private static void tap(Activity a, View v) {
		assertNotNull(v);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View decor = a.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Picks the n-th enabled row or cell of a list or grid, as its item click does. */
	private static void pick(AbsListView list, int n) {
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getPositionForView(list.getChildAt(i));
			if (list.getAdapter().isEnabled(position) && n-- == 0) {
				list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + n);
	}

	private static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return Launcher.open(intent);
	}

	/** Lets the main looper run, frames included. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
