package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;

import android.app.Activity;
import android.view.View;

import com.client.rxcamview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the tablet: the live windows played when live was left play again when it comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveRestoreTest {

	/**
	 * A channel dropped on the last of four windows plays there again when live is left and taken
	 * up, on a device whose name holds a ':'.
	 */
	@Test
	public void aChannelOnTheLastWindowPlaysAgainWhenLiveComesBack() throws Exception {
		Activity main = startWith("Office: DVR", 9000, "1234", 4);
		choose(main, R.id.live_page_mode_btn, R.id.live_mode4_button);
		tapRow(main, 0);
		View last = gridWindow(main, 3);
		drag(main, 2, last.getLeft() + last.getWidth() / 2, last.getTop() + last.getHeight() / 2);
		await(() -> playing(1).equals(channels(1)));
		tab(main, "playback");
		await(() -> playing(1).isEmpty());
		tab(main, "live");
		await(() -> playing(1).equals(channels(1)));
	}
}
