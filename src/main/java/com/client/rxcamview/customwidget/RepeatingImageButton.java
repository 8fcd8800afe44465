package com.client.rxcamview.customwidget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Image button for hold-to-move controls: pressing it reports onRepeat(v, false) at once and
 * again every REPEAT_INTERVAL ms while it stays down; lifting the finger, a cancelled touch, or the
 * button being hidden or detached reports onRepeat(v, true) once.
 */
public class RepeatingImageButton extends ImageButton {

	public interface RepeatListener {
		void onRepeat(ImageView v, boolean isStop);
	}

	private static final long REPEAT_INTERVAL = 500;

	private RepeatListener mListener;
	private boolean mRepeating = false;

	private final Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			if (mRepeating) {
				report(false);
				postDelayed(this, REPEAT_INTERVAL);
			}
		}
	};

	public RepeatingImageButton(Context context) {
		super(context);
		setFocusable(true);
		setLongClickable(false);
	}

	public void setRepeatListener(RepeatListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			startRepeat();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		default:
			return true;
		}
	}

	private void startRepeat() {
		stopRepeat();
		mRepeating = true;
		report(false);
		postDelayed(mRepeater, REPEAT_INTERVAL);
	}

	private void stopRepeat() {
		if (mRepeating) {
			mRepeating = false;
			removeCallbacks(mRepeater);
			report(true);
		}
	}

	private void report(boolean isStop) {
		if (mListener != null) {
			mListener.onRepeat(this, isStop);
		}
	}

	private void release() {
		setPressed(false);
		stopRepeat();
	}

	/**
	 * Also called with GONE when the button is detached from its window
	 * (View.dispatchDetachedFromWindow).
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != VISIBLE) {
			release();
		}
	}

	@Override
	protected void onVisibilityChanged(android.view.View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility != VISIBLE) {
			release();
		}
	}
}
