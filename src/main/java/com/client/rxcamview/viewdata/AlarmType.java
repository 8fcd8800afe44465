package com.client.rxcamview.viewdata;

/**
 * Display name of one pushed alarm type.
 */
public class AlarmType {
	private String name;

	public AlarmType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
