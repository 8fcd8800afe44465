/*
 * Plays four channels, selects window 2 and toggles its sound, checking the liveMute commands and,
 * through a Robolectric audio listener, that audio bytes flow while unmuted and stop after muting.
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
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

/** On the tablet: the sound button lets the selected window be heard, and mutes it again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveSoundTest {

	@Test
	public void soundButtonPlaysTheSelectedWindowsAudio() throws Exception {
		AtomicInteger written = new AtomicInteger();
		// Counts the bytes written to any AudioTrack, so the test sees real audio output and not
		// only the command.
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> written.addAndGet(audio.length));
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		drag(main, 0, 20, 20);
		await(() -> playing(1).size() == 4);
		tap(main, 2);

		click(main, R.id.live_sound_btn);
		await(() -> sent("liveMute").contains("liveMute 1 2 0"));
		await(() -> written.get() > 0);

		click(main, R.id.live_sound_btn);
		assertEquals("liveMute 1 2 -1", sent("liveMute").get(sent("liveMute").size() - 1));
		// The first pause lets writes already in flight finish; no byte may be written in the 600
		// ms after.
		Thread.sleep(300);
		int heard = written.get();
		Thread.sleep(600);
		assertEquals(heard, written.get());
	}
}
