/*
 * Checks on the phone that a window played over a relay shows a three-minute RELAY countdown,
 * closes its channel when the countdown runs out, and reopens it from the refresh button. Time is
 * moved forward on the main looper's clock instead of waited for in real time.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.VideoViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * On the phone: a window played over a P2P relay counts down three minutes, then closes and
 * shows its refresh button, which opens the channel again with a new countdown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveRelayTest {

	@Test
	public void relayCountdownClosesTheWindowAndRefreshOpensItAgain() throws Exception {
		Activity main = startWithId("Office DVR", "RSV000000001", 9000, "1234", 4);
		relay("Office DVR");
		pickChannel(main, 0, 2);
		await(() -> playing(1).equals(channels(2)));
		VideoViewer viewer = window(main, 0).getVideoViewer();
		// The pattern accepts " [RELAY 3:00]" or " [RELAY 3:01]", leaving one second of slack in
		// where the count stands when first read.
		await(() -> viewer.getmCountTimer().getText().toString().matches(" \\[RELAY 3:0[01]\\]"));
		assertEquals(main.getString(R.string.msg_relay), ShadowToast.getTextOfLatestToast());

		// After 179 of the 180 seconds, channel 2 still plays and the label reads 0:01 or 0:02.
		// Two more seconds, 181 in all, pass the end, so nothing plays and the refresh button
		// replaces the plus button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
		assertEquals(channels(2), playing(1));
		assertEquals(true, viewer.getmCountTimer().getText().toString().matches(" \\[RELAY 0:0[12]\\]"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(channels(), playing(1));
		assertEquals(View.VISIBLE, viewer.getmLiveRefreshBtn().getVisibility());
		assertEquals(View.GONE, viewer.getmLivePlusImageBtn().getVisibility());

		press(main, viewer.getmLiveRefreshBtn());
		await(() -> playing(1).equals(channels(2)));
		// Exactly two liveStart messages are expected: the first opening and the one from the
		// refresh.
		assertEquals(2, sent("liveStart").size());
		await(() -> viewer.getmCountTimer().getText().toString().matches(" \\[RELAY 3:0[01]\\]"));
	}
}
