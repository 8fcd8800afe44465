/*
 * Runs the alarm flows on the tablet layout, which the xlarge-land qualifiers select. Pushes
 * arrive through the gcm and xg steps, and the alarm bar and count icon are checked in front, a
 * notification in the background. Alarm messages are opened from the settings tab and then removed
 * by a swipe or cleared. A tapped message switches the app to the live tab. start() saves and logs
 * in "Office" and sets main, while the push settings test launches with "Yard" on its own.
 */
package com.client.rxcamview.alarms;

import static com.client.rxcamview.alarms.AlarmSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.SnackBar;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.hd.activity.MainFragmentActivity;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.PushServerStandIn;
import com.client.rxcamview.stubs.ShadowMobileAPI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Alarm pushes on the tablet: the alarm bar and notifications, the settings tab's alarm
 * messages, with "Office" (the stand-in's Office DVR) saved with push on and logged in, and the
 * push settings with "Yard" (Yard NVR, push id RSV000000002) saved with push off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletAlarmsTest {
	/** One for the class: a device saved with push on registers again after its login (5 s later). */
	private static PushServerStandIn server;
	/**
	 * Assigned by start() or by the push settings test before any lookup goes through it.
	 */
	private MainFragmentActivity main;

	@Before
	public void setUp() throws Exception {
		fresh();
		// Reused across tests; stopServer closes it once after the class has run.
		if (server == null) {
			server = new PushServerStandIn().start(0);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private void start() throws Exception {
		save("Office", 9000, "1234", OFFICE_PUSH_ID, true);
		main = (MainFragmentActivity) Launcher.start("tablet", false);
		runServices();
		login("Office");
	}

	/** Settings tab, then its "alarm messages" row. */
	private void openAlarmMessages() {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		idle();
		ListView items = (ListView) main.findViewById(R.id.setting_itemlist);
		// The alarm row is found by a view id inside the settings list, and its adapter position
		// is computed from that view, so performItemClick reports the matching position.
		View row = items.findViewById(R.drawable.config_menu_alarm);
		items.performItemClick(row, items.getPositionForView(row), 0);
		idle();
	}

	private ListView alarmList() {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.setting_items_content);
		// The alarm messages list is the first child of the settings content area, so
		// openAlarmMessages must have run first.
		return (ListView) content.getChildAt(0);
	}

	private void swipeLeft(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		// Starts at 90% of the row's width and halfway down the row, in list coordinates since
		// getTop is relative to the list. For example, a 1000 px row starts at x 900 and ends at x
		// 400.
		float x = row.getWidth() * 0.9f;
		float y = row.getTop() + row.getHeight() / 2f;
		// Down, move and up share the down time t and come 50 ms apart, making a half-row drag to
		// the left.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - row.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y, 0));
		idle();
	}

	@Test
	public void alarmInFrontShowsTheAlarmBarAndInTheBackgroundANotification() throws Exception {
		start();
		gcm(OFFICE_PUSH_ID, 1, 1, 1796112000L);
		SnackBar bar = (SnackBar) ShadowDialog.getLatestDialog();
		assertTrue(bar.isShowing());
		// Kind 1 gives the motion detection title, as on the phone.
		assertEquals("Motion detection alarm", texts(bar.getWindow().getDecorView()).get(0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.alarm_msg_count_icon_layout).getVisibility());

		background(true);
		// Channel argument 3 and kind 5 show as Channel:4 and a video loss alarm.
		xg(OFFICE_MAC, 3, 5, "2026-12-01 08:20:00");
		assertEquals(1, notifications().size());
		assertEquals("Video loss alarm", title(notifications().get(0)));
		assertEquals("Device:Office Channel:4 08:20 01/12", text(notifications().get(0)));
		// The one entry is the alarm received in front, because the background alarm became only a
		// notification.
		assertEquals(1, PNotificationService.mAlarmInfoList.size());
	}

	@Test
	public void oneAlarmMessageIsDeletedAndThenAllAreCleared() throws Exception {
		start();
		gcm(OFFICE_PUSH_ID, 0, 1, 1796112000L);
		gcm(OFFICE_PUSH_ID, 1, 0, 1796112060L);
		openAlarmMessages();
		ListView list = alarmList();
		assertEquals(2, list.getChildCount());

		View row = list.getChildAt(0);
		// After the swipe, the first child of the row's first child is clicked, and OK confirms
		// removal of that message.
		swipeLeft(list, row);
		((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
		tapOnDialog("OK");
		assertEquals(1, PNotificationService.mAlarmInfoList.size());
		// The kind 1 message was removed, so the kind 0 I/O alarm moves to index 0.
		assertEquals("I/O alarm", texts(list.getChildAt(0)).get(0));

		main.findViewById(R.id.device_clear_btn).performClick();
		tapOnDialog("OK");
		assertEquals(0, list.getCount());
		// With no messages left, the count icon is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.alarm_msg_count_icon_layout).getVisibility());
	}

	@Test
	public void tappingAnAlarmMessagePlaysItsChannelLive() throws Exception {
		start();
		gcm(OFFICE_PUSH_ID, 3, 1, 1796112000L);
		openAlarmMessages();
		ListView list = alarmList();
		list.performItemClick(list.getChildAt(0), 0, 0);
		runServiceFor("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
		// Advances the main looper by 1.6 s so that tasks posted with up to that delay run before
		// the live command is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		int dvrId = DevicesManager.getInstance(app()).getEyeHomeDeviceByDevName("Office").getDvrId();
		// Channel argument 3 reaches liveStart unchanged, as 3.
		await(() -> ShadowMobileAPI.commands.stream().anyMatch(c -> c.startsWith("liveStart " + dvrId + " 3 ")));
		assertEquals("live", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void pushIsTurnedOnAndOffAtThePushServer() throws Exception {
		// Saved with an empty password, an empty push id and push off, so the id the server maps
		// later comes from the device.
		save("Yard", 9001, "", "", false);
		main = (MainFragmentActivity) Launcher.start("tablet", false);
		runServices();
		login("Yard");
		openAlarmMessages();
		// action_btn opens the push settings inside the main activity, so the switch is looked up
		// in main rather than in a separate activity.
		main.findViewById(R.id.action_btn).performClick();
		idle();

		switchOf(main, "Yard").performClick();
		runServiceFor("com.raysharp.intent.action.ENABLE_DEVICE_PUSH");
		await(() -> savedPush("Yard"));
		assertTrue(server.mappedUids().contains("RSV000000002"));
		switchOf(main, "Yard").performClick();
		runServiceFor("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
		await(() -> !savedPush("Yard"));
		assertFalse(server.mappedUids().contains("RSV000000002"));
	}
}
