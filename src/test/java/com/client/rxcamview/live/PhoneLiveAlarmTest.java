/*
 * Raises an alarm for a stored device while the phone shows the image section, and checks that
 * tapping the alarm's pop-up plays the alarm's channel live. The device is saved with serial
 * RSV000000001, and the alarm names that serial and channel 2.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.client.rxcamview.R;
import com.client.rxcamview.service.PNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On the phone: an alarm's pop-up, tapped, plays the alarm's channel in the live section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveAlarmTest {

	@Test
	public void tappedAlarmPlaysItsChannel() throws Exception {
		saveDevice("Office DVR", 9000, "1234", 4, "RSV000000001");
		Activity main = start("Office DVR");
		menu(main, R.drawable.menu_image);

		ServiceController<PNotificationService> service = alarm("RSV000000001", 2);
		settle(main);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// The pop-up is tapped first; only then is the service's result delivered and the main
		// looper settled, before channel 2 is awaited.
		deliver(service);
		settle(main);
		await(() -> playing(1).equals(channels(2)));
	}
}
