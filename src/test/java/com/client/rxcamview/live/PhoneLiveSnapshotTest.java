/*
 * Checks on the phone that the capture button, applied to window 0 while it plays channel 2, sends
 * one snapshot message. The picture must be written under the snapshot directory as a non-empty
 * file and listed by one row in the images table.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.client.rxcamview.R;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;

/** On the phone: a window's snapshot button saves the channel's picture and lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveSnapshotTest {

	@Test
	public void snapshotButtonSavesThePictureAndItsRow() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		pickChannel(main, 0, 2);
		await(() -> playing(1).equals(channels(2)));

		click(main, R.id.live_capture_btn);
		window(main, 0).getmOperationBtn().performClick();
		await(() -> sent("snapshot").size() == 1);
		// The picture path is the snapshot message's fourth space-separated field.
		String path = sent("snapshot").get(0).split(" ")[3];
		assertTrue(path.startsWith(ApplicationAttr.getSnapshotImageDir()));
		await(() -> new File(path).length() > 0);
		try (FileInputStream in = new FileInputStream(path)) {
			// The file must begin with 0xFF 0xD8, the JPEG start-of-image marker.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		await(() -> rows("images") == 1);
		try (Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
				.rawQuery("select devicename, channel, imagename from images", null)) {
			c.moveToFirst();
			assertEquals("Office DVR", c.getString(0));
			// Channel 2, as passed to pickChannel, is stored in the row as "3", one higher.
			assertEquals("3", c.getString(1));
			assertEquals(new File(path).getName(), c.getString(2));
		}
	}
}
