/*
 * Plays a four-channel device in the tablet's windows, selects window 3 and presses record twice,
 * checking the start and stop commands, the videos row, the thumbnail and the finished file. The
 * file paths are read back from the sent commands, then used to check the database and the disk.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** On the tablet: the record button records the selected window to a file, with its row and thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveRecordTest {

	@Test
	public void recordButtonRecordsTheSelectedWindowUntilPressedAgain() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		drag(main, 0, 20, 20);
		await(() -> playing(1).size() == 4);
		tap(main, 3);

		click(main, R.id.live_record_btn);
		await(() -> sent("liveStartRecord").size() == 1 && sent("snapshot").size() == 1);
		// The app picks the file names, so each path is taken from the fourth space-separated
		// field of its sent command.
		String video = sent("liveStartRecord").get(0).split(" ")[3];
		String thumbnail = sent("snapshot").get(0).split(" ")[3];
		assertEquals("liveStartRecord 1 3 " + video, sent("liveStartRecord").get(0));
		try (Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
				.rawQuery("select devicename, channel, videoname, imagename from videos", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Office DVR", c.getString(0));
			// The row stores the channel one-based: channel index 3 in the command is saved as
			// "4".
			assertEquals("4", c.getString(1));
			assertEquals(new File(video).getName(), c.getString(2));
			assertEquals(new File(thumbnail).getName(), c.getString(3));
		}
		await(() -> new File(thumbnail).length() > 0);

		click(main, R.id.live_record_btn);
		await(() -> sent("liveStopRecord").size() == 1);
		assertEquals("liveStopRecord 1 3", sent("liveStopRecord").get(0));
		assertTrue(new String(Files.readAllBytes(new File(video).toPath())).contains("duration="));
	}
}
