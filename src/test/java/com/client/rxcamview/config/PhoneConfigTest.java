/*
 * Runs the configuration page tests shared through ConfigPagesTest on the phone flow by handing
 * them a phone ConfigScreens, and adds one phone-only check of the sub-stream page. Its pages open
 * as started activities, one per menu row.
 */
package com.client.rxcamview.config;

import static com.client.rxcamview.config.ConfigScreens.DVR;
import static com.client.rxcamview.config.ConfigScreens.select;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.client.rxcamview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The configuration pages on the phone: MainActivity, ConfSelDeviceActivity, ConfigurationActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhoneConfigTest extends ConfigPagesTest {

	@Override
	protected ConfigScreens screens() {
		// With false, open goes through the phone menu handler and the device pick activity, and
		// page opens each row's started activity.
		return new ConfigScreens(false);
	}

	/** The sub-stream page shows each channel's own frame rate, whatever the last channel showed. */
	@Test
	public void subStreamFpsFollowsThePickedChannel() throws Exception {
		View page = screens().open(DVR).page(R.string.lable_sub_stream);
		// Channel position 3 gets frame rate position 2 and is saved before the channel changes,
		// so the values read later come from the page and not from an unsaved pick.
		select(page, R.id.substream_channel_spinner, 3);
		select(page, R.id.substream_fps_spinner, 2);
		save(page, R.id.substream_save_channels_info);
		select(page, R.id.substream_channel_spinner, 2);
		// Channel 2 must show its own rate, 5, not the one just saved for channel 3.
		assertEquals("5", shown(page, R.id.substream_fps_spinner));
		select(page, R.id.substream_fps_spinner, 3);
		// Going back to channel 3 after an unsaved pick on channel 2 must show 3 again, so the
		// rate is reloaded per channel.
		select(page, R.id.substream_channel_spinner, 3);
		assertEquals("3", shown(page, R.id.substream_fps_spinner));
	}
}
