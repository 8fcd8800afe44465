package com.client.rxcamview.customwidget.stickygridheaders;

import com.client.rxcamview.viewdata.MediaInfo;

import java.util.Comparator;

/**
 * Orders local media newest first, by month and then by day and time, so that the items of one
 * month (getTime(), "yyyy-MM") sit together, and within it those of one day. The day and time come
 * from getName(), "yyyy-MM-dd  HH:mm:ss" built from the file name; both compare as text.
 */
public class YMComparator implements Comparator<MediaInfo> {

	@Override
	public int compare(MediaInfo lhs, MediaInfo rhs) {
		int result = text(rhs.getTime()).compareTo(text(lhs.getTime()));
		if (result == 0) {
			result = text(rhs.getName()).compareTo(text(lhs.getName()));
		}
		return result;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
