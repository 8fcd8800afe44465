/*
 * Checks on the phone that the record button, applied through window 1's operation button, starts
 * recording that channel. It sends one liveStartRecord and one snapshot, writes a row to the
 * videos table and fills the thumbnail file. A second press on the same window sends
 * liveStopRecord, and the recorded file must then contain "duration=".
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
import java.nio.file.Files;

/** On the phone: a window's record button records the channel to a file, with its row and thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal-port")
public class PhoneLiveRecordTest {

	@Test
	public void recordButtonRecordsTheChannelUntilPressedAgain() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		pickAllChannels(main);
		await(() -> playing(1).size() == 4);

		click(main, R.id.live_record_btn);
		window(main, 1).getmOperationBtn().performClick();
		await(() -> sent("liveStartRecord").size() == 1 && sent("snapshot").size() == 1);
		// The file path is the fourth space-separated field, as in "liveStartRecord 1 1 <path>",
		// and the snapshot message is split the same way for the thumbnail path.
		String video = sent("liveStartRecord").get(0).split(" ")[3];
		String thumbnail = sent("snapshot").get(0).split(" ")[3];
		assertEquals("liveStartRecord 1 1 " + video, sent("liveStartRecord").get(0));
		assertTrue(video.startsWith(ApplicationAttr.getRecordVideoDir()));
		try (Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
				.rawQuery("select devicename, channel, videoname, imagename from videos", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Office DVR", c.getString(0));
			// Window 1's channel appears as 1 in the sent message but is stored as "2" in the row,
			// one higher.
			assertEquals("2", c.getString(1));
			assertEquals(new File(video).getName(), c.getString(2));
			// The row holds only file names, so each path is reduced with File.getName before
			// comparing.
			assertEquals(new File(thumbnail).getName(), c.getString(3));
		}
		await(() -> new File(thumbnail).length() > 0);

		window(main, 1).getmOperationBtn().performClick();
		await(() -> sent("liveStopRecord").size() == 1);
		assertEquals("liveStopRecord 1 1", sent("liveStopRecord").get(0));
		assertTrue(new String(Files.readAllBytes(new File(video).toPath())).contains("duration="));
	}
}
