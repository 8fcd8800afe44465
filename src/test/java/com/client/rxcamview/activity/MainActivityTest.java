/*
 * Saves one device, starts the phone app and checks that it loads the device and opens on
 * LiveActivity. It then taps each side-menu row by its drawable id and checks that the fragment in
 * main_fragment is that row's section and has a view.
 */
package com.client.rxcamview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone start and its side menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOpensMainWithSavedDevicesAndEachMenuRowShowsItsSection() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppUtil.startInit(context);
		DBhelper.getInstance(context).insertEyeHomeDevice("Office", "127.0.0.1", 9000, "", "admin", "1234", 4, 0, "", 0);

		MainActivity main = (MainActivity) Launcher.start("phone", false);
		assertEquals("1234", DevicesManager.getInstance(context).getEyeHomeDeviceByDevName("Office").getUsrPassword());
		assertTrue(section(main) instanceof LiveActivity);

		// rows and sections are parallel arrays, so entry i of one pairs with entry i of the other
		// and reordering one alone breaks the test; the loop ends on menu_live, back at the start
		// section.
		int[] rows = { R.drawable.menu_playback, R.drawable.menu_record, R.drawable.menu_image,
				R.drawable.config_menu_alarm, R.drawable.config_menu_device, R.drawable.menu_about, R.drawable.menu_live };
		Class<?>[] sections = { RemoteVideoPlayActivity.class, RecordManagerActivity.class, SnapShotManagerActivity.class,
				AlarmMsgManagerActivity.class, DeviceManagerActivity.class, HelpMenuFragment.class, LiveActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// Idling runs the fragment transaction the click committed; without it
			// findFragmentById would still return the previous section.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(sections[i].getSimpleName(), sections[i].isInstance(section(main)));
			assertNotNull(section(main).getView());
		}
	}

	private static Fragment section(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}
}
