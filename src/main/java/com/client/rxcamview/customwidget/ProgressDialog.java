package com.client.rxcamview.customwidget;

import android.content.Context;

import com.client.rxcamview.R;

/**
 * Wait dialog: Android's spinning progress dialog with "Please wait…" until setMsgText changes
 * the message.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setMessage(context.getString(R.string.wait_a_minute));
	}

	/**
	 * 0 sets the default "Please wait…" text.
	 */
	public void setMsgText(int resId) {
		setMessage(getContext().getString(resId != 0 ? resId : R.string.wait_a_minute));
	}
}
