/*
 * Runs the ConfigPagesTest tests on the tablet flow, with the xlarge-land qualifiers choosing the
 * tablet layouts, and adds two tablet-only checks. In the first, the header's back button leaves a
 * copy sub page for the page that opened it. In the second, the administrator on the users page is
 * refreshed from the device and saved, and that user must stay active. Pages here replace the
 * child of setting_items_content instead of starting activities.
 */
package com.client.rxcamview.config;

import static com.client.rxcamview.config.ConfigScreens.NVR;
import static com.client.rxcamview.config.ConfigScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.hd.activity.ConfNVRLiveLayout;
import com.client.rxcamview.hd.activity.ConfNVRStreamLayout;
import com.client.rxcamview.network.SCDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The configuration pages on the tablet: the settings tab, ConfSelDeviceLayout, ConfigurationLayout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletConfigTest extends ConfigPagesTest {

	@Override
	protected ConfigScreens screens() {
		// With true, open goes through the settings tab fragment, and page, back and current use
		// the one main screen.
		return new ConfigScreens(true);
	}

	/** SettingFragment sends the copy page's back button to the page that opened the copy page. */
	@Test
	public void backFromTheCopyPageReturnsToItsPage() throws Exception {
		ConfigScreens ui = screens().open(NVR);
		// The copy button swaps the preview page for the copy page in the same content area. The
		// idle lets that swap run before the header title is read.
		ui.page(R.string.lable_preview_set).findViewById(R.id.live_copy_channels_info).performClick();
		idle();
		assertEquals(ConfigScreens.string(R.string.menu_copy_title), title(ui));
		ui.back();
		// Back must restore the page that opened the copy page, here the live preview layout, and
		// put back its title.
		assertTrue(ui.current() instanceof ConfNVRLiveLayout);
		assertEquals(ConfigScreens.string(R.string.lable_preview_set), title(ui));

		// This back leaves the preview page for the menu, so the sub-stream row can be opened from
		// it. The same copy-and-back round trip is then repeated there.
		ui.back();
		ui.page(R.string.lable_sub_stream).findViewById(R.id.mainstream_copy_channels_info).performClick();
		idle();
		ui.back();
		assertTrue(ui.current() instanceof ConfNVRStreamLayout);
	}

	/** The administrator, read again from the device and saved, stays active on it. */
	@Test
	public void administratorRefreshedAndSavedStaysActive() throws Exception {
		ConfigScreens ui = screens().open(NVR);
		// Clicking the admin row opens the user edit sub page, which current() then returns.
		ConfigScreens.clickRowWithText(ui.page(R.string.lable_users).findViewById(R.id.conf_user_list), "admin");
		View edit = ui.current();
		edit.findViewById(R.id.user_edit_ref_user_info).performClick();
		// The refresh asks the device again, and settle waits until its progress dialog closes
		// before the save.
		ConfigScreens.settle();
		assertEquals(ConfigScreens.string(R.string.msg_save_success), ConfigPagesTest.save(edit, R.id.user_edit_save_user_info));
		// The device manager gives the dvr id under which SCDevice keeps the user list read back
		// from the device.
		int dvrId = DevicesManager.getInstance(RuntimeEnvironment.getApplication()).getEyeHomeDeviceByDevName(NVR).getDvrId();
		assertEquals(1, SCDevice.getInstance().getUserParameter(dvrId).get(0).getHaveUser());
	}

	/**
	 * On the tablet the page title lives in the main screen's setting header.
	 */
	private static String title(ConfigScreens ui) {
		return ((TextView) ui.screen.findViewById(R.id.setting_head_title)).getText().toString();
	}
}
