package com.client.rxcamview.customwidget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Row of the phone side menu. The adapter sets the row id to the item's menu drawable id; a touch
 * down posts message 10007 with that id in arg1, so the menu highlights the row at once, before
 * the click switches the screen.
 */
public class MenuItemLinearLayout extends LinearLayout {
	private Handler mHandler;

	public MenuItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mHandler != null) {
			mHandler.obtainMessage(Intents.REFRASH_MENU_BACKGROUND, getId(), 0).sendToTarget();
		}
		return super.dispatchTouchEvent(ev);
	}
}
