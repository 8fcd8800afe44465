/*
 * Starts the tablet main screen through Launcher with one device saved in the app's database, and
 * checks that the device's password reads back through DevicesManager. It then clicks each tab
 * indicator and checks the TabHost's current tag and that the fragment under that tag is the
 * expected section and visible.
 */
package com.client.rxcamview.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tablet start and its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MainFragmentActivityTest {

	@Test
	public void startOpensTabletMainWithSavedDevicesAndEachTabShowsItsSection() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppUtil.startInit(context);
		// By LiveSupport's argument order, this device has an empty P2P id, 4 channels and an
		// empty push id.
		DBhelper.getInstance(context).insertEyeHomeDevice("Office", "127.0.0.1", 9000, "", "admin", "1234", 4, 0, "", 0);

		MainFragmentActivity main = (MainFragmentActivity) Launcher.start("tablet", false);
		assertEquals("1234", DevicesManager.getInstance(context).getEyeHomeDeviceByDevName("Office").getUsrPassword());

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] tags = { "playback", "localplay", "picture", "setting", "help", "live" };
		Class<?>[] sections = { PlaybackFragment.class, LocalPlayFragment.class, PictureFragment.class, SettingFragment.class,
				HelpFragment.class, LiveFragment.class };
		for (int i = 0; i < tags.length; i++) {
			// Indicator 0 is the live tab, so the loop clicks 1 to 5 and then 0: i = 0 clicks
			// indicator 1 and expects "playback", and i = 5 clicks indicator 0 and expects "live".
			tabs.getTabWidget().getChildTabViewAt(i == 5 ? 0 : i + 1).performClick();
			// Runs what the click posted to the main looper, so the fragment switch is done before
			// the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], sections[i].isInstance(shown) && shown.isVisible());
		}
	}
}
