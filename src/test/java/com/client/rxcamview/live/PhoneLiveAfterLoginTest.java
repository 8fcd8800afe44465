/*
 * Drives the phone build from launch through adding a device by hand, and checks that the live
 * section then plays all four of the device's channels. The main activity opens the devices
 * section, and the header's next button raises a pop-up whose first item leads to
 * DeviceAddActivity. There the form is filled and saved, and control goes back to main, whose main
 * fragment must end on the live header.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.DeviceAddActivity;
import com.client.rxcamview.start.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** On the phone: a device added in the devices section plays in the live section once it logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveAfterLoginTest {

	@Test
	public void addedDevicePlaysAllItsChannelsOnceLoggedIn() throws Exception {
		// External storage is marked mounted before the launcher runs, so start-up finds it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = Launcher.start("phone", false);
		menu(main, R.drawable.config_menu_device);
		head(main.findViewById(R.id.main_fragment)).mNextBtn.performClick();
		ListView modes = (ListView) popup().findViewById(R.id.menu_list);
		// Item 0 of the pop-up's list leads to the add screen; main is hidden before next() hands
		// back that DeviceAddActivity.
		modes.performItemClick(null, 0, 0);
		hide(main);
		DeviceAddActivity add = next();
		((Spinner) add.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		// Idling the add activity's looper lets the choice of login mode 1 reach the form before
		// the fields are typed in.
		shadowOf(add.getMainLooper()).idle();
		((EditText) add.findViewById(R.id.dev_name_text)).setText("Office DVR");
		((EditText) add.findViewById(R.id.dev_ip_text)).setText("127.0.0.1");
		((EditText) add.findViewById(R.id.dev_port_text)).setText("9000");
		((EditText) add.findViewById(R.id.dev_username_text)).setText("admin");
		((EditText) add.findViewById(R.id.dev_passwd_text)).setText("1234");
		head(add.getWindow().getDecorView()).mNextTextBtn.performClick();
		// Main is shown again only once the save has left the add activity finishing.
		await(add::isFinishing);
		show(main, null);

		await(() -> playing(1).equals(channels(0, 1, 2, 3)));
		assertEquals(R.id.live_head, head(main.findViewById(R.id.main_fragment)).getId());
	}
}
