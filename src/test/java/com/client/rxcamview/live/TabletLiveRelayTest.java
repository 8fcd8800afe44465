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

import java.time.Duration;

/**
 * On the tablet: a window played over a P2P relay counts down three minutes, then closes and
 * shows its refresh button, which opens the channel again with a new countdown; stopping the
 * window by hand ends its countdown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveRelayTest {

	@Test
	public void relayCountdownClosesTheWindowAndRefreshOpensItAgain() throws Exception {
		Activity main = startWithId("Office DVR", "RSV000000001", 9000, "1234", 4);
		relay("Office DVR");
		tapRow(main, 0);
		drag(main, 2, 20, 20); // the device's second channel (1) onto window 0
		await(() -> playing(1).equals(channels(1)));
		VideoViewer viewer = gridWindow(main, 0).getVideoViewer();
		await(() -> viewer.getmCountTimer().getText().toString().matches(" \\[RELAY 3:0[01]\\]"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
		assertEquals(channels(1), playing(1));
		assertEquals(true, viewer.getmCountTimer().getText().toString().matches(" \\[RELAY 0:0[12]\\]"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(channels(), playing(1));
		assertEquals(View.VISIBLE, viewer.getmLiveRefreshBtn().getVisibility());

		press(main, viewer.getmLiveRefreshBtn());
		await(() -> playing(1).equals(channels(1)));
		assertEquals(2, sent("liveStart").size());
		await(() -> viewer.getmCountTimer().getText().toString().matches(" \\[RELAY 3:0[01]\\]"));

		// A window stopped by hand stops counting: no refresh button comes up on it later.
		tap(main, 0);
		click(main, R.id.live_stop_one_btn);
		await(() -> playing(1).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
		assertEquals(View.GONE, viewer.getmLiveRefreshBtn().getVisibility());
	}
}
