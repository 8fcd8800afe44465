/*
 * Checks on the phone that the talk button, with record-audio permission granted, sends
 * "startDualTalk 1", then a stream of sendRecordData messages, and shows window 0's dual-talk
 * button. A second press must send "stopDualTalk 1", stop the data and hide that button.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.client.rxcamview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On the phone: the talk button sends the microphone to the selected window's device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveTalkTest {

	@Test
	public void talkButtonSendsTheMicrophoneUntilPressedAgain() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		pickAllChannels(main);
		await(() -> playing(1).size() == 4);

		click(main, R.id.live_talk_btn);
		// More than two data messages are awaited, so the microphone must keep sending rather than
		// send once.
		await(() -> sent("sendRecordData").size() > 2);
		assertEquals("startDualTalk 1", sent("startDualTalk").get(0));
		assertEquals(View.VISIBLE, window(main, 0).getmDualTalkBtn().getVisibility());

		click(main, R.id.live_talk_btn);
		assertEquals("stopDualTalk 1", sent("stopDualTalk").get(0));
		int sentData = sent("sendRecordData").size();
		// The data count must stay the same across a 300 ms pause after the stop.
		Thread.sleep(300);
		assertEquals(sentData, sent("sendRecordData").size());
		assertTrue(window(main, 0).getmDualTalkBtn().getVisibility() != View.VISIBLE);
	}
}
