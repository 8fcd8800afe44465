/*
 * Plays all eight channels of a device with an empty password, selects window 5 and picks each
 * quality button in turn, expecting each pick to restart that window with a liveStart naming the
 * new stream while the other windows keep playing.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.client.rxcamview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the tablet: the stream pop-up restarts the selected window on the main, sub or mobile stream. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveStreamTest {

	@Test
	public void streamPopupSwitchesTheSelectedWindowsStream() throws Exception {
		Activity main = startWith("Yard NVR", 9001, "", 8);
		drag(main, 0, 20, 20);
		await(() -> playing(1).size() == 8);
		assertEquals(8, sent("liveStart").size());
		tap(main, 5);

		choose(main, R.id.live_quality_btn, R.id.live_clear_button);
		await(() -> sent("liveStart").contains("liveStart 1 5 0"));
		choose(main, R.id.live_quality_btn, R.id.live_balance_button);
		await(() -> sent("liveStart").contains("liveStart 1 5 1"));
		choose(main, R.id.live_quality_btn, R.id.live_fluent_button);
		// Eight first starts plus three restarts make eleven, so the last, fluent, sits at index
		// 10 with stream 2.
		await(() -> sent("liveStart").size() == 11);
		assertEquals("liveStart 1 5 2", sent("liveStart").get(10));
		assertEquals(channels(0, 1, 2, 3, 4, 5, 6, 7), playing(1));
	}
}
