/*
 * Drives the phone layout's remote playback end to end under Robolectric, checking both the
 * screens and the text commands recorded for the device. Each test first runs openChannelPicker,
 * which starts the app, imports the device and opens the channel picker. It then runs tickDevice
 * and usually playDay, which hands the picker's result back to MainActivity and waits for one
 * playStart per window. Later steps read views from MainActivity's decor view and compare what
 * each button press sent. The fields main, request, picker and id are filled by openChannelPicker
 * and read by every later step, and tearDown passes main to PlaybackSteps.reset.
 */
package com.client.rxcamview.playback;

import static com.client.rxcamview.playback.PlaybackSteps.await;
import static com.client.rxcamview.playback.PlaybackSteps.clearCommands;
import static com.client.rxcamview.playback.PlaybackSteps.commands;
import static com.client.rxcamview.playback.PlaybackSteps.dragLeft;
import static com.client.rxcamview.playback.PlaybackSteps.find;
import static com.client.rxcamview.playback.PlaybackSteps.idle;
import static com.client.rxcamview.playback.PlaybackSteps.importDevice;
import static com.client.rxcamview.playback.PlaybackSteps.leave;
import static com.client.rxcamview.playback.PlaybackSteps.nextStarted;
import static com.client.rxcamview.playback.PlaybackSteps.returnTo;
import static com.client.rxcamview.playback.PlaybackSteps.rows;
import static com.client.rxcamview.playback.PlaybackSteps.sent;
import static com.client.rxcamview.playback.PlaybackSteps.tapCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.MainActivity;
import com.client.rxcamview.customwidget.ButtonFloatTextLayout;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.hd.customwigdet.VideoViewerLayoutGroup;
import com.client.rxcamview.hd.timebar.CalendarProgressBar;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.timebar.TimeBarHorizontalScrollView;
import com.client.rxcamview.timebar.VideoHourOfDayInfo;
import com.gc.materialdesign.views.ButtonFloatText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Remote playback on the phone, from the start: the side menu's remote playback, the
 * channel and day picker (RemotePlaybackSelChannelActivity), then the 4 windows with their tool bar
 * and time bar, on the stand-in's "Office DVR" (recordings on 2026-12-01 08:00-09:30 and
 * 10:00-10:15, and all of 2026-12-15, on every channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhonePlaybackTest {
	/**
	 * Set by openChannelPicker; it stays null if a test fails before Launcher.start returns, a
	 * case PlaybackSteps.reset skips.
	 */
	private MainActivity main;
	/**
	 * The intent the header's channel button started, kept so returnTo can deliver the picker's
	 * result against it.
	 */
	private Intent request;
	/**
	 * The channel and day picker opened from request; playDay confirms in it and then hands its
	 * result back to main.
	 */
	private Activity picker;
	/** "Office DVR"'s dvrId, as the commands to the stand-in name it. */
	private String id;

	@Before
	public void setUp() {
		// Snapshot and record write files whose paths snapshotAndRecordAWindow reads back from the
		// commands, so external storage is reported as mounted before every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Runs even when a test fails midway, clearing devices, the images and videos tables and
		// the recorded commands.
		PlaybackSteps.reset(main);
	}

	/**
	 * From the start, a device imported, then the menu's remote playback and the header's channel
	 * button, while the device still logs in; the picker set to December 2026.
	 */
	private void openChannelPicker() throws Exception {
		main = (MainActivity) Launcher.start("phone", false);
		// The dvrId is kept as text because every expected command is built by concatenation, e.g.
		// "playStart " + id + " 0 2026-12-1 0:0:0".
		id = String.valueOf(importDevice("Office DVR", 9000, "1234"));
		root().findViewById(R.drawable.menu_playback).performClick();
		// Commits the fragment transaction the menu click queued, so remoteplay_head is in the
		// view tree before its button is looked up.
		main.getSupportFragmentManager().executePendingTransactions();
		((HeadLayout) root().findViewById(R.id.remoteplay_head)).mNextBtn.performClick();
		// The header click only records an intent here; the picker is started from it by hand,
		// with main first paused and stopped as a covered screen would be.
		request = nextStarted();
		leave(main);
		picker = Launcher.open(request);
		((NumberPicker) picker.findViewById(R.id.playback_year_picker)).setValue(2026);
		((NumberPicker) picker.findViewById(R.id.playback_month_picker)).setValue(12);
	}

	/** Ticks the device (its 4 channels) once it is listed with them; returns the days shown. */
	private List<String> tickDevice() throws Exception {
		final ExpandableListView list = picker.findViewById(R.id.playbacklistview);
		// Both the adapter's four channels under group 0 and a laid-out row are needed, since the
		// checkbox is clicked on a row view.
		await("the device's channels listed", () -> list.getExpandableListAdapter().getChildrenCount(0) == 4
				&& list.getChildCount() > 0);
		// Row 0 is the device's group row, not a channel row.
		list.getChildAt(0).findViewById(R.id.multiselect_listview_checkbox).performClick();
		final LinearLayout days = picker.findViewById(R.id.playback_video_days);
		await("days with recordings shown", () -> days.getChildCount() > 0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < days.getChildCount(); i++) {
			// Each child of playback_video_days is a ButtonFloatTextLayout whose text is a day
			// number, e.g. "1" and "15" for December 2026.
			shown.add(((ButtonFloatTextLayout) days.getChildAt(i)).getButtonFloatText().getTextView().getText().toString());
		}
		return shown;
	}

	/** Picks a shown day, confirms, and waits until the windows play it. */
	private void playDay(int day, int windows) throws Exception {
		LinearLayout days = picker.findViewById(R.id.playback_video_days);
		for (int i = 0; i < days.getChildCount(); i++) {
			ButtonFloatText button = ((ButtonFloatTextLayout) days.getChildAt(i)).getButtonFloatText();
			// Whole texts are compared, so day 1 matches "1" but not "15"; the loop does not stop
			// at the first match.
			if (button.getTextView().getText().toString().equals(String.valueOf(day))) {
				button.performClick();
			}
		}
		picker.findViewById(R.id.bt_playback_type_picker_confirm).performClick();
		// The picker is not finished through an activity stack, so its result code and intent
		// reach main by hand and main is restarted and resumed.
		returnTo(main, request, picker);
		for (int ch = 0; ch < windows; ch++) {
			// Day and time are unpadded, so day 1 on channel 0 yields "playStart <id> 0 2026-12-1
			// 0:0:0"; windows 1 to 4 are expected on channels 0 to 3.
			final String start = "playStart " + id + " " + ch + " 2026-12-" + day + " 0:0:0";
			await(start, () -> sent(start));
		}
	}

	/**
	 * All views are looked up from the decor view, which holds the fragments MainActivity shows.
	 */
	private View root() {
		return main.getWindow().getDecorView();
	}

	private String speed() {
		// The label shows the play state or speed, such as x1, x2, x1/2 or the pause text.
		return ((TextView) root().findViewById(R.id.playback_Playff_text)).getText().toString();
	}

	/** Clicks a tool bar button and returns what reached the device. */
	private List<String> press(int id) throws InterruptedException {
		// Clearing first makes the returned list hold only what this click sent; the 200 ms idle
		// gives the app's threads and main looper time to send it.
		clearCommands();
		root().findViewById(id).performClick();
		idle(200);
		return commands();
	}

	@Test
	public void daysWithRecordingsOfTheTickedChannelsAreShown() throws Exception {
		openChannelPicker();
		// Days come back as button texts in the order shown; the command list is the failure
		// message if the month search is missing.
		assertEquals(Arrays.asList("1", "15"), tickDevice());
		assertTrue(commands().toString(), sent("searchMonth " + id + " 15 2026-12"));
	}

	@Test
	public void playADayInFourWindowsAndControlOne() throws Exception {
		openChannelPicker();
		tickDevice();
		playDay(1, 4);

		// A tap on window 2 selects it: its channel, and its day's recordings on the time bar.
		VideoViewerLayoutGroup windows = find(root(), VideoViewerLayoutGroup.class);
		// The second window, child 1, plays channel index 1, which the header shows as Channel 2.
		tapCentre(main, windows.getChildAt(1));
		final CalendarProgressBar bar = find(root(), CalendarProgressBar.class);
		// The bar fills in after the tap, so its video flag, channel and day info are awaited
		// together.
		await("window 2's recordings on the time bar", () -> bar.isHasVideoTime() && bar.getChannel() == 1
				&& bar.getmVideoOneDayInfo() != null);
		assertEquals("Office DVR-Channel 2", ((TextView) root().findViewById(R.id.playback_channelinfo_text)).getText().toString());
		List<String> segments = new ArrayList<String>();
		for (VideoHourOfDayInfo segment : bar.getmVideoOneDayInfo().getVideoHourOfDayInfoList()) {
			segments.add(segment.getStartSeconds() + "-" + segment.getEndSeconds());
		}
		// Segments are seconds since midnight: 08:00 is 8 × 3600 = 28800, 09:30 is 34200, 10:00 is
		// 36000 and 10:15 is 36900.
		assertEquals(Arrays.asList("28800-34200", "36000-36900"), segments);
		// The bar follows the play position, which starts at the first recording.
		final Calendar selected = bar.getmTimeBarUtil().getSelectTime();
		await("the time bar at the play position", () -> selected.get(Calendar.HOUR_OF_DAY) == 8);

		// Pause and resume share one button: the first press sends playPause to channel 1, the
		// second playResume.
		assertTrue(press(R.id.playback_pause_btn).contains("playPause " + id + " 1"));
		assertEquals(main.getString(R.string.msg_pause), speed());
		assertTrue(press(R.id.playback_pause_btn).contains("playResume " + id + " 1"));
		assertTrue(press(R.id.playback_play_fast_btn).contains("playFF " + id + " 1 2"));
		assertEquals("x2", speed());
		// The first slow press is made from x2 and its commands go unchecked; the second must send
		// -2, shown as x1/2.
		press(R.id.playback_play_slow_btn);
		assertTrue(press(R.id.playback_play_slow_btn).contains("playFF " + id + " 1 -2"));
		assertEquals("x1/2", speed());
		assertTrue(press(R.id.playstep_btn).contains("playSingleFrame " + id + " 1"));
		assertEquals(main.getString(R.string.msg_sing_fram), speed());

		// Dragging the time bar seeks the window to the time under the centre line.
		clearCommands();
		// Drags 150 pixels leftward at y 20 in ten move steps; the expected seek is whatever
		// selected holds afterwards.
		dragLeft(find(root(), TimeBarHorizontalScrollView.class), 20, 150);
		// Hour, minute and second are unpadded, e.g. "playSeek <id> 1 8:5:0".
		final String seek = "playSeek " + id + " 1 " + selected.get(Calendar.HOUR_OF_DAY) + ":" + selected.get(Calendar.MINUTE)
				+ ":" + selected.get(Calendar.SECOND);
		await(seek, () -> sent(seek));

		// Stop also brings the speed label back to x1.
		assertTrue(press(R.id.playback_stop_btn).contains("playStop " + id + " 1"));
		assertEquals("x1", speed());
	}

	@Test
	public void snapshotAndRecordAWindow() throws Exception {
		openChannelPicker();
		tickDevice();
		playDay(1, 4);
		// Clicking the snapshot or record tool bar button is followed by a click on window 0's
		// operation button, which is what saves the picture or starts and stops recording.
		View operation = ((VideoViewerLayout) find(root(), VideoViewerLayoutGroup.class).getChildAt(0)).getmOperationBtn();

		root().findViewById(R.id.playback_snapshot_btn).performClick();
		assertEquals(View.VISIBLE, operation.getVisibility());
		operation.performClick();
		await("a picture saved", () -> rows("images") == 1);
		// path returns what follows "snapshot <id> 0 " in the recorded command, used as the saved
		// file's path; the file must not be empty.
		assertTrue(new File(path("snapshot " + id + " 0 ")).length() > 0);

		root().findViewById(R.id.playback_record_btn).performClick();
		operation.performClick();
		// Recording counts as started once a playRecordStart for channel 0 is recorded; 300 ms
		// then pass before the second click stops it.
		await("recording", () -> path("playRecordStart " + id + " 0 ") != null);
		idle(300);
		operation.performClick();
		await("recording stopped", () -> sent("playRecordStop " + id + " 0"));
		assertEquals(1, rows("videos"));
		// The path carried by playRecordStart must name an existing file after the stop, alongside
		// one videos row.
		assertTrue(new File(path("playRecordStart " + id + " 0 ")).exists());
	}

	/**
	 * Returns the rest of the first recorded command starting with the prefix, or null when none
	 * does, so await can poll it as a condition.
	 */
	private String path(String command) {
		for (String line : commands()) {
			if (line.startsWith(command)) {
				return line.substring(command.length());
			}
		}
		return null;
	}

	@Test
	public void soundOfTheSelectedWindow() throws Exception {
		// A one-element array lets the lambda add to the count of bytes written to any AudioTrack.
		final int[] written = new int[1];
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audio, format) -> written[0] += audio.length;
		// The listener is registered statically on ShadowAudioTrack, so the finally block removes
		// it even when an assertion fails.
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			openChannelPicker();
			tickDevice();
			playDay(1, 4);
			// No window is tapped, so the mute commands name channel 0; the first press ends in 0,
			// the second in 1.
			assertTrue(press(R.id.playback_sound_btn).contains("playMute " + id + " 0 0"));
			await("sound written to the audio track", () -> written[0] > 0);
			assertTrue(press(R.id.playback_sound_btn).contains("playMute " + id + " 0 1"));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	/** The system's screen-on broadcast reaches playback after the screen went off (MainActivity). */
	@Test
	public void screenOnAfterTheScreenWentOffResetsTheSpeed() throws Exception {
		openChannelPicker();
		tickDevice();
		// Only channel 0's playStart is awaited.
		playDay(1, 1);
		press(R.id.playback_play_fast_btn);
		assertEquals("x2", speed());
		// Pausing and stopping main must send playStop for channel 0 at once, with no idle in
		// between, while the label still reads x2.
		leave(main);
		assertTrue(sent("playStop " + id + " 0"));
		assertEquals("x2", speed());
		// Only the broadcast, after 100 ms of idle, resets the label to x1.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(100);
		assertEquals("x1", speed());
	}
}
