/*
 * Dialog with a countdown view and a timer text, exposed as public fields for callers to update.
 */
package com.client.rxcamview.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.client.rxcamview.R;

public class TimeDownDialog extends Dialog {
	public TimerCountdownView timedownview;
	public TextView time;

	public TimeDownDialog(Context context) {
		super(context, R.style.updatepasswdDialog);
		setContentView(R.layout.timedown_dialog);
		this.timedownview = ((TimerCountdownView) findViewById(R.id.timedownview));
		this.time = ((TextView) findViewById(R.id.timer));
		// Neither the back key nor an outside touch dismisses it, so code must call dismiss.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
	}
}
