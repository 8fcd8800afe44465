package com.client.rxcamview.hd.customwigdet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;

/**
 * Confirmation prompt of the tablet screens: a title, a message and OK/cancel buttons. Cancel only
 * closes it. OK closes it and, if a handler is set, sends it a message with the code given by the
 * caller; arg1 is the row position for the position form, otherwise the message's string id, and
 * setDialogInfo also puts its flag in obj as a Boolean.
 */
public class PromptDialog extends Dialog {

	private TextView mTitleView;
	private TextView mMessageView;
	private Button mOkButton;
	private Button mCancelButton;
	private Handler mHandler;
	private int mWhat;
	private int mArg1;
	private Object mObj;

	public PromptDialog(Context context) {
		super(context);
		initView(context);
	}

	public PromptDialog(Context context, Handler handler, int titleId, int msgId, int what) {
		this(context);
		setInfo(titleId, msgId, R.string.bt_confirm, R.string.bt_cancel, what, msgId, null, handler);
	}

	public PromptDialog(Context context, int pos, Handler handler, int titleId, int msgId, int what) {
		this(context);
		setInfo(titleId, msgId, R.string.bt_confirm, R.string.bt_cancel, what, pos, null, handler);
	}

	/**
	 * Refills a dialog created once and shown many times.
	 */
	public void setDialogInfo(int titleId, int msgId, int okId, int cancelId, int what, boolean flag, Handler handler) {
		setInfo(titleId, msgId, okId, cancelId, what, msgId, Boolean.valueOf(flag), handler);
	}

	private void setInfo(int titleId, int msgId, int okId, int cancelId, int what, int arg1, Object obj,
			Handler handler) {
		mTitleView.setText(titleId);
		mMessageView.setText(msgId);
		mOkButton.setText(okId);
		mCancelButton.setText(cancelId);
		mWhat = what;
		mArg1 = arg1;
		mObj = obj;
		mHandler = handler;
	}

	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 3);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(20);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setPadding(0, 0, 0, pad / 2);
		root.addView(mTitleView);

		mMessageView = new TextView(context);
		mMessageView.setTextSize(16);
		root.addView(mMessageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		mCancelButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
		mCancelButton.setText(R.string.bt_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(mCancelButton);
		mOkButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
		mOkButton.setText(R.string.bt_confirm);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(mWhat, mArg1, 0, mObj);
					mHandler.sendMessage(msg);
				}
			}
		});
		buttons.addView(mOkButton);
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}
}
