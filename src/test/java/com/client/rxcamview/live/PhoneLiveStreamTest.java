/*
 * Checks on the phone that each stream button restarts window 0, which plays channel 3, with a new
 * liveStart whose last field names the stream: 0 for clear, 1 for balance and 2 for fluent.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.client.rxcamview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the phone: the stream bar restarts the selected window on the main, sub or mobile stream. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveStreamTest {

	@Test
	public void streamBarSwitchesTheSelectedWindowsStream() throws Exception {
		Activity main = startWith("Yard NVR", 9001, "", 8);
		pickChannel(main, 0, 3);
		await(() -> sent("liveStart").contains("liveStart 1 3 2"));

		click(main, R.id.live_quality_btn);
		click(main, R.id.live_clear_button);
		await(() -> sent("liveStart").contains("liveStart 1 3 0"));
		click(main, R.id.live_balance_button);
		await(() -> sent("liveStart").contains("liveStart 1 3 1"));
		click(main, R.id.live_fluent_button);
		// The fluent start repeats the first one, "liveStart 1 3 2", so it is checked by count
		// instead: four starts, the first plus one per button.
		await(() -> sent("liveStart").size() == 4);
		assertTrue(sent("liveStart").get(3).equals("liveStart 1 3 2"));
		assertTrue(playing(1).equals(channels(3)));
	}
}
