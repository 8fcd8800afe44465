/*
 * Drives the tablet build from launch through adding a device in the settings tab, and checks that
 * the live tab then plays all four of the device's channels. The action button opens a pop-up
 * whose first item shows the add form in the same activity. The same action button then saves the
 * filled form, and the live tab must end up current.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.client.rxcamview.R;
import com.client.rxcamview.start.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;


/** On the tablet: a device added in the settings tab plays in the live tab once it logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveAfterLoginTest {

	@Test
	public void addedDevicePlaysAllItsChannelsOnceLoggedIn() throws Exception {
		// External storage is marked mounted before the launcher runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = Launcher.start("tablet", false);
		tab(main, "setting");
		click(main, R.id.action_btn);
		ListView modes = (ListView) popup().findViewById(R.id.menu_list);
		modes.performItemClick(null, 0, 0);
		// The main looper is settled after opening the form and again after choosing login mode 1,
		// so each change is in place before later steps find views.
		settle(main);
		((Spinner) main.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		settle(main);
		((EditText) main.findViewById(R.id.dev_name_text)).setText("Office DVR");
		((EditText) main.findViewById(R.id.dev_ip_text)).setText("127.0.0.1");
		((EditText) main.findViewById(R.id.dev_port_text)).setText("9000");
		((EditText) main.findViewById(R.id.dev_username_text)).setText("admin");
		((EditText) main.findViewById(R.id.dev_passwd_text)).setText("1234");
		// This second press of action_btn saves the form instead of opening the pop-up.
		click(main, R.id.action_btn);

		await(() -> playing(1).equals(channels(0, 1, 2, 3)));
		assertEquals("live", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
