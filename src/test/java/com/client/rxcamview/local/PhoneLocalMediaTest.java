/*
 * Walks the phone's local media screens from the launcher. Each test saves the device and starts
 * the app with start(), makes recordings or snapshots with the LocalMedia helpers once loggedIn()
 * shows the device logged in, then reaches each screen by tapping and opening the started activity
 * with next(). Checks read on-screen text, the player commands logged by ShadowMobileAPI, the
 * videos and images rows and the files on disk; end() after each test resets what the tests share.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.RecordGridActivity;
import com.client.rxcamview.activity.RecordPlayActivity;
import com.client.rxcamview.activity.SnapShotGridActivity;
import com.client.rxcamview.activity.SnapshotDisplayActivity;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.media.SCMediaPlayer;
import com.client.rxcamview.stubs.ShadowMobileAPI;
import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIconText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local recordings and images on the phone, from the start: side menu "local
 * playback" -> RecordManagerActivity -> RecordGridActivity -> RecordPlayActivity, and "images" ->
 * SnapShotManagerActivity -> SnapShotGridActivity -> SnapshotDisplayActivity, with recordings and
 * snapshots that live view made on the device stand-in ("Office DVR").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLocalMediaTest {

	@After
	public void tearDown() {
		// Runs after every test because the database file is shared by the class and the screens
		// opened by next() stay alive; without it the rows, files and screens of one test leak
		// into the next.
		end();
	}

	/** From the start to a device's recordings grid. */
	private static RecordGridActivity openGrid(Activity main) throws Exception {
		// The side menu's local playback row, then the only device's row, start the grid activity
		// that next() builds.
		menu(main, R.drawable.menu_record);
		ListView devices = main.findViewById(R.id.devicelistview);
		tap(devices, 0);
		return next();
	}

	private static RecordPlayActivity openPlayer(Activity main, int n) throws Exception {
		RecordGridActivity grid = openGrid(main);
		// n counts only enabled cells, so month headers are skipped; the grid lists recordings
		// newest first.
		tap(grid.findViewById(R.id.record_gridview), n);
		return next();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> since(int from) {
		// Commands sent since index from; it is built anew on each call, so an await sees later
		// commands.
		return ShadowMobileAPI.commands.subList(from, ShadowMobileAPI.commands.size());
	}

	@Test
	public void recordingsAreListedByDeviceAndMonth() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		record(dev, 0, 200);
		record(dev, 2, 200);

		menu(main, R.drawable.menu_record);
		ListView devices = main.findViewById(R.id.devicelistview);
		// Two recordings of one device give a single device row.
		assertEquals(1, devices.getAdapter().getCount());
		View row = cells(devices).get(0);
		assertEquals(DEVICE, ((TextView) row.findViewById(R.id.item_device_name)).getText().toString());
		// The row's second line shows the device's host.
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.item_info)).getText().toString());

		tap(devices, 0);
		RecordGridActivity grid = next();
		GridView cells = grid.findViewById(R.id.record_gridview);
		// cells() leaves out the month header, so only the two thumbnails remain.
		assertEquals(2, cells(cells).size());
		// One month header above the two thumbnails.
		String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
		// Child 0 is the header row that cells() skips.
		TextView header = (TextView) cells.getChildAt(0).findViewById(R.id.header);
		assertEquals(month, header.getText().toString());
	}

	@Test
	public void aRecordingPlaysWithTheControlsAndEnds() throws Exception {
		Activity main = start();
		String name = record(loggedIn(), 1, 1500);
		// Marks the command log so since() ignores the commands record() sent.
		int from = ShadowMobileAPI.commands.size();
		RecordPlayActivity play = openPlayer(main, 0);
		SCMediaPlayer player = SCMediaPlayer.getInstance();
		// The player opens the file by its full path.
		assertEquals("localStart " + video(name).getPath(), since(from).get(0));
		// Channel index 1 is titled one-based as Channel2.
		assertEquals("Office DVR-Channel2", ((HeadLayout) play.findViewById(R.id.videoplay_head)).mTitleTextView
				.getText().toString());
		long start = player.getLocalRange().get(0);
		long length = player.getLocalRange().get(1) - start;
		// The range is in millionths of a second: a 1500 ms recording spans at least 1,500,000,
		// and the upper bound leaves a second for the sleep's overshoot.
		assertTrue(length >= 1500000 && length < 2500000);
		// About 1.5 s shows in whole seconds as 00:00:01.
		assertEquals("00:00:01", text(play, R.id.localplay_duration_text));
		assertEquals(play.getString(R.string.playing), text(play, R.id.localplay_state_text));

		play.findViewById(R.id.playplay_btn).performClick();
		assertEquals(play.getString(R.string.msg_pause), text(play, R.id.localplay_state_text));
		// While paused the time must not move in 450 ms.
		long paused = player.getLocalTime();
		Thread.sleep(450);
		assertEquals(paused, player.getLocalTime());
		play.findViewById(R.id.playstep_btn).performClick();
		// A step advances the time by exactly 40000 units, that is 40 ms.
		assertEquals(paused + 40000, player.getLocalTime());
		assertEquals(play.getString(R.string.msg_sing_fram), text(play, R.id.localplay_state_text));

		play.findViewById(R.id.playplay_btn).performClick();
		assertEquals(play.getString(R.string.playing), text(play, R.id.localplay_state_text));
		// Dragged to the middle of the file.
		drag(play.findViewById(R.id.localplayseekbar), 0.5f);
		String seek = ShadowMobileAPI.commands.stream().filter(c -> c.startsWith("localSeek")).findFirst().get();
		// substring(10) drops "localSeek " to leave the target time.
		long target = Long.parseLong(seek.substring(10));
		// The target lies within a twentieth of the length of the middle: for a length of
		// 1,500,000 that is start + 750,000, give or take 75,000.
		assertTrue(Math.abs(target - start - length / 2) < length / 20);
		assertTrue(player.getLocalTime() >= target);

		play.findViewById(R.id.playslow_btn).performClick();
		assertEquals("x1/2", text(play, R.id.localplay_state_text));
		// From x1/2 the first fast press returns to x1 and the second gives x2, sent as
		// localPlayFF -2, then 1, then 2.
		play.findViewById(R.id.playfast_btn).performClick();
		play.findViewById(R.id.playfast_btn).performClick();
		assertEquals("x2", text(play, R.id.localplay_state_text));
		play.findViewById(R.id.sound_btn).performClick();
		assertTrue(since(from).containsAll(List.of("localPause", "localStep", "localResume", "localPlayFF -2",
				"localPlayFF 1", "localPlayFF 2")));
		// Sound stays off away from x1; back at x1 it is turned on.
		assertEquals("localPlayMute 1", ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1));
		play.findViewById(R.id.playslow_btn).performClick();
		assertEquals("localPlayMute 0", ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1));

		// Aspect modes: the ratio bar replaces the seek bar; the chosen mode is highlighted.
		play.findViewById(R.id.recordplay_videoscale_btn).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.recordplay_screen_tool_layout).getVisibility());
		play.findViewById(R.id.recordplay_video_four_three).performClick();
		// The chosen 4:3 button takes the selected colour and stretch must not, so only one mode
		// is highlighted.
		int selected = play.getResources().getColor(R.color.live_type_btn_sel);
		assertEquals(selected, ((ButtonBGTextFlat) play.findViewById(R.id.recordplay_video_four_three))
				.getTextView().getCurrentTextColor());
		assertFalse(selected == ((ButtonBGTextFlat) play.findViewById(R.id.recordplay_video_stretch))
				.getTextView().getCurrentTextColor());
		play.findViewById(R.id.recordplay_videoscale_btn).performClick();

		// The file plays to its end: the player is stopped and the bar goes back to the start.
		await(() -> since(from).contains("localStop"));
		assertEquals(0, ((SeekBar) play.findViewById(R.id.localplayseekbar)).getProgress());
		assertEquals(0, player.getLocalTime());
	}

	@Test
	public void playAfterFastAndPausePlaysTheFileOn() throws Exception {
		Activity main = start();
		record(loggedIn(), 0, 3000);
		RecordPlayActivity play = openPlayer(main, 0);
		SCMediaPlayer player = SCMediaPlayer.getInstance();
		play.findViewById(R.id.playfast_btn).performClick();
		// Fast sets the button to play; play then pause.
		play.findViewById(R.id.playplay_btn).performClick();
		play.findViewById(R.id.playplay_btn).performClick();
		assertEquals(play.getString(R.string.msg_pause), text(play, R.id.localplay_state_text));
		long paused = player.getLocalTime();
		play.findViewById(R.id.playplay_btn).performClick();
		assertEquals(play.getString(R.string.playing), text(play, R.id.localplay_state_text));
		// Resuming must move the time on past the paused point, not leave the file still.
		await(() -> player.getLocalTime() > paused);
	}

	@Test
	public void aSnapshotWhilePlayingIsSavedAsAnImageThenStopEndsTheFile() throws Exception {
		Activity main = start();
		record(loggedIn(), 2, 1500);
		RecordPlayActivity play = openPlayer(main, 0);
		play.findViewById(R.id.snapshot_btn).performClick();
		idle();
		List<String> images = rows("images");
		assertEquals(1, images.size());
		// Channel index 2 is stored one-based as "3".
		assertTrue(images.get(0).startsWith("3 "));
		// substring(2) strips "3 " to leave the file name.
		assertTrue(image(images.get(0).substring(2)).length() > 0);
		assertEquals(play.getString(R.string.msg_screenshot_save_succeed), ShadowToast.getTextOfLatestToast());
		// Stop ends the file at once.
		play.findViewById(R.id.playstop_btn).performClick();
		assertEquals("localStop", ShadowMobileAPI.commands.get(ShadowMobileAPI.commands.size() - 1));
		assertEquals(0, SCMediaPlayer.getInstance().getLocalTime());
	}

	@Test
	public void selectedRecordingsAreSharedAndDeletedThenAllAreCleared() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		String oldest = record(dev, 0, 100);
		// Each recording starts in a later second, since the grid orders files by their names'
		// seconds; so cell 0 is the newest and cell 2 the oldest.
		nextSecond();
		String middle = record(dev, 1, 100);
		nextSecond();
		String newest = record(dev, 2, 100);
		RecordGridActivity grid = openGrid(main);
		GridView cells = grid.findViewById(R.id.record_gridview);

		// A long press starts the selection; a tap adds to it. Newest first.
		press(cells, 0);
		tap(cells, 2);
		assertEquals(grid.getString(R.string.bt_delete) + "(2)",
				((ButtonIconText) grid.findViewById(R.id.video_del_btn)).getTextView().getText().toString());
		grid.findViewById(R.id.video_share).performClick();
		// Sharing goes through a chooser whose EXTRA_INTENT holds the send intent.
		Intent chooser = shadowOf(grid).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("video/*", share.getType());
		// Both selected files go out in one send, newest first.
		assertEquals(List.of(Uri.fromFile(video(newest)), Uri.fromFile(video(oldest))),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		grid.findViewById(R.id.video_del_btn).performClick();
		answer(grid.getString(R.string.confirm));
		// Only the middle recording stays, its channel index 1 stored as "2".
		assertEquals(List.of("2 " + middle), rows("videos"));
		assertFalse(video(newest).exists() || video(oldest).exists());
		assertTrue(video(middle).exists());
		assertEquals(1, cells(cells).size());

		grid.findViewById(R.id.video_clear_btn).performClick();
		answer(grid.getString(R.string.confirm));
		await(() -> rows("videos").isEmpty() && cells(cells).isEmpty());
		assertFalse(video(middle).exists());
	}

	@Test
	public void aMinuteAndAnHourAreShownInTheNextUnit() throws Exception {
		Activity main = start();
		// The hour is saved first and the minute a second later, so the minute recording is cell
		// 0.
		longRecording(0, 3600000);
		nextSecond();
		longRecording(0, 60000);
		GridView grid = openGrid(main).findViewById(R.id.record_gridview);
		tap(grid, 0);
		RecordPlayActivity play = next();
		// 60000 ms fills a whole minute and shows as 00:01:00, not 00:00:60; the hour likewise
		// shows as 01:00:00.
		assertEquals("00:01:00", text(play, R.id.localplay_duration_text));
		play.finish();
		tap(grid, 1);
		assertEquals("01:00:00", text(next(), R.id.localplay_duration_text));
	}

	private static SnapShotGridActivity openImages(Activity main) throws Exception {
		menu(main, R.drawable.menu_image);
		tap((ListView) main.findViewById(R.id.devicelistview), 0);
		return next();
	}

	/**
	 * Snapshots of channels 1 to n, a second apart (the lists order them by their names' seconds):
	 * newest first.
	 */
	private static List<String> snapshots(int n) throws Exception {
		EyeHomeDevice dev = loggedIn();
		List<String> names = new ArrayList<String>();
		for (int ch = 0; ch < n; ch++) {
			if (ch > 0) {
				nextSecond();
			}
			// Inserting at 0 keeps the list newest first: for n = 3 it holds channels 2, 1, 0, the
			// order of the grid's cells.
			names.add(0, snapshot(dev, ch));
		}
		return names;
	}

	@Test
	public void imagesAreListedByDeviceAndMonth() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = loggedIn();
		snapshot(dev, 0);
		snapshot(dev, 2);
		menu(main, R.drawable.menu_image);
		ListView devices = main.findViewById(R.id.devicelistview);
		View row = cells(devices).get(0);
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals(DEVICE, ((TextView) row.findViewById(R.id.item_device_name)).getText().toString());
		tap(devices, 0);
		GridView grid = ((Activity) next()).findViewById(R.id.snapshot_gridview);
		assertEquals(2, cells(grid).size());
		String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
		assertEquals(month, ((TextView) grid.getChildAt(0).findViewById(R.id.header)).getText().toString());
	}

	@Test
	public void anImageIsShownFullScreenSwipedAndPlayedAsASlideshow() throws Exception {
		Activity main = start();
		List<String> names = snapshots(3);
		SnapShotGridActivity grid = openImages(main);
		// Cell 1 of three is channel index 1's image, so the pager opens at index 1 and shows
		// "2/3".
		tap(grid.findViewById(R.id.snapshot_gridview), 1);
		SnapshotDisplayActivity show = next();
		ViewPager pager = show.findViewById(R.id.snapshot_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(show, R.id.image_position_text));
		assertEquals(names.get(1), text(show, R.id.image_name_text));
		assertEquals(DEVICE, text(show, R.id.image_device_text));

		// One swipe goes to the last page, channel index 0's image, labelled channel 1.
		swipe(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", text(show, R.id.image_position_text));
		assertEquals(names.get(2), text(show, R.id.image_name_text));
		assertEquals(show.getString(R.string.channel) + "1", text(show, R.id.image_channel_text));

		// The slideshow turns a page every 2.5 s, from the last back to the first.
		show.findViewById(R.id.image_play_btn).performClick();
		// The slideshow wraps from the last page back to the first; await allows up to 15 s for
		// the 2.5 s turn.
		await(() -> pager.getCurrentItem() == 0);
		assertEquals("1/3", text(show, R.id.image_position_text));
		show.findViewById(R.id.image_play_btn).performClick();
	}

	@Test
	public void imagesAreSharedDeletedAndSentByEmail() throws Exception {
		Activity main = start();
		// names holds channels 3, 2, 1, 0, newest first.
		List<String> names = snapshots(4);
		SnapShotGridActivity grid = openImages(main);
		GridView cells = grid.findViewById(R.id.snapshot_gridview);

		// Two selected images go out in one share, then are deleted.
		press(cells, 0);
		// Cell 0 (channel index 3) is long-pressed and cell 2 (channel index 1) tapped.
		tap(cells, 2);
		grid.findViewById(R.id.image_share).performClick();
		Intent share = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("image/*", share.getType());
		// The share lists channel index 1's image before channel index 3's.
		assertEquals(List.of(Uri.fromFile(image(names.get(2))), Uri.fromFile(image(names.get(0)))),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		grid.findViewById(R.id.image_del_btn).performClick();
		answer(grid.getString(R.string.confirm));
		// Rows come back in id order, oldest first: channel index 0 as "1" and index 2 as "3".
		assertEquals(List.of("1 " + names.get(3), "3 " + names.get(1)), rows("images"));
		assertFalse(image(names.get(0)).exists() || image(names.get(2)).exists());
		assertEquals(2, cells(cells).size());

		// Out of the selection ("Cancel" in the head), a tap shows the image; it is sent by e-mail
		// with the file attached, then deleted.
		grid.findViewById(R.id.remoteplayback_head).findViewById(R.id.next_text).performClick();
		// After the delete, cell 0 is the newest image left, channel index 2's, names.get(1).
		tap(cells, 0);
		SnapshotDisplayActivity show = next();
		show.findViewById(R.id.image_send_btn).performClick();
		Intent mail = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail attaches the file of the image shown.
		assertEquals(Uri.fromFile(image(names.get(1))), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The mail body names the device.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DEVICE));
		show.findViewById(R.id.image_delete_btn).performClick();
		answer(show.getString(R.string.confirm));
		// Deleting from the viewer removes both file and row, leaving only channel index 0's
		// image.
		assertFalse(image(names.get(1)).exists());
		assertEquals(List.of("1 " + names.get(3)), rows("images"));
		assertEquals("1/1", text(show, R.id.image_position_text));
		show.finish();

		// Back on the grid: clear all.
		grid.findViewById(R.id.image_clear_btn).performClick();
		answer(grid.getString(R.string.confirm));
		await(() -> rows("images").isEmpty());
		assertFalse(image(names.get(3)).exists());
	}
}
