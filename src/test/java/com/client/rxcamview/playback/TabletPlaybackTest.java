/*
 * Drives the tablet layout's playback tab end to end under Robolectric, checking calendar marks,
 * each window's time bar, the tool bar's labels and the text commands recorded for the device.
 * openPlaybackTab waits for the device to log in with four channels before showing the tab, then
 * moves the calendar to December 2026 and expands the device's group. playChannels picks day 1,
 * ticks channel rows, loads their time bars and plays them, waiting for one playStart per channel.
 * The fields main, id, calendar and devices are set there and read by every later step, and
 * tearDown hands main to PlaybackSteps.reset.
 */
package com.client.rxcamview.playback;

import static com.client.rxcamview.playback.PlaybackSteps.await;
import static com.client.rxcamview.playback.PlaybackSteps.clearCommands;
import static com.client.rxcamview.playback.PlaybackSteps.commands;
import static com.client.rxcamview.playback.PlaybackSteps.device;
import static com.client.rxcamview.playback.PlaybackSteps.dragLeft;
import static com.client.rxcamview.playback.PlaybackSteps.find;
import static com.client.rxcamview.playback.PlaybackSteps.idle;
import static com.client.rxcamview.playback.PlaybackSteps.importDevice;
import static com.client.rxcamview.playback.PlaybackSteps.markedDays;
import static com.client.rxcamview.playback.PlaybackSteps.rows;
import static com.client.rxcamview.playback.PlaybackSteps.sent;
import static com.client.rxcamview.playback.PlaybackSteps.showMonth;
import static com.client.rxcamview.playback.PlaybackSteps.tap;
import static com.client.rxcamview.playback.PlaybackSteps.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.calview.CalendarLayout;
import com.client.rxcamview.hd.timebar.CalendarProgressBar;
import com.client.rxcamview.hd.timebar.TimeBarsLayout;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.VideoHourOfDayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Remote playback on the tablet, from the start: the playback tab (PlaybackFragment) with
 * its device list, calendar, windows, tool bar and one time bar per window (TimeBarsLayout), on the
 * stand-in's "Office DVR" (recordings on 2026-12-01 08:00-09:30 and 10:00-10:15, and all of
 * 2026-12-15, on every channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletPlaybackTest {
	private Activity main;
	/** "Office DVR"'s dvrId, as the commands to the stand-in name it. */
	private String id;
	/**
	 * Found only after the playback tab is shown; tapDay and markedDays read its main view.
	 */
	private CalendarLayout calendar;
	/**
	 * Row 0 is the device's group row; once it is expanded, rows 1 to 4 are its channels.
	 */
	private ExpandableListView devices;

	@Before
	public void setUp() {
		// Snapshot and record write files, so external storage is reported as mounted before every
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		PlaybackSteps.reset(main);
	}

	/** From the start, a device imported and logged in, the playback tab, December 2026, the device opened. */
	private void openPlaybackTab() throws Exception {
		main = Launcher.start("tablet", false);
		id = String.valueOf(importDevice("Office DVR", 9000, "1234"));
		// Unlike the phone test, login and a channel count of 4 are awaited before the tab is
		// shown.
		await("logged in", () -> device("Office DVR").isLogined() && device("Office DVR").getChannelNum() == 4);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("playback");
		// Lets the tab's content run and lay out before its views are looked up.
		idle(200);
		calendar = main.findViewById(R.id.mycalendar);
		// showMonth clicks the calendar's arrows once per month of difference, e.g. from November
		// 2026 it presses the forward arrow once.
		showMonth(calendar, 2026, 12);
		devices = main.findViewById(R.id.playback_devicelist_expandble);
		tapRow(0);
		// Five rows means the group row plus its four channels.
		await("the device's channels listed", () -> devices.getChildCount() == 5);
	}

	private void tapRow(int row) throws InterruptedException {
		// Taps 20 pixels in from the row's left edge at half its height; the 300 ms idle lets the
		// list update before the next tap.
		tap(main, devices.getChildAt(row), 20, devices.getChildAt(row).getHeight() / 2f);
		idle(300);
	}

	/** Picks day 1, ticks channels, shows their times and plays them all. */
	private void playChannels(int... channels) throws Exception {
		tapDay(main, calendar.getMainView(), 1);
		for (int channel : channels) {
			// Rows are offset by the group row, so channel 2 is tapped at row 3.
			tapRow(channel + 1);
		}
		main.findViewById(R.id.playback_search_channels_time).performClick();
		// Only the last window's bar is awaited, e.g. bar(1) for playChannels(0, 1).
		final CalendarProgressBar bar = bar(channels.length - 1);
		await("the last window's recordings on its time bar", () -> bar.isHasVideoTime() && bar.getmVideoOneDayInfo() != null);
		main.findViewById(R.id.playback_playall_btn).performClick();
		for (int window = 0; window < channels.length; window++) {
			// Window n is expected to play channels[n], so playChannels(2) waits for "playStart
			// <id> 2 2026-12-1 0:0:0".
			final String start = "playStart " + id + " " + channels[window] + " 2026-12-1 0:0:0";
			await(start, () -> sent(start));
		}
	}

	private CalendarProgressBar bar(int window) {
		TimeBarsLayout bars = main.findViewById(R.id.playback_progressbar);
		// The window's child of TimeBarsLayout is searched depth-first for its
		// CalendarProgressBar.
		return find(((ViewGroup) bars).getChildAt(window), CalendarProgressBar.class);
	}

	private String speed() {
		return ((TextView) main.findViewById(R.id.playback_speed_text)).getText().toString();
	}

	private List<String> press(int id) throws InterruptedException {
		// Clearing first leaves only this click's commands; 200 ms of idle lets the app send them.
		clearCommands();
		main.findViewById(id).performClick();
		idle(200);
		return commands();
	}

	@Test
	public void daysWithRecordingsOfADeviceAreMarked() throws Exception {
		openPlaybackTab();
		// The month is searched once the device row is opened, with no channel ticked and no day
		// picked.
		await("days marked", () -> !markedDays(calendar.getMainView()).isEmpty());
		assertEquals(Arrays.asList(1, 15), markedDays(calendar.getMainView()));
		assertTrue(commands().toString(), sent("searchMonth " + id + " 15 2026-12"));
	}

	@Test
	public void playADayInTwoWindowsAndControlThem() throws Exception {
		openPlaybackTab();
		playChannels(0, 1);
		for (int window = 0; window < 2; window++) {
			List<String> segments = new ArrayList<String>();
			for (VideoHourOfDayInfo segment : bar(window).getmVideoOneDayInfo().getVideoHourOfDayInfoList()) {
				segments.add(segment.getStartSeconds() + "-" + segment.getEndSeconds());
			}
			// Both windows show the same two recordings in seconds since midnight: 28800 is 08:00,
			// 34200 is 09:30, 36000 is 10:00 and 36900 is 10:15.
			assertEquals(Arrays.asList("28800-34200", "36000-36900"), segments);
		}
		// Window 1's bar; the same Calendar reference is read again after the drag to build the
		// expected seek.
		final Calendar selected = ((TimeBarsLayout) main.findViewById(R.id.playback_progressbar)).getTimeBarUtil(0).getSelectTime();
		await("window 1's time bar at the play position", () -> selected.get(Calendar.HOUR_OF_DAY) == 8);

		// With no window tapped, commands go to channel 0, window 1's channel.
		assertTrue(press(R.id.playback_pause_btn).contains("playPause " + id + " 0"));
		assertEquals(main.getString(R.string.msg_pause), speed());
		// Unlike the phone, resume has its own start button.
		assertTrue(press(R.id.playback_start_btn).contains("playResume " + id + " 0"));
		assertTrue(press(R.id.playback_fast_btn).contains("playFF " + id + " 0 2"));
		assertEquals("x2", speed());
		// The first slow press is made from x2 and goes unchecked; the second must send -2, shown
		// as 1/2 without the x the phone shows.
		press(R.id.playback_flow_btn);
		assertTrue(press(R.id.playback_flow_btn).contains("playFF " + id + " 0 -2"));
		assertEquals("1/2", speed());
		assertTrue(press(R.id.playback_next_frame_btn).contains("playSingleFrame " + id + " 0"));
		assertEquals(main.getString(R.string.msg_sing_fram), speed());

		clearCommands();
		// Drags 150 pixels leftward at y 10 on the first scroll view inside the time bars.
		dragLeft(find(main.findViewById(R.id.playback_progressbar), TimeBarHorizontalScrollView.class), 10, 150);
		final String seek = "playSeek " + id + " 0 " + selected.get(Calendar.HOUR_OF_DAY) + ":"
				+ selected.get(Calendar.MINUTE) + ":" + selected.get(Calendar.SECOND);
		await(seek, () -> sent(seek));

		// Stop sends playStop to channel 0 and resets the label to x1.
		assertTrue(press(R.id.playback_stop_btn).contains("playStop " + id + " 0"));
		assertEquals("x1", speed());
	}

	@Test
	public void snapshotAndRecordTheSelectedWindow() throws Exception {
		openPlaybackTab();
		playChannels(2);
		// Here the capture button alone saves a picture; no window's operation button is clicked.
		main.findViewById(R.id.playback_capture_btn).performClick();
		await("a picture saved", () -> rows("images") == 1);
		await("the snapshot taken", () -> commands().stream().anyMatch(line -> line.startsWith("snapshot " + id + " ")));
		main.findViewById(R.id.playback_record_btn).performClick();
		// The same record button starts and, on its second click, stops the recording of channel
		// 2.
		await("recording", () -> commands().stream().anyMatch(line -> line.startsWith("playRecordStart " + id + " 2 ")));
		idle(300);
		main.findViewById(R.id.playback_record_btn).performClick();
		await("recording stopped", () -> sent("playRecordStop " + id + " 2"));
		assertEquals(1, rows("videos"));
	}

	@Test
	public void soundOfTheSelectedWindow() throws Exception {
		final int[] written = new int[1];
		// Counts bytes written to any AudioTrack; the array lets the lambda add to it.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) -> written[0] += audio.length;
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			openPlaybackTab();
			playChannels(1);
			// The only window plays channel 1, so the mute commands name it; the first press ends
			// in 0, the second in 1.
			assertTrue(press(R.id.playback_sound_btn).contains("playMute " + id + " 1 0"));
			await("sound written to the audio track", () -> written[0] > 0);
			assertTrue(press(R.id.playback_sound_btn).contains("playMute " + id + " 1 1"));
		} finally {
			// Removed in finally because the listener is registered statically and would count
			// audio in later tests.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}
}
