package com.client.rxcamview.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.rxcamview.R;

/**
 * Wait dialog: a spinning progress bar beside a message, "Please wait…" until setMsgText changes
 * it.
 */
public class ProgressDialog extends Dialog {
	private TextView mMsgText;

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		root.addView(progressBar);
		mMsgText = new TextView(context);
		mMsgText.setTextSize(16);
		mMsgText.setPadding(pad, 0, 0, 0);
		mMsgText.setText(R.string.wait_a_minute);
		root.addView(mMsgText);
		setContentView(root);
	}

	/**
	 * 0 sets the default "Please wait…" text.
	 */
	public void setMsgText(int resId) {
		mMsgText.setText(resId != 0 ? resId : R.string.wait_a_minute);
	}
}
