/*
 * Checks on the tablet that a four-channel device dragged onto the grid keeps playing through
 * every window layout and page. It also covers the full-screen toolbar, the stop-all and stop-one
 * buttons, and a visit to the playback tab and back.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.client.rxcamview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the tablet: a device dragged onto the grid plays in every layout and page, and comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveGridTest {

	@Test
	public void draggedDevicePlaysInLayoutsAndPagesAndComesBack() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		drag(main, 0, 20, 20);
		await(() -> playing(1).equals(channels(0, 1, 2, 3)));

		choose(main, R.id.live_page_mode_btn, R.id.live_mode1_button);
		await(() -> playing(1).equals(channels(0)));
		// With one window per page, page 1 of 4 plays channel 0; after the next-page button the
		// label reads 2/4 and channels 0 and 1 are expected.
		assertEquals("1/4", page(main));
		click(main, R.id.live_next_page_btn);
		await(() -> playing(1).equals(channels(0, 1)));
		assertEquals("2/4", page(main));
		int[] modes = { R.id.live_mode6_button, R.id.live_mode8_button, R.id.live_mode9_button,
				R.id.live_mode16_button, R.id.live_mode36_button };
		for (int mode : modes) {
			choose(main, R.id.live_page_mode_btn, mode);
			await(() -> playing(1).equals(channels(0, 1, 2, 3)));
			// Each of these layouts, 6 windows or more, fits all four channels on a single page,
			// so the label reads 1/1.
			assertEquals("1/1", page(main));
		}

		click(main, R.id.in_fullplay_screen_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.full_screen_live_tool_bar).getVisibility());
		click(main, R.id.out_fullplay_screen_btn);
		assertEquals(View.GONE, main.findViewById(R.id.full_screen_live_tool_bar).getVisibility());

		// The stop-all button toggles: the first press stops all four channels and the second
		// plays them again.
		click(main, R.id.live_stop_all_btn);
		await(() -> playing(1).isEmpty());
		click(main, R.id.live_stop_all_btn);
		await(() -> playing(1).size() == 4);
		tap(main, 2);
		click(main, R.id.live_stop_one_btn);
		// Window 2 was selected, so stop-one leaves channels 0, 1 and 3, and that same set must
		// return after the playback tab.
		await(() -> playing(1).equals(channels(0, 1, 3)));

		tab(main, "playback");
		await(() -> playing(1).isEmpty());
		tab(main, "live");
		await(() -> playing(1).equals(channels(0, 1, 3)));
	}

	/**
	 * Reads the page label as text, such as "2/4".
	 */
	private static String page(Activity main) {
		return ((TextView) main.findViewById(R.id.live_page_textview)).getText().toString();
	}
}
