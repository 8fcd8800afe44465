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
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.SnapShotGridActivity;
import com.client.rxcamview.activity.SnapshotDisplayActivity;
import com.client.rxcamview.db.EyeHomeDevice;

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
 * Local images on the phone (I1-I3): side menu "images" -> SnapShotManagerActivity ->
 * SnapShotGridActivity -> SnapshotDisplayActivity, with snapshots that live view took on the
 * device stand-in ("Office DVR").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneImagesTest {

	@After
	public void tearDown() {
		end();
	}

	private static SnapShotGridActivity openGrid(Activity main) throws Exception {
		menu(main, R.drawable.menu_image);
		tap((ListView) main.findViewById(R.id.devicelistview), 0);
		return next();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Three snapshots, a second apart (the lists order them by their names' seconds): newest first. */
	private static List<String> threeSnapshots() throws Exception {
		EyeHomeDevice dev = login();
		List<String> names = new ArrayList<String>();
		for (int ch = 0; ch < 3; ch++) {
			if (ch > 0) {
				nextSecond();
			}
			names.add(0, snapshot(dev, ch));
		}
		return names;
	}

	@Test
	public void imagesAreListedByDeviceAndMonth() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = login();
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
		List<String> names = threeSnapshots();
		SnapShotGridActivity grid = openGrid(main);
		tap(grid.findViewById(R.id.snapshot_gridview), 1);
		SnapshotDisplayActivity show = next();
		ViewPager pager = show.findViewById(R.id.snapshot_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(show, R.id.image_position_text));
		assertEquals(names.get(1), text(show, R.id.image_name_text));
		assertEquals(DEVICE, text(show, R.id.image_device_text));

		swipe(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", text(show, R.id.image_position_text));
		assertEquals(names.get(2), text(show, R.id.image_name_text));
		assertEquals(show.getString(R.string.channel) + "1", text(show, R.id.image_channel_text));

		// The slideshow turns a page every 2.5 s, from the last back to the first.
		show.findViewById(R.id.image_play_btn).performClick();
		await(() -> pager.getCurrentItem() == 0);
		assertEquals("1/3", text(show, R.id.image_position_text));
		show.findViewById(R.id.image_play_btn).performClick();
	}

	@Test
	public void imagesAreDeletedSharedAndSentByEmail() throws Exception {
		Activity main = start();
		List<String> names = threeSnapshots();
		SnapShotGridActivity grid = openGrid(main);
		GridView cells = grid.findViewById(R.id.snapshot_gridview);

		// Two selected images go out in one share.
		press(cells, 0);
		tap(cells, 2);
		grid.findViewById(R.id.image_share).performClick();
		Intent share = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(List.of(Uri.fromFile(image(names.get(2))), Uri.fromFile(image(names.get(0)))),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// Out of the selection ("Cancel" in the head), a tap shows the image; it is sent by e-mail
		// with the file attached.
		grid.findViewById(R.id.remoteplayback_head).findViewById(R.id.next_text).performClick();
		tap(cells, 0);
		SnapshotDisplayActivity show = next();
		show.findViewById(R.id.image_send_btn).performClick();
		Intent chooser = shadowOf(show).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(image(names.get(0))), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DEVICE));

		// Deleting the shown image removes its file and row and shows the next one.
		show.findViewById(R.id.image_delete_btn).performClick();
		answer(show.getString(R.string.confirm));
		assertFalse(image(names.get(0)).exists());
		assertEquals(List.of("1 " + names.get(2), "2 " + names.get(1)), rows("images"));
		assertEquals("1/2", text(show, R.id.image_position_text));
		show.finish();

		// Back on the grid: clear all.
		grid.findViewById(R.id.image_clear_btn).performClick();
		answer(grid.getString(R.string.confirm));
		await(() -> rows("images").isEmpty());
		assertFalse(image(names.get(1)).exists() || image(names.get(2)).exists());
	}
}
