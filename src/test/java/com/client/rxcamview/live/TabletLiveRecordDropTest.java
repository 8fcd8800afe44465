package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.client.rxcamview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** On the tablet: a recording window that gets another channel closes its recording first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveRecordDropTest {

	/** Another channel dropped on a recording window while another window is selected: the recording is closed first. */
	@Test
	public void aRecordingWindowThatGetsAnotherChannelClosesItsRecording() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		choose(main, R.id.live_page_mode_btn, R.id.live_mode4_button);
		tapRow(main, 0);
		drag(main, 1, 20, 20); // channel 0 onto window 0
		await(() -> playing(1).equals(channels(0)));
		tap(main, 0);
		click(main, R.id.live_record_btn);
		await(() -> sent("liveStartRecord").size() == 1);
		View second = gridWindow(main, 1);
		drag(main, 2, second.getLeft() + second.getWidth() / 2, 20); // channel 1 onto window 1
		await(() -> playing(1).equals(channels(0, 1)));
		tap(main, 1);
		drag(main, 3, 20, 20); // channel 2 onto window 0
		await(() -> playing(1).equals(channels(1, 2)));
		assertEquals(List.of("liveStopRecord 1 0"), sent("liveStopRecord"));
	}
}
