package com.client.rxcamview.camera;

import com.google.zxing.Result;

/**
 * A decoded code as the scanner hands it on. The codes this app reads (device IDs, addresses, its
 * own encoded device lists) are plain text, so the contents are the code's text unchanged.
 */
public class ResultHandler {

	private final Result rawResult;

	ResultHandler(Result rawResult) {
		this.rawResult = rawResult;
	}

	public CharSequence getDisplayContents() {
		String text = rawResult.getText();
		return text == null ? "" : text;
	}
}
