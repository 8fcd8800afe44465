/*
 * Builds the layout in the constructor and checks the input only when OK is pressed. doConfirm
 * refuses an empty password, then, with isConfirm, a mismatch with the second field; each refusal
 * shows a toast and returns. On success it closes the dialog first and then, if a handler was
 * given, sends it the password.
 */
package com.client.rxcamview.hd.customwigdet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.CustomToast;

/**
 * Asks for a new password (ConfUserEditLayout's password row). With isConfirm the password is
 * typed twice and both must match. An accepted password goes to the handler as message 136 with
 * the text under "passwd"; the dialog stays open while the input is refused.
 */
public class UpdatePasswdDialog extends Dialog {

	/**
	 * The what of the message the handler receives; public so the handler's code can match on it.
	 */
	public static final int MSG_UPDATE_PASSWD = 136;

	private Context mContext;
	private Handler mHandler;
	private boolean isConfirm;
	private EditText mPasswdEditText;
	private EditText mConfirmEditText;

	public UpdatePasswdDialog(Context context, boolean isConfirm, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;
		// Must be set before initView, which decides from it whether the confirm field is added.
		this.isConfirm = isConfirm;
		initView();
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (24 * mContext.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 3);

		TextView title = new TextView(mContext);
		title.setText(R.string.update_passwd_title);
		title.setTextSize(20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(0, 0, 0, pad / 2);
		root.addView(title);

		mPasswdEditText = newPasswdEditText(R.string.update_passwd_new_hint);
		root.addView(mPasswdEditText);
		if (isConfirm) {
			// Without isConfirm this field stays null; doConfirm reads it only when isConfirm is
			// true.
			mConfirmEditText = newPasswdEditText(R.string.update_passwd_confirm_hint);
			root.addView(mConfirmEditText);
		}

		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setGravity(Gravity.END);
		Button cancel = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
		cancel.setText(R.string.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(cancel);
		Button ok = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
		ok.setText(R.string.bt_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doConfirm();
			}
		});
		buttons.addView(ok);
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private EditText newPasswdEditText(int hintId) {
		EditText editText = new EditText(mContext);
		editText.setHint(hintId);
		editText.setSingleLine(true);
		// The password variation masks the typed characters; single line keeps Enter from adding a
		// newline.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return editText;
	}

	private void doConfirm() {
		String passwd = mPasswdEditText.getText().toString();
		// Only the empty string is refused; a password of spaces passes and is sent untrimmed.
		if ("".equals(passwd)) {
			CustomToast.makeText(mContext, R.string.user_password_not_null, 2000, 0).show();
			return;
		}
		// The comparison is exact and case-sensitive, e.g. "abc" against "ABC" is refused and the
		// dialog stays open.
		if (isConfirm && !passwd.equals(mConfirmEditText.getText().toString())) {
			CustomToast.makeText(mContext, R.string.user_password_confirm_fail, 2000, 0).show();
			return;
		}
		// Dismissed before sending, so the dialog closes even when no handler is set.
		dismiss();
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_UPDATE_PASSWD);
			Bundle data = new Bundle();
			data.putString("passwd", passwd);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
}
