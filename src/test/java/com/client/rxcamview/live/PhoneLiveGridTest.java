/*
 * Checks the phone live grid with a four-channel device. All four channels keep playing through
 * the 16, 9, 8 and 6 window layouts, and the single layout plays one channel per page and follows
 * a swipe. A four-window page zooms on double tap and drops a window dragged to the delete bar,
 * and the playing set survives leaving and coming back to the live section.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.MultiViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the phone: the picked channels play in the grid, in every layout and page, and come back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveGridTest {

	@Test
	public void pickedChannelsPlayInLayoutsAndPagesAndComeBack() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		pickAllChannels(main);
		await(() -> playing(1).equals(channels(0, 1, 2, 3)));
		int[] modes = { R.id.live_mode16_button, R.id.live_mode9_button, R.id.live_mode8_button,
				R.id.live_mode6_button };
		// Labels pair with modes by index, so the 16-window layout must read 1/5 and the 6-window
		// layout 1/12.
		String[] pages = { "1/5", "1/8", "1/9", "1/12" };
		for (int i = 0; i < modes.length; i++) {
			mode(main, modes[i]);
			assertEquals(pages[i], ((TextView) main.findViewById(R.id.live_page_textview)).getText().toString());
			await(() -> playing(1).equals(channels(0, 1, 2, 3)));
		}

		mode(main, R.id.live_mode1_button);
		assertEquals("1/72", ((TextView) main.findViewById(R.id.live_page_textview)).getText().toString());
		await(() -> playing(1).equals(channels(0)));
		// A swipe in the one-window layout moves from channel 0 to channel 1 and the label from
		// 1/72 to 2/72.
		swipe(main);
		await(() -> playing(1).equals(channels(1)));
		assertEquals("2/72", ((TextView) main.findViewById(R.id.live_page_textview)).getText().toString());

		mode(main, R.id.live_mode4_button);
		await(() -> playing(1).size() == 4);
		MultiViewLayout page = page(main);
		doubleTap(main, page, 0);
		assertTrue(page.isScaledToFull());
		doubleTap(main, page, 0);
		// Window 0 is double-tapped a second time before it is dragged to the delete bar, and the
		// drag takes the playing count from 4 to 3.
		dragToDeleteBar(main, page, 0);
		await(() -> playing(1).size() == 3);

		menu(main, R.drawable.menu_image);
		await(() -> playing(1).isEmpty());
		menu(main, R.drawable.menu_live);
		// Three, not four, play again: the channel dropped by the drag stays dropped across the
		// section switch.
		await(() -> playing(1).size() == 3);
	}
}
