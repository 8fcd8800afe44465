/*
 * Drives the phone UI from launch through alarm pushes sent by the gcm, baidu and xg steps. It
 * checks the alarm bar while the app is in front, system notifications while it is in the
 * background, and the alarm list reached from the alarm menu. Each test calls start() first, which
 * saves and logs in the device and sets main; openAlarmList depends on that.
 * PNotificationService.mAlarmInfoList is the shared store the tests read: alarms received in front
 * land in it, while background alarms reach it only when their notification is opened.
 */
package com.client.rxcamview.alarms;

import static com.client.rxcamview.alarms.AlarmSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.widget.ListView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.AlarmMsgManagerActivity;
import com.client.rxcamview.activity.LiveActivity;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.customwidget.SnackBar;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.PushServerStandIn;
import com.client.rxcamview.stubs.ShadowMobileAPI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Alarm pushes on the phone, from the start, with "Office" (the stand-in's Office DVR,
 * push id RSV000000001, MAC 00:1A:2B:3C:4D:01) saved with push on and logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlarmsTest {
	/** One for the class: a device saved with push on registers again after its login (5 s later). */
	private static PushServerStandIn server;
	/**
	 * Set only by start(); openAlarmList dereferences it, so start() must run first.
	 */
	private MainActivity main;

	private void start() throws Exception {
		// The device is stored with push already on before the launch, so it is saved by the time
		// the app starts.
		save("Office", 9000, "1234", OFFICE_PUSH_ID, true);
		main = (MainActivity) Launcher.start("phone", false);
		runServices();
		login("Office");
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test, ahead of the one-time server start below.
		fresh();
		// Only the first test starts the server; later tests reuse it, and stopServer closes it
		// once after the last test.
		if (server == null) {
			server = new PushServerStandIn().start(0);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private ListView openAlarmList() {
		// idle() runs the UI work the click queued, so the alarm section is in main_fragment when
		// it is looked up.
		main.findViewById(R.drawable.config_menu_alarm).performClick();
		idle();
		AlarmMsgManagerActivity section = (AlarmMsgManagerActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		return (ListView) section.getView().findViewById(R.id.devicelistview);
	}

	private static String shownAlarm() {
		// The latest dialog must be the alarm bar, because any other dialog type fails the cast.
		SnackBar bar = (SnackBar) ShadowDialog.getLatestDialog();
		assertTrue(bar.isShowing());
		// Joins the bar's texts with "|", so a title and its detail line come back as
		// "title|detail", the form the assertions match.
		return String.join("|", texts(bar.getWindow().getDecorView()));
	}

	@Test
	public void alarmOfEachPushKindInFrontIsListedAndShownInTheAlarmBar() throws Exception {
		start();
		// As the expectations show, channel argument 2 is displayed as Channel:3, and kind 1 gives
		// the motion detection title.
		gcm(OFFICE_PUSH_ID, 2, 1, 1796112000L);
		// Only the shape of the time and date is checked for this alarm, whereas the xg alarm's
		// text is compared with the time it was given.
		assertTrue(shownAlarm(), shownAlarm().matches("Motion detection alarm\\|Device:Office Channel:3 \\d\\d:\\d\\d \\d\\d/\\d\\d"));
		baidu(OFFICE_MAC, "4", 5, "2026-12-01 08:10:00");
		assertEquals("Office-Video loss alarm-2026-12-01 08:10:00|CH:3", shownAlarm());
		xg(OFFICE_MAC, 1, 0, "2026-12-01 08:20:00");
		assertTrue(shownAlarm(), shownAlarm().startsWith("I/O alarm|Device:Office Channel:2 08:20 01/12"));
		// Alarms received in front show only in the bar, so none becomes a notification.
		assertTrue(notifications().isEmpty());

		ListView list = openAlarmList();
		// The list keeps arrival order, so the third push, the xg I/O alarm, is the row at index
		// 2.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("I/O alarm", texts(list.getChildAt(2)).get(0));
	}

	@Test
	public void alarmOfEachPushKindInTheBackgroundBecomesANotificationThatOpensIt() throws Exception {
		start();
		background(true);
		gcm(OFFICE_PUSH_ID, 2, 1, 1796112000L);
		baidu(OFFICE_MAC, "4", 5, "2026-12-01 08:10:00");
		xg(OFFICE_MAC, 1, 0, "2026-12-01 08:20:00");
		List<Notification> shown = notifications();
		assertEquals(3, shown.size());
		assertEquals("Motion detection alarm", title(shown.get(0)));
		assertTrue(text(shown.get(0)), text(shown.get(0)).startsWith("Device:Office Channel:3 "));
		assertEquals("RXCamView", title(shown.get(1)));
		assertEquals("2026-12-01 08:10:00", text(shown.get(1)));
		assertEquals("I/O alarm", title(shown.get(2)));
		assertEquals("Device:Office Channel:2 08:20 01/12", text(shown.get(2)));
		// Background alarms are not added to the shared list while they exist only as
		// notifications.
		assertTrue(PNotificationService.mAlarmInfoList.isEmpty());

		background(false);
		// Opening the first notification after returning to front adds only that alarm, so the
		// list then holds one motion alarm.
		shown.get(0).contentIntent.send();
		runServiceFor("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
		assertEquals(1, openAlarmList().getAdapter().getCount());
		assertEquals("Motion detection alarm", PNotificationService.mAlarmInfoList.get(0).getAlarmTypeMsg());
	}

	@Test
	public void oneAlarmIsDeletedAndThenAllAreCleared() throws Exception {
		start();
		gcm(OFFICE_PUSH_ID, 0, 1, 1796112000L);
		gcm(OFFICE_PUSH_ID, 1, 5, 1796112060L);
		gcm(OFFICE_PUSH_ID, 2, 0, 1796112120L);
		ListView list = openAlarmList();
		// Kinds 1, 5 and 0 arrive in that order; the middle one is removed, which leaves the kind
		// 0 I/O alarm at index 1.
		assertEquals(3, list.getChildCount());

		// Calls the long-click listener directly with position 1 and id 1 instead of using a touch
		// gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		tapOnDialog("OK");
		assertEquals(2, list.getChildCount());
		assertEquals("I/O alarm", texts(list.getChildAt(1)).get(0));

		main.findViewById(R.id.device_clear_btn).performClick();
		tapOnDialog("OK");
		assertEquals(0, list.getChildCount());
		// Clearing empties both the shown rows and the shared alarm list.
		assertTrue(PNotificationService.mAlarmInfoList.isEmpty());
	}

	@Test
	public void tappingAnAlarmPlaysItsChannelLive() throws Exception {
		start();
		gcm(OFFICE_PUSH_ID, 2, 1, 1796112000L);
		ListView list = openAlarmList();
		list.performItemClick(list.getChildAt(0), 0, 0);
		runServiceFor("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
		int dvrId = DevicesManager.getInstance(app()).getEyeHomeDeviceByDevName("Office").getDvrId();
		// The alarm used channel argument 2, and liveStart receives that same 2, not the displayed
		// Channel:3.
		await(() -> ShadowMobileAPI.commands.stream().anyMatch(c -> c.startsWith("liveStart " + dvrId + " 2 ")));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LiveActivity);
		// The tapped alarm is marked selected in the shared list.
		assertTrue(PNotificationService.mAlarmInfoList.get(0).isSelect());
	}
}
