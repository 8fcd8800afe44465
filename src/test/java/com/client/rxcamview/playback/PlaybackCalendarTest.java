package com.client.rxcamview.playback;

import static com.client.rxcamview.playback.PlaybackSteps.await;
import static com.client.rxcamview.playback.PlaybackSteps.commands;
import static com.client.rxcamview.playback.PlaybackSteps.idle;
import static com.client.rxcamview.playback.PlaybackSteps.importDevice;
import static com.client.rxcamview.playback.PlaybackSteps.leave;
import static com.client.rxcamview.playback.PlaybackSteps.markedDays;
import static com.client.rxcamview.playback.PlaybackSteps.nextStarted;
import static com.client.rxcamview.playback.PlaybackSteps.returnTo;
import static com.client.rxcamview.playback.PlaybackSteps.sent;
import static com.client.rxcamview.playback.PlaybackSteps.showMonth;
import static com.client.rxcamview.playback.PlaybackSteps.tapCentre;
import static com.client.rxcamview.playback.PlaybackSteps.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.activity.PlaybackVideosActivity;
import com.client.rxcamview.activity.RemoteVideoPlayActivity;
import com.client.rxcamview.calview.CalendarLayout;
import com.client.rxcamview.calview.CalendarView;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.viewdata.ChildInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The calendar playback screen (PlaybackVideosActivity, hidden: nothing in the app shows it).
 * Its own code places it in MainActivity's fragment area, so the test shows it there, then picks a
 * device's channel with its device button (ChannelSetActivity), reads the marked days of the
 * stand-in's "Office DVR" and plays a day in remote playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PlaybackCalendarTest {
	private MainActivity main;

	@After
	public void tearDown() {
		PlaybackSteps.reset(main);
	}

	@Test
	public void calendarMarksTheDaysOfAChannelAndPlaysADay() throws Exception {
		main = (MainActivity) Launcher.start("phone", false);
		final int id = importDevice("Office DVR", 9000, "1234");
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, new PlaybackVideosActivity(), "calendar").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		View root = main.getWindow().getDecorView();
		CalendarLayout layout = root.findViewById(R.id.mycalendar);
		final CalendarView calendar = layout.getMainView();
		showMonth(layout, 2026, 12);

		// The device button opens the channel picker while the device still logs in; its channels
		// appear, under the device, once it has.
		root.findViewById(R.id.playback_deviceinfo_btn).performClick();
		Intent request = nextStarted();
		leave(main);
		Activity picker = Launcher.open(request);
		final ExpandableListView list = picker.findViewById(R.id.playbacklistview);
		await("the device's channels listed", () -> list.getExpandableListAdapter().getChildrenCount(0) == 4);
		assertEquals(id, ((ChildInfo) list.getExpandableListAdapter().getChild(0, 3)).getDvrId());
		tapCentre(picker, list.getChildAt(0));
		await("the group opened", () -> list.getChildCount() == 5);
		tapCentre(picker, list.getChildAt(1));
		await("the channel picked", picker::isFinishing);
		returnTo(main, request, picker);

		await("days marked", () -> !markedDays(calendar).isEmpty());
		assertEquals(Arrays.asList(1, 15), markedDays(calendar));
		assertTrue(commands().toString(), sent("searchMonth " + id + " 1 2026-12"));

		// A month already searched is marked again without asking the device.
		showMonth(layout, 2026, 11);
		await("November searched", () -> sent("searchMonth " + id + " 1 2026-11"));
		// The device's answer for November is taken in before the page goes back to December.
		idle(1000);
		assertEquals(Collections.emptyList(), markedDays(calendar));
		showMonth(layout, 2026, 12);
		await("December marked again", () -> !markedDays(calendar).isEmpty());
		assertEquals(Arrays.asList(1, 15), markedDays(calendar));
		assertEquals(1, Collections.frequency(commands(), "searchMonth " + id + " 1 2026-12"));

		// A marked day plays in remote playback.
		tapDay(main, calendar, 1);
		await("the day playing", () -> sent("playStart " + id + " 0 2026-12-1 0:0:0"));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof RemoteVideoPlayActivity);
	}
}
