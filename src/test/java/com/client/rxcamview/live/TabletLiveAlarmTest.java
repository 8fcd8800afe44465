/*
 * Raises an alarm for channel 3 of a stored device while the tablet shows the picture tab. Tapping
 * the alarm's pop-up must then play that channel and bring the live tab to the front. The stored
 * device and the alarm share serial RSV000000001.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.client.rxcamview.service.PNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On the tablet: an alarm's pop-up, tapped, plays the alarm's channel in the live tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveAlarmTest {

	@Test
	public void tappedAlarmPlaysItsChannel() throws Exception {
		saveDevice("Office DVR", 9000, "1234", 4, "RSV000000001");
		Activity main = start("Office DVR");
		tab(main, "picture");

		ServiceController<PNotificationService> service = alarm("RSV000000001", 3);
		settle(main);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The pop-up is tapped first, then the service's result is delivered and the main looper
		// settled, before channel 3 is awaited.
		deliver(service);
		settle(main);
		await(() -> playing(1).equals(channels(3)));
		assertEquals("live", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
