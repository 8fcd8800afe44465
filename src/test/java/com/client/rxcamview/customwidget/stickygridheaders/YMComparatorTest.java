package com.client.rxcamview.customwidget.stickygridheaders;

import static org.junit.Assert.assertEquals;

import com.client.rxcamview.viewdata.MediaInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The order of the local media grids: newest month first, and within it newest day and time first. */
public class YMComparatorTest {

	// As the database lists a file "yyyy_MM_dd_HH_mm_ss_SSS.jpg": its name and its "yyyy-MM" label.
	private static MediaInfo media(String y, String mo, String d, String h, String mi, String s) {
		String file = y + "_" + mo + "_" + d + "_" + h + "_" + mi + "_" + s + "_000.jpg";
		String name = y + "-" + mo + "-" + d + "  " + h + ":" + mi + ":" + s;
		return new MediaInfo("Garage", 1, name, file, "", "0", y + "-" + mo);
	}

	@Test
	public void monthsThenDaysNewestFirst() {
		List<MediaInfo> list = new ArrayList<MediaInfo>(Arrays.asList(
				media("2024", "02", "10", "08", "00", "00"),
				media("2023", "12", "31", "23", "59", "59"),
				media("2024", "03", "01", "07", "30", "00"),
				media("2024", "02", "28", "23", "00", "00"),
				media("2024", "03", "01", "09", "00", "00"),
				media("2024", "03", "15", "06", "00", "00")));
		Collections.sort(list, new YMComparator());

		List<String> names = new ArrayList<String>();
		for (MediaInfo mediaInfo : list) {
			names.add(mediaInfo.getName());
		}
		assertEquals(Arrays.asList(
				"2024-03-15  06:00:00",
				"2024-03-01  09:00:00",
				"2024-03-01  07:30:00",
				"2024-02-28  23:00:00",
				"2024-02-10  08:00:00",
				"2023-12-31  23:59:59"), names);
	}
}
