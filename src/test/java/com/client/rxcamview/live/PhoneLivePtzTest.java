/*
 * Checks that on the phone the PTZ button fills the page with window 0, and that each of that
 * window's four arrows, pressed and released, sends the matching PTZController command. Each press
 * is a down touch and an up touch sharing one down time, with the main looper settled after each
 * touch.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.network.PTZController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the phone: the PTZ button shows the selected window full screen with arrows that steer it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLivePtzTest {

	@Test
	public void arrowsOfTheFullScreenWindowSteerItsCamera() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		pickAllChannels(main);
		await(() -> playing(1).size() == 4);

		click(main, R.id.live_show_ptz_btn);
		assertTrue(page(main).isScaledToFull());
		VideoViewerLayout window = window(main, 0);
		int[] arrows = { R.id.ptzarrowup_btn, R.id.ptzarrowdown_btn, R.id.ptzarrowleft_btn, R.id.ptzarrowright_btn };
		int[] commands = { PTZController.PTZ_UP, PTZController.PTZ_DOWN, PTZController.PTZ_LEFT, PTZController.PTZ_RIGHT };
		for (int i = 0; i < arrows.length; i++) {
			View arrow = window.findViewById(arrows[i]);
			assertTrue(arrow.isShown());
			long down = SystemClock.uptimeMillis();
			touch(arrow, MotionEvent.ACTION_DOWN, 1, 1, down);
			settle(main);
			touch(arrow, MotionEvent.ACTION_UP, 1, 1, down);
			settle(main);
			// The release must be the last ptzControl message, with 0 in the field after the
			// command, and the press an earlier one with 1. For the up arrow that is "ptzControl 1
			// 0 PTZ_UP 1 5 0" and then "ptzControl 1 0 PTZ_UP 0 5 0", where the 0 before the
			// command matches window 0's channel 0.
			assertEquals("ptzControl 1 0 " + commands[i] + " 0 5 0", sent("ptzControl").get(sent("ptzControl").size() - 1));
			assertTrue(sent("ptzControl").contains("ptzControl 1 0 " + commands[i] + " 1 5 0"));
		}
	}
}
