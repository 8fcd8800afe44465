package com.client.rxcamview.camera;

import android.app.Activity;

import com.google.zxing.Result;

/**
 * Builds the handler for a decoded code (CaptureActivity.handleDecode).
 */
public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
		return new ResultHandler(rawResult);
	}
}
