/*
 * Checks on the tablet that, with window 1 selected and the one-window layout shown, the PTZ panel
 * opens. Each of its fourteen direction, zoom, focus and iris buttons must send its PTZController
 * command once on press and once on release. The set, call and delete preset buttons must each
 * send one command.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.client.rxcamview.R;
import com.client.rxcamview.network.PTZController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On the tablet: with one window shown, the PTZ panel's directions, zoom, focus and iris move the
 * camera while held, and its presets are set, called and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLivePtzTest {

	@Test
	public void ptzPanelSteersTheShownWindowsCamera() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		drag(main, 0, 20, 20);
		await(() -> playing(1).size() == 4);
		tap(main, 1);
		choose(main, R.id.live_page_mode_btn, R.id.live_mode1_button);
		click(main, R.id.live_show_ptz_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.live_ptz_layout).getVisibility());

		// Buttons and commands pair by index, so the fifth button, left-up, must send PTZ_LEFT_UP.
		int[] buttons = { R.id.ptz_tool_arrow_up, R.id.ptz_tool_arrow_down, R.id.ptz_tool_arrow_left,
				R.id.ptz_tool_arrow_right, R.id.ptz_tool_arrow_left_up, R.id.ptz_tool_arrow_left_down,
				R.id.ptz_tool_arrow_right_up, R.id.ptz_tool_arrow_right_down, R.id.ptz_tool_zoom_up,
				R.id.ptz_tool_zoom_down, R.id.ptz_tool_focus_up, R.id.ptz_tool_focus_down, R.id.ptz_tool_iris_up,
				R.id.ptz_tool_iris_down };
		int[] commands = { PTZController.PTZ_UP, PTZController.PTZ_DOWN, PTZController.PTZ_LEFT,
				PTZController.PTZ_RIGHT, PTZController.PTZ_LEFT_UP, PTZController.PTZ_LEFT_DOWN,
				PTZController.PTZ_RIGHT_UP, PTZController.PTZ_RIGHT_DOWN, PTZController.PTZ_ZOOM_IN,
				PTZController.PTZ_ZOOM_OUT, PTZController.PTZ_FOCUS_NEAR, PTZController.PTZ_FOCUS_FAR,
				PTZController.PTZ_IRIS_OPEN, PTZController.PTZ_IRIS_CLOSE };
		for (int i = 0; i < buttons.length; i++) {
			View button = main.findViewById(buttons[i]);
			long down = SystemClock.uptimeMillis();
			touch(button, MotionEvent.ACTION_DOWN, 1, 1, down);
			// Unlike the phone check, the looper is not settled between down and up; both touches
			// share one down time.
			touch(button, MotionEvent.ACTION_UP, 1, 1, down);
			int n = sent("ptzControl").size();
			// The press is the second-last message, with 1 after the command, and the release is
			// the last, with 0. The field before the command is 1 here because window 1 was
			// selected, against 0 on the phone.
			assertEquals("ptzControl 1 1 " + commands[i] + " 1 4 0", sent("ptzControl").get(n - 2));
			assertEquals("ptzControl 1 1 " + commands[i] + " 0 4 0", sent("ptzControl").get(n - 1));
		}

		int[] presets = { R.id.ptzset_set, R.id.ptzset_call, R.id.ptzset_del };
		for (int i = 0; i < presets.length; i++) {
			click(main, presets[i]);
			int n = sent("ptzControl").size();
			// Preset codes run on from PTZ_PRESET_SET in button order: set sends PTZ_PRESET_SET,
			// call PTZ_PRESET_SET + 1 and delete PTZ_PRESET_SET + 2.
			assertEquals("ptzControl 1 1 " + (PTZController.PTZ_PRESET_SET + i) + " 1 1 0", sent("ptzControl").get(n - 1));
		}
	}
}
