package com.client.rxcamview.customwidget;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Calls onTick about once per second until mMillisInFuture has passed, then onFinish. The default
 * 181000 ms makes the first tick read just under 181 s, which shows as 3:00. The Handler binds to
 * the constructing thread's Looper, so create the timer on such a thread.
 */
public abstract class CountDownTimer {

  public long mMillisInFuture = 181000;

  private final long mCountdownInterval = 1000;

  private long mStopTimeInFuture;

  /**
   * boolean representing if the timer was cancelled
   */
  public boolean mCancelled = false;

  /**
   * Cancel the countdown.
   */
  public synchronized final void cancel() {
    mCancelled = true;
    mHandler.removeMessages(MSG);
  }

  public boolean ismCancelled() {
	return mCancelled;
}

public void setmMillisInFuture(long mMillisInFuture) {
	this.mMillisInFuture = mMillisInFuture;
}

/**
   * Start the countdown.
   */
  public synchronized final CountDownTimer start() {
    mCancelled = false;
    // A duration of zero or less finishes at once, with no tick.
    if (mMillisInFuture <= 0) {
      onFinish();
      return this;
    }
    // elapsedRealtime is not moved by wall-clock changes.
    mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
    mHandler.sendMessage(mHandler.obtainMessage(MSG));
    return this;
  }


  /**
   * Callback fired on regular interval.
   * @param millisUntilFinished The amount of time until finished.
   */
  public abstract void onTick(long millisUntilFinished);

  /**
   * Callback fired when the time is up.
   */
  public abstract void onFinish();


  private static final int MSG = 1;


  // handles counting down
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      // Locked with cancel, so a cancel that lands before this check stops the chain.
      synchronized (CountDownTimer.this) {
        if (mCancelled) {
          return;
        }

        final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

        if (millisLeft <= 0) {
          onFinish();
        } else if (millisLeft < mCountdownInterval) {
          // no tick, just delay until done
          sendMessageDelayed(obtainMessage(MSG), millisLeft);
        } else {
          long lastTickStart = SystemClock.elapsedRealtime();
          onTick(millisLeft);

          // take into account user's onTick taking time to execute
          long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

          // special case: user's onTick took more than interval to
          // complete, skip to next interval
          while (delay < 0) delay += mCountdownInterval;

          sendMessageDelayed(obtainMessage(MSG), delay);
        }
      }
    }
  };
}
