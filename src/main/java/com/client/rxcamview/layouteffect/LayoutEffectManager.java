package com.client.rxcamview.layouteffect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.client.rxcamview.R;

/**
 * Press effect of the player tool buttons: the tapped icon button fades its icon out, shows the
 * pressed background and takes no further taps; RESTORE_DELAY ms later message 10004 (arg1 0, obj
 * the button) goes to the screen's handler, which puts the icon, background and clicks back.
 */
public class LayoutEffectManager {
	private static final long RESTORE_DELAY = 300;
	private static final int MSG_RESTORE_ICON = 10004;

	private Handler mHandler;
	private Context mContext;

	public void init(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}

	/**
	 * Only an icon button (a LinearLayout whose first child is its ImageView) gets the effect,
	 * since the handler restores exactly that; text buttons and other views are left as they are.
	 * A button still in its effect is not restarted.
	 */
	public void delayTimeAndHideIcon(View v) {
		if (mHandler == null || mContext == null || !(v instanceof LinearLayout)) {
			return;
		}
		LinearLayout layout = (LinearLayout) v;
		if (layout.getChildCount() == 0 || !(layout.getChildAt(0) instanceof ImageView) || !layout.isClickable()) {
			return;
		}
		ImageView icon = (ImageView) layout.getChildAt(0);
		layout.setClickable(false);
		layout.setBackgroundResource(R.color.list_transparent_click);
		icon.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out));
		icon.setVisibility(View.INVISIBLE);
		Message msg = mHandler.obtainMessage(MSG_RESTORE_ICON, 0, 0, layout);
		mHandler.sendMessageDelayed(msg, RESTORE_DELAY);
	}
}
