package com.client.rxcamview.local;

import static com.client.rxcamview.local.LocalMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;

import com.client.rxcamview.R;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.gc.materialdesign.views.ButtonIcon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tool bars of the tablet playback and local play screens and the phone record play screen:
 * from the start, each icon button that its screen shows has a size, and a finger on its
 * centre reaches the handler the screen gave it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolBarButtonsTest {
	@After
	public void tearDown() {
		end();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPlaybackAndLocalPlayToolBars() throws Exception {
		Activity main = start();
		record(loggedIn(), 1, 1000);
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("playback");
		frames();
		assertEquals(14, tapEach(main, main.findViewById(R.id.playback_tool_bar)));

		tabs.setCurrentTabByTag("localplay");
		frames();
		AbsListView days = main.findViewById(R.id.picture_list_expandble);
		tap(days, 0);
		tap(days, 1);
		tap(main.findViewById(R.id.picture_gridview), 0);
		View stop = main.findViewById(R.id.localplay_stop_btn);
		assertEquals(8, tapEach(main, (View) stop.getParent()));
		touch(main, stop);
		assertEquals("localStop", ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1));
	}

	@Test
	@Config(qualifiers = "normal-port")
	public void phoneRecordPlayToolBar() throws Exception {
		Activity main = start();
		record(loggedIn(), 1, 1000);
		menu(main, R.drawable.menu_record);
		tap(main.findViewById(R.id.devicelistview), 0);
		Activity grid = next();
		tap(grid.findViewById(R.id.record_gridview), 0);
		Activity play = next();
		View bar = play.findViewById(R.id.videoplay_menu);
		// The bar's first page: play, stop, slow, fast, step and the arrow to the second page.
		assertEquals(6, tapEach(play, bar));
		touch(play, play.findViewById(R.id.playstop_btn));
		assertEquals("localStop", ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1));
		touch(play, play.findViewById(R.id.device_arrow_right_btn));
		// The pager scrolls as the screen draws its frames.
		Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			frames();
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
			touch(a, b);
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

	/** A finger put down and lifted at a view's centre, through the window's decor view. */
	private static void touch(Activity a, View v) {
		assertNotNull(v);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View decor = a.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames();
	}

	/** Lets the main looper run, frames included. */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
