// Stand-in for com.gc.materialdesign.views.Dialog (Material Design widget library), written from the app's calls: a dialog with a title, a message and cancel/accept buttons.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A null title or message is left out; a null cancelText or acceptText leaves that button out.
 * Either button closes the dialog, then calls its listener, if one is set, with the button.
 */
public class Dialog extends android.app.Dialog {

	private View.OnClickListener onAccept;
	private View.OnClickListener onCancel;

	public Dialog(Context context, String title, String message, String cancelText, String acceptText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 3);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(20);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setPadding(0, 0, 0, pad / 2);
			root.addView(titleView);
		}
		if (message != null) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextSize(16);
			root.addView(messageView);
		}
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		if (cancelText != null) {
			buttons.addView(button(context, cancelText, false));
		}
		if (acceptText != null) {
			buttons.addView(button(context, acceptText, true));
		}
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Button button(Context context, String label, final boolean accept) {
		Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				View.OnClickListener listener = accept ? onAccept : onCancel;
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return button;
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		onAccept = listener;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener) {
		onCancel = listener;
	}
}
