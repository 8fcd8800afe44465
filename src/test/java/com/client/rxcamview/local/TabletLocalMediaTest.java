/*
 * Drives the tablet's local-play and picture tabs from launch. Each test builds its files with the
 * helpers statically imported from LocalMedia, opens a day through openDay and checks the grid,
 * player or gallery it reaches. Player actions are checked through ShadowMobileAPI.commands, a
 * list of command strings. A test notes the list's size in a local named from before acting, then
 * reads only the newer entries through since(from), or the newest through last(). Every test
 * begins with start() and is closed by tearDown.
 */
package com.client.rxcamview.local;

import static com.client.rxcamview.local.LocalMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.media.SCMediaPlayer;
import com.client.rxcamview.start.Launcher;
import com.client.rxcamview.stubs.ShadowMobileAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local recordings and images on the tablet, from the start: the "local play" tab
 * (LocalPlayFragment) and the "pictures" tab (PictureFragment): devices and days, a grid of the
 * day's files, the player or the full-screen gallery, with recordings and snapshots that live view
 * made on the device stand-in ("Office DVR").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLocalMediaTest {

	/**
	 * JUnit runs this after each test even when an assertion failed, so end() pairs with every
	 * start().
	 */
	@After
	public void tearDown() {
		end();
	}

	/**
	 * From the start to the grid of the device's first day on a tab ("localplay" or "picture").
	 * Robolectric's TabHost keeps its tabs without indicator views, so the tab is chosen as a tap
	 * on its indicator would choose it.
	 */
	private static GridView openDay(Activity main, String tab) {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// The day list is looked up only after idle(), since this call only switches the tab in.
		tabs.setCurrentTabByTag(tab);
		idle();
		ExpandableListView days = main.findViewById(R.id.picture_list_expandble);
		// Row 0 is the device group (its name is checked below), so tapping it expands the group
		// and row 1 becomes that device's first day.
		tap(days, 0);
		tap(days, 1);
		return main.findViewById(R.id.picture_gridview);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh view on each call, because a subList view taken earlier is no longer defined
	 * once more commands are added to the list behind it.
	 */
	private static List<String> since(int from) {
		return ShadowMobileAPI.commands.subList(from, ShadowMobileAPI.commands.size());
	}

	/**
	 * On an empty command list this asks for index -1 and throws.
	 */
	private static String last() {
		return ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1);
	}

	@Test
	public void recordingsAreListedByDeviceAndDay() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		// Channels 0 and 3 of one device recorded now fall under one device and one day, which is
		// why the grid shows 2 cells.
		record(dev, 0, 200);
		record(dev, 3, 200);
		GridView grid = openDay(main, "localplay");
		ExpandableListView days = main.findViewById(R.id.picture_list_expandble);
		List<View> rows = cells(days);
		assertEquals(DEVICE, ((TextView) rows.get(0).findViewById(R.id.favorite_channel_group_name_text)).getText());
		assertEquals("127.0.0.1", ((TextView) rows.get(0).findViewById(R.id.favorite_channel_group_info)).getText());
		// The day row is expected under today's date in the pattern the list shows.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(day, ((TextView) rows.get(1).findViewById(R.id.picture_name_text)).getText());
		assertEquals(2, cells(grid).size());
	}

	@Test
	public void aRecordingPlaysWithTheControlsAndEnds() throws Exception {
		Activity main = start();
		String name = record(loggedIn(), 1, 1500);
		// Taken before the tap, so since(from).get(0) is the first command the tap sent.
		int from = ShadowMobileAPI.commands.size();
		tap(openDay(main, "localplay"), 0);
		SCMediaPlayer player = SCMediaPlayer.getInstance();
		assertEquals("localStart " + video(name).getPath(), since(from).get(0));
		long start = player.getLocalRange().get(0);
		long length = player.getLocalRange().get(1) - start;
		// The range is checked at a thousand times the length given to record: 1500 must give at
		// least 1,500,000 and less than 2,500,000.
		assertTrue(length >= 1500000 && length < 2500000);
		// A recording made with 1500 shows as one whole second.
		assertEquals("00:00:01", text(main, R.id.localplay_durationtime_text));

		main.findViewById(R.id.localplay_pause_btn).performClick();
		assertEquals(main.getString(R.string.msg_pause), text(main, R.id.localplay_speed_text));
		long paused = player.getLocalTime();
		// Real time passes while paused, yet the player's time must not move.
		Thread.sleep(450);
		assertEquals(paused, player.getLocalTime());
		main.findViewById(R.id.localplay_next_frame_btn).performClick();
		// One step moves exactly 40000, that is 40 at the scale record is given.
		assertEquals(paused + 40000, player.getLocalTime());
		assertEquals(main.getString(R.string.msg_sing_fram), text(main, R.id.localplay_speed_text));
		// A second press on pause resumes at normal speed.
		main.findViewById(R.id.localplay_pause_btn).performClick();
		assertEquals("x1", text(main, R.id.localplay_speed_text));
		assertEquals("localResume", last());

		// Dragged to the middle of the file: the player pauses while the thumb is held, then seeks.
		drag(main.findViewById(R.id.localplayseekbar), 0.5f);
		String seek = since(from).stream().filter(c -> c.startsWith("localSeek")).findFirst().get();
		// "localSeek " is 9 letters plus a space, so the target number starts at index 10.
		long target = Long.parseLong(seek.substring(10));
		// The seek must land within a twentieth of the length from the midpoint; for a length of
		// 1,500,000 that is start + 750,000 within 75,000.
		assertTrue(Math.abs(target - start - length / 2) < length / 20);
		assertTrue(player.getLocalTime() >= target);

		// Slow from x1 gives x1/2; two presses on fast then go through x1 to x2, which sends the
		// "localPlayFF -2" and "localPlayFF 2" commands checked below.
		main.findViewById(R.id.localplay_flow_btn).performClick();
		assertEquals("x1/2", text(main, R.id.localplay_speed_text));
		main.findViewById(R.id.localplay_fast_btn).performClick();
		main.findViewById(R.id.localplay_fast_btn).performClick();
		assertEquals("x2", text(main, R.id.localplay_speed_text));
		main.findViewById(R.id.localplay_sound_btn).performClick();
		// Sound stays off away from x1; back at x1 it is turned on.
		assertEquals("localPlayMute 1", last());
		// Slow from x2 returns to x1, where sound is turned back on.
		main.findViewById(R.id.localplay_flow_btn).performClick();
		assertEquals("localPlayMute 0", last());
		assertTrue(since(from).containsAll(List.of("localPause", "localStep", "localPlayFF -2", "localPlayFF 2")));

		// The file plays to its end: the player is stopped and the bar goes back to the start.
		await(() -> since(from).contains("localStop"));
		assertEquals(0, ((SeekBar) main.findViewById(R.id.localplayseekbar)).getProgress());
		assertEquals(0, player.getLocalTime());
	}

	@Test
	public void aSnapshotWhilePlayingIsSavedAsAnImageOfTheChannelThenStopEndsTheFile() throws Exception {
		Activity main = start();
		record(loggedIn(), 2, 1500);
		tap(openDay(main, "localplay"), 0);
		main.findViewById(R.id.localplay_capture_btn).performClick();
		// Waits for both the database row and a non-empty image file; substring(2) drops the
		// two-character channel prefix of the row.
		await(() -> rows("images").size() == 1 && image(rows("images").get(0).substring(2)).length() > 0);
		// The recording was made on channel 2, and the row stores the channel one higher.
		assertTrue(rows("images").get(0).startsWith("3 "));
		// Stop ends the file at once.
		main.findViewById(R.id.localplay_stop_btn).performClick();
		assertEquals("localStop", last());
		assertEquals(0, SCMediaPlayer.getInstance().getLocalTime());
	}

	@Test
	public void selectedRecordingsAreSharedAndDeletedThenTheDayIsCleared() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		String oldest = record(dev, 0, 100);
		// Each recording falls in a later second, so the day lists oldest, middle, newest in that
		// order.
		nextSecond();
		String middle = record(dev, 1, 100);
		nextSecond();
		String newest = record(dev, 2, 100);
		GridView grid = openDay(main, "localplay");
		List<View> cells = cells(grid);
		assertEquals(3, cells.size());

		// A long press shows the tool bar; taps then select. The day lists oldest first.
		press(grid, 0);
		// Cells 0 and 2 are the oldest and the newest.
		tap(grid, 0);
		tap(grid, 2);
		main.findViewById(R.id.share_picture).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The share button starts a chooser that carries the real send intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("video/*", share.getType());
		assertEquals(List.of(Uri.fromFile(video(oldest)), Uri.fromFile(video(newest))),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		main.findViewById(R.id.delete_picture).performClick();
		// Confirms the dialog with the delete button's label and waits until the grid holds one
		// file.
		answerAndWait(main.getString(R.string.bt_delete), () -> grid.getAdapter().getCount() == 1);
		// Only the middle recording is left, on channel 1 and so stored as "2 ".
		assertEquals(List.of("2 " + middle), rows("videos"));
		assertFalse(video(newest).exists() || video(oldest).exists());
		assertEquals(1, cells(grid).size());

		main.findViewById(R.id.clear_picture).performClick();
		answerAndWait(main.getString(R.string.bt_delete), () -> grid.getAdapter().getCount() == 0);
		assertFalse(video(middle).exists());
		assertEquals(0, cells(grid).size());
		// With its last file gone the day, and with it the device, leaves the list.
		assertEquals(0, cells(main.findViewById(R.id.picture_list_expandble)).size());
	}

	@Test
	public void aMinuteAndAnHourAreShownInTheNextUnit() throws Exception {
		Activity main = start();
		// Worked values: 60000 must show as "00:01:00" and 3600000 as "01:00:00"; nextSecond keeps
		// the minute file first in the grid.
		longRecording(0, 60000);
		nextSecond();
		longRecording(0, 3600000);
		GridView grid = openDay(main, "localplay");
		tap(grid, 0);
		assertEquals("00:01:00", text(main, R.id.localplay_durationtime_text));
		// Back to the grid before the second file is opened.
		main.findViewById(R.id.localplay_goback_btn).performClick();
		idle();
		tap(grid, 1);
		assertEquals("01:00:00", text(main, R.id.localplay_durationtime_text));
	}

	/** The player or the gallery open, the app left and taken up again: the grid comes back with the days beside it. */
	@Test
	public void aFileOpenedThenTheAppLeftAndResumedShowsTheDaysAgain() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		record(dev, 0, 1500);
		snapshot(dev, 0);
		// The same check runs on both tabs in turn.
		for (String tab : new String[] { "localplay", "picture" }) {
			tap(openDay(main, tab), 0);
			View days = main.findViewById(R.id.picture_list_layout);
			assertEquals(View.GONE, days.getVisibility());
			// Takes the activity through pause, stop, restart and resume, as leaving the app and
			// coming back does.
			Launcher.last.pause().stop().restart().resume();
			idle();
			assertEquals(View.VISIBLE, days.getVisibility());
			assertTrue(main.findViewById(R.id.picture_gridview).isShown());
		}
	}

	/**
	 * Files renamed while another tab is open (as a device delete renames them): back on each tab,
	 * no grid of the old names is left to share or delete from.
	 */
	@Test
	public void aDayPickedBeforeATabSwitchIsNotKeptOverTheFilesReadAnew() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		record(dev, 0, 100);
		snapshot(dev, 0);
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		for (String tab : new String[] { "localplay", "picture" }) {
			GridView grid = openDay(main, tab);
			assertEquals(1, grid.getAdapter().getCount());
			// The files are renamed while another tab is shown, so returning re-reads them.
			tabs.setCurrentTabByTag("help");
			idle();
			DBhelper.getInstance(context()).updataVideoName("DVR00000001", DEVICE);
			DBhelper.getInstance(context()).updataPictureName("DVR00000001", DEVICE);
			tabs.setCurrentTabByTag(tab);
			idle();
			// The files now sit under the other name, so the day picked earlier must show nothing.
			assertEquals(0, grid.getAdapter().getCount());
			// The names are put back so the next tab's pass finds its file under DEVICE again.
			DBhelper.getInstance(context()).updataVideoName(DEVICE, "DVR00000001");
			DBhelper.getInstance(context()).updataPictureName(DEVICE, "DVR00000001");
		}
	}

	/** Snapshots of channels 1 to n: the day lists them oldest first. */
	private static List<String> snapshots(int n) throws Exception {
		EyeHomeDevice dev = loggedIn();
		List<String> names = new ArrayList<String>();
		// ch counts from 0 while rows store ch + 1, so n = 4 gives rows prefixed 1 to 4.
		for (int ch = 0; ch < n; ch++) {
			names.add(snapshot(dev, ch));
		}
		return names;
	}

	@Test
	public void imagesAreListedByDeviceAndDay() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		snapshot(dev, 0);
		snapshot(dev, 3);
		GridView grid = openDay(main, "picture");
		List<View> rows = cells((ExpandableListView) main.findViewById(R.id.picture_list_expandble));
		assertEquals(DEVICE, ((TextView) rows.get(0).findViewById(R.id.favorite_channel_group_name_text)).getText());
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(day, ((TextView) rows.get(1).findViewById(R.id.picture_name_text)).getText());
		assertEquals(2, cells(grid).size());
	}

	@Test
	public void anImageIsShownFullScreenAndSwiped() throws Exception {
		Activity main = start();
		snapshots(3);
		// Cell 1 opens the pager at item 1, shown one-based as "2/3".
		tap(openDay(main, "picture"), 1);
		ViewPager pager = main.findViewById(R.id.image_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(main, R.id.picture_index));
		swipe(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", text(main, R.id.picture_index));
		// A tap on the picture hides the title and tool bars, another shows them.
		View picture = pager.getChildAt(0).findViewById(R.id.image);
		picture.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.picture_gallery_title).getVisibility());
		picture.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.picture_gallery_title).getVisibility());
	}

	@Test
	public void imagesAreSharedAndDeletedThenTheDayIsCleared() throws Exception {
		Activity main = start();
		List<String> names = snapshots(4);
		GridView grid = openDay(main, "picture");

		// The long press shows the tool bar; taps on cells 0 and 2 then pick the first and third
		// snapshots.
		press(grid, 0);
		tap(grid, 0);
		tap(grid, 2);
		main.findViewById(R.id.share_picture).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(List.of(Uri.fromFile(image(names.get(0))), Uri.fromFile(image(names.get(2)))),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		main.findViewById(R.id.delete_picture).performClick();
		answerAndWait(main.getString(R.string.bt_delete), () -> grid.getAdapter().getCount() == 2);
		// Left are channels 1 and 3, stored as "2 " and "4 ".
		assertEquals(List.of("2 " + names.get(1), "4 " + names.get(3)), rows("images"));
		assertFalse(image(names.get(0)).exists() || image(names.get(2)).exists());

		// In the gallery, the shown image is deleted.
		main.findViewById(R.id.cancel_picture).performClick();
		tap(grid, 0);
		main.findViewById(R.id.delete_gallery_picture).performClick();
		answer(main.getString(R.string.bt_delete));
		assertEquals(List.of("4 " + names.get(3)), rows("images"));
		assertFalse(image(names.get(1)).exists());
		// The gallery moves to the one image left.
		assertEquals("1/1", text(main, R.id.picture_index));

		main.findViewById(R.id.goback_btn).performClick();
		main.findViewById(R.id.clear_picture).performClick();
		answerAndWait(main.getString(R.string.bt_delete), () -> grid.getAdapter().getCount() == 0);
		assertFalse(image(names.get(3)).exists());
		assertEquals(0, cells((ExpandableListView) main.findViewById(R.id.picture_list_expandble)).size());
	}
}
