package com.client.rxcamview.local;

import static com.client.rxcamview.local.LocalMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.client.rxcamview.R;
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
 * Local images on the tablet (I1-I3): the "pictures" tab (PictureFragment: devices and days, a
 * grid of the day's images, the full-screen gallery), with snapshots that live view took on the
 * device stand-in ("Office DVR").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletImagesTest {

	@After
	public void tearDown() {
		end();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Three snapshots of channels 1-3: the day lists them oldest first. */
	private static List<String> threeSnapshots() throws Exception {
		EyeHomeDevice dev = login();
		List<String> names = new ArrayList<String>();
		for (int ch = 0; ch < 3; ch++) {
			names.add(snapshot(dev, ch));
		}
		return names;
	}

	@Test
	public void imagesAreListedByDeviceAndDay() throws Exception {
		Activity main = start();
		EyeHomeDevice dev = login();
		snapshot(dev, 0);
		snapshot(dev, 3);
		GridView grid = TabletRecordingsTest.openDay(main, "picture");
		List<View> rows = cells((ExpandableListView) main.findViewById(R.id.picture_list_expandble));
		assertEquals(DEVICE, ((TextView) rows.get(0).findViewById(R.id.favorite_channel_group_name_text)).getText());
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(day, ((TextView) rows.get(1).findViewById(R.id.picture_name_text)).getText());
		assertEquals(2, cells(grid).size());
	}

	@Test
	public void anImageIsShownFullScreenAndSwiped() throws Exception {
		Activity main = start();
		threeSnapshots();
		tap(TabletRecordingsTest.openDay(main, "picture"), 1);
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
		List<String> names = threeSnapshots();
		names.add(snapshot(login(), 3));
		GridView grid = TabletRecordingsTest.openDay(main, "picture");

		press(grid, 0);
		tap(grid, 0);
		tap(grid, 2);
		main.findViewById(R.id.share_picture).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(List.of(Uri.fromFile(image(names.get(0))), Uri.fromFile(image(names.get(2)))),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		main.findViewById(R.id.delete_picture).performClick();
		answer(main.getString(R.string.bt_delete));
		await(() -> rows("images").size() == 2);
		assertEquals(List.of("2 " + names.get(1), "4 " + names.get(3)), rows("images"));
		assertFalse(image(names.get(0)).exists() || image(names.get(2)).exists());

		// In the gallery, the shown image is deleted.
		main.findViewById(R.id.cancel_picture).performClick();
		tap(grid, 0);
		main.findViewById(R.id.delete_gallery_picture).performClick();
		answer(main.getString(R.string.bt_delete));
		assertEquals(List.of("4 " + names.get(3)), rows("images"));
		assertFalse(image(names.get(1)).exists());
		assertEquals("1/1", text(main, R.id.picture_index));

		main.findViewById(R.id.goback_btn).performClick();
		main.findViewById(R.id.clear_picture).performClick();
		answer(main.getString(R.string.bt_delete));
		await(() -> rows("images").isEmpty());
		assertFalse(image(names.get(3)).exists());
		assertEquals(0, cells((ExpandableListView) main.findViewById(R.id.picture_list_expandble)).size());
	}
}
