/*
 * Exercises the per-device push switch on the phone. openPushSettings saves and logs in devices
 * with push off, then opens the push settings screen. Tapping a switch starts
 * PushRegisterIntentService with an enable or disable action. Each test runs that service, then
 * checks what reached the push server object, the saved push flag and the switch. commands() turns
 * the server's recorded requests into "cmd uid" strings, so whole request sequences can be
 * compared. A fresh server is started before every test and stopped after it, and the first stub
 * device's pushType is reset after each test.
 */
package com.client.rxcamview.alarms;

import static com.client.rxcamview.alarms.AlarmSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.AlarmManagerActivity;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.PushServerStandIn;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.client.rxcamview.stubs.StubDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push on and off per device on the phone: a device's switch in the push settings (alarms
 * menu, then its settings button), through PushRegisterIntentService to the push server stand-in.
 * Devices are saved with push off.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePushSettingsTest {
	/**
	 * Created per test, unlike the alarm tests' shared server, so requests() starts empty in each
	 * test.
	 */
	private PushServerStandIn server;

	@Before
	public void setUp() throws Exception {
		fresh();
		server = new PushServerStandIn().start(0);
	}

	@After
	public void tearDown() {
		server.stop();
		// One test sets the first stub device to push type 1, and resetting it here keeps later
		// tests on type 0.
		StubDevices.all().get(0).pushType = 0;
	}

	/** From the start to the push settings, with the named devices saved (push off) and logged in. */
	private AlarmManagerActivity openPushSettings(String... names) throws Exception {
		for (String name : names) {
			// Each device is saved with an empty push id and push off, so any push id the server
			// later receives comes from the device after login.
			save(name, 9000, "1234", "", false);
		}
		Activity main = Launcher.start("phone", false);
		runServices();
		login(names);
		main.findViewById(R.drawable.config_menu_alarm).performClick();
		idle();
		// next_img opens the settings as a separate activity; that activity is taken from the
		// started-activity queue and launched by Launcher.open.
		main.findViewById(R.id.next_img).performClick();
		AlarmManagerActivity settings = Launcher.open(shadowOf(app()).getNextStartedActivity());
		idle();
		return settings;
	}

	private List<String> commands() {
		List<String> commands = new ArrayList<String>();
		for (Map<String, String> request : server.requests()) {
			// A request without a uid gives the bare command. For example, {cmd=reg_client} gives
			// "reg_client", while {cmd=reg_mapping, uid=RSV000000001} gives "reg_mapping
			// RSV000000001".
			commands.add(request.get("cmd") + (request.containsKey("uid") ? " " + request.get("uid") : ""));
		}
		return commands;
	}

	@Test
	public void pushIsTurnedOnAndOffAtThePushServer() throws Exception {
		AlarmManagerActivity settings = openPushSettings("Office");
		switchOf(settings, "Office").performClick();
		runServiceFor("com.raysharp.intent.action.ENABLE_DEVICE_PUSH");
		await(() -> savedPush("Office"));
		// Turning push on sends exactly two requests: the client registration first, then the
		// mapping for the device's push id.
		assertEquals("[reg_client, reg_mapping RSV000000001]", commands().toString());
		assertTrue(server.mappedUids().contains(OFFICE_PUSH_ID));
		assertTrue(switchOf(settings, "Office").isChecked());

		switchOf(settings, "Office").performClick();
		runServiceFor("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
		await(() -> !savedPush("Office"));
		// Index 2 is the first request after the two that were sent when push was turned on.
		assertEquals("unreg_mapping RSV000000001", commands().get(2));
		assertTrue(server.mappedUids().isEmpty());
	}

	@Test
	public void pushIsTurnedOffForADeviceThatIsOffline() throws Exception {
		// Port 9009 and the lack of a login leave this device offline while its saved push flag is
		// on, so its switch starts checked.
		save("Gone", 9009, "1234", OFFICE_PUSH_ID, true);
		Activity main = Launcher.start("phone", false);
		runServices();
		main.findViewById(R.drawable.config_menu_alarm).performClick();
		idle();
		main.findViewById(R.id.next_img).performClick();
		AlarmManagerActivity settings = Launcher.open(shadowOf(app()).getNextStartedActivity());
		idle();
		assertTrue(switchOf(settings, "Gone").isChecked());
		switchOf(settings, "Gone").performClick();
		runServiceFor("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
		// Turning push off still reaches the server for a device that never logged in.
		await(() -> commands().contains("unreg_mapping RSV000000001"));
	}

	@Test
	public void aBaiduDeviceTurnsPushOnWithTheBoundChannelIdGetsItsAlarmAndTurnsPushOff() throws Exception {
		StubDevices.all().get(0).pushType = 1; // the Office DVR reports Baidu push
		// The push type is set before this call because the device logs in inside it.
		AlarmManagerActivity settings = openPushSettings("Office");
		int dvrId = DevicesManager.getInstance(app()).getEyeHomeDeviceByDevName("Office").getDvrId();
		switchOf(settings, "Office").performClick();
		runServiceFor("com.raysharp.intent.action.ENABLE_DEVICE_PUSH");
		await(() -> savedPush("Office"));
		// For push type 1, the switch sends setPushParameter to the device with 1 and the bound
		// channel id; turning push off sends the same command with 0.
		assertTrue(ShadowMobileAPI.commands.contains("setPushParameter " + dvrId + " 1 " + PushRegisterIntentService.baiduToken));

		baidu(OFFICE_MAC, "4", 5, "2026-12-01 08:10:00");
		assertEquals("Office-Video loss alarm-2026-12-01 08:10:00", PNotificationService.mAlarmInfoList.get(0).getAlarmTypeMsg());

		switchOf(settings, "Office").performClick();
		runServiceFor("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
		await(() -> !savedPush("Office"));
		assertTrue(ShadowMobileAPI.commands.contains("setPushParameter " + dvrId + " 0 " + PushRegisterIntentService.baiduToken));
	}

	@Test
	public void aRefusedRegistrationIsShownAndLeavesPushOff() throws Exception {
		// Only reg_client is refused, and this is set before the switch is tapped, so the very
		// first registration request fails.
		server.refuse("reg_client");
		AlarmManagerActivity settings = openPushSettings("Office");
		switchOf(settings, "Office").performClick();
		runServiceFor("com.raysharp.intent.action.ENABLE_DEVICE_PUSH");
		await(() -> "TUTK push registration failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// No mapping request follows the refused registration, and both the saved flag and the
		// switch stay off.
		assertEquals("[reg_client]", commands().toString());
		assertFalse(savedPush("Office"));
		assertFalse(switchOf(settings, "Office").isChecked());
	}

	@Test
	public void theSwitchOfARowShownAfterScrollingTurnsPushOnForItsOwnDevice() throws Exception {
		String[] names = new String[10];
		for (int i = 0; i < names.length; i++) {
			names[i] = "Cam " + i;
		}
		AlarmManagerActivity settings = openPushSettings(names);
		ListView list = (ListView) settings.findViewById(R.id.alarmlistview);
		// Ten rows do not fit on screen at once, so the last row is not visible before scrolling.
		assertTrue(list.getLastVisiblePosition() < 9);
		// Scrolls by half the list height at a time, at most five times, and stops as soon as the
		// tenth row is visible; the bound keeps the loop finite if scrolling stops moving.
		for (int i = 0; i < 5 && list.getLastVisiblePosition() < 9; i++) {
			list.scrollListBy(list.getHeight() / 2);
			idle();
		}
		assertEquals(9, list.getLastVisiblePosition());
		switchOf(settings, "Cam 9").performClick();
		// peekNextStartedService reads the started intent without running the service. Only the
		// intent built by the recycled row's switch is checked: its action and the name of the
		// device in that row.
		Intent enable = shadowOf(app()).peekNextStartedService();
		assertEquals("com.raysharp.intent.action.ENABLE_DEVICE_PUSH", enable.getAction());
		assertEquals("Cam 9", enable.getStringExtra("devicename"));
	}
}
