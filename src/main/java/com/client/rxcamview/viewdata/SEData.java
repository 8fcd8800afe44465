package com.client.rxcamview.viewdata;

/**
 * An inclusive start..end range of ints.
 */
public class SEData {
	private int start;
	private int end;

	public SEData(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
