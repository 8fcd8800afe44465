package com.client.rxcamview.calview;

import android.graphics.RectF;

/**
 * One day of the calendar (month 1-12); its flag tells whether the device has recordings on it.
 */
public class Cell {

	private final int year;
	private final int month;
	private final int dayOfMonth;
	private boolean flag;
	final RectF bounds = new RectF();

	Cell(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public boolean getFlag() {
		return flag;
	}

	void setFlag(boolean flag) {
		this.flag = flag;
	}

	boolean isDay(int year, int month, int dayOfMonth) {
		return this.year == year && this.month == month && this.dayOfMonth == dayOfMonth;
	}
}
