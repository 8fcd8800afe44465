package com.client.rxcamview.viewdata;

/**
 * A spinner item: an int value with the label shown for it (ArrayAdapter shows toString).
 */
public class PairData {
	private int value;
	private String name;

	public PairData(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
