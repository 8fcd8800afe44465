package com.client.rxcamview.timebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** The time conversions the playback time bars and the alarm pushes rely on. */
public class TimeBarUtilTest {

	private static Calendar localTime(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar;
	}

	@Test
	public void playTimesInSecondsCompareWithCalendars() {
		Calendar played = localTime(2024, 3, 5, 10, 20, 30);
		assertEquals(played.getTimeInMillis(), TimeBarUtil.getTimeInMillis(played.getTimeInMillis() / 1000));
		assertEquals(1431598490000L, TimeBarUtil.getTimeInMillis(1431598490L));
	}

	@Test
	public void alarmTimesParseOrGiveNull() {
		assertEquals(localTime(2024, 3, 5, 10, 20, 30).getTime(), TimeBarUtil.getStr2DateTime("2024-03-05 10:20:30"));
		assertEquals(new Date(1431598490000L), TimeBarUtil.getStr2DateTime("1431598490"));
		assertNull(TimeBarUtil.getStr2DateTime("yesterday"));
		assertNull(TimeBarUtil.getStr2DateTime("2024-13-05 10:20:30"));
		assertNull(TimeBarUtil.getStr2DateTime("2024-03-05 10:20:30 extra"));
		assertNull(TimeBarUtil.getStr2DateTime(null));
	}

	@Test
	public void clockTimesBecomeSecondsOfTheDay() {
		assertEquals(0, TimeBarUtil.getSecondes(0, 0, 0));
		assertEquals(10 * 3600 + 20 * 60 + 30, TimeBarUtil.getSecondes(10, 20, 30));
		assertEquals(86399, TimeBarUtil.getSecondes(23, 59, 59));
	}
}
