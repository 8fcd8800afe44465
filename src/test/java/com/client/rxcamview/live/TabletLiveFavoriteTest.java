/*
 * Checks on the tablet that the favourite button marks the selected window's channel in
 * channelinfo, and that the device list then heads with a favourites group. Selecting through that
 * group's row must move the window selection, and a second press of the button clears the mark.
 * Window 2 is tapped before marking, so the marked channel is 2.
 */
package com.client.rxcamview.live;

import static com.client.rxcamview.live.LiveSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ExpandableListView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * On the tablet: the favourite button marks the selected window's channel, which then heads the
 * device list; tapping it there selects the window that plays it; a second press unmarks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletLiveFavoriteTest {

	@Test
	public void favouriteButtonMarksTheSelectedChannel() throws Exception {
		Activity main = startWith("Office DVR", 9000, "1234", 4);
		drag(main, 0, 20, 20);
		await(() -> playing(1).size() == 4);
		tap(main, 2);

		click(main, R.id.live_favorite_btn);
		try (Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
				.rawQuery("select devicename, chnum from channelinfo where favorite=1", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Office DVR", c.getString(0));
			assertEquals(2, c.getInt(1));
		}
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.device_list_expandble);
		GroupInfo favourites = (GroupInfo) list.getExpandableListAdapter().getGroup(0);
		assertEquals(true, favourites.isFavorite());
		tapRow(main, 0);
		// The favourites group's first child must be channel 2, the one just marked.
		assertEquals(2, ((ChildInfo) list.getExpandableListAdapter().getChild(0, 0)).getChannel());

		tap(main, 0);
		// With window 0 selected, tapRow(main, 1) must move the selection to the window playing
		// channel 2, as the sound button's "liveMute 1 2 0" confirms.
		tapRow(main, 1);
		click(main, R.id.live_sound_btn);
		assertEquals("liveMute 1 2 0", sent("liveMute").get(sent("liveMute").size() - 1));

		click(main, R.id.live_favorite_btn);
		// rows is given the table name with its where clause, and the count must fall from 1 to 0.
		assertEquals(0, rows("channelinfo where favorite=1"));
	}
}
