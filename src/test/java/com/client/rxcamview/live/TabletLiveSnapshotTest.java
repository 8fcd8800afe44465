package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.time.Duration;

/**
 * On the tablet: the snapshot button saves the selected window's picture and lists it; the
 * picture flashed over that window is taken away a second later (message 130 names the window).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveSnapshotTest {

	@Test
	public void snapshotButtonSavesTheSelectedWindowsPicture() throws Exception {
		// The flash's fade runs only while the screen is drawn, as on a device; the host draws
		// only when settle() asks, so here the flash is taken away by the app's message 130.
		ShadowView.setUseRealViewAnimations(true);
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		drag(main, 0, 20, 20);
		await(() -> playing(1).size() == 4);
		tap(main, 1);

		main.findViewById(R.id.live_capture_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, gridWindow(main, 1).getShowImageView().getVisibility());
		await(() -> sent("snapshot").size() == 1);
		String path = sent("snapshot").get(0).split(" ")[3];
		assertEquals("snapshot 1 1 " + path, sent("snapshot").get(0));
		await(() -> new File(path).length() > 0 && DatabaseUtils.queryNumEntries(
				DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB(), "images") == 1);
		try (Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
				.rawQuery("select devicename, channel, imagename from images", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Office DVR", c.getString(0));
			assertEquals("2", c.getString(1));
			assertEquals(new File(path).getName(), c.getString(2));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.GONE, gridWindow(main, 1).getShowImageView().getVisibility());
	}
}
