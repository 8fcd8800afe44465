package com.client.rxcamview.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a chosen number of milliseconds. It may be made and shown from any thread;
 * the toast itself is handled on the main thread.
 */
public class CustomToast {
	/** A shown toast is shown again this often while the duration lasts. */
	private static final int REPEAT_MS = 2000;

	private final Context context;
	private final CharSequence text;
	private final int duration;
	private final int length;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Toast toast;

	private CustomToast(Context context, CharSequence text, int duration, int length) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.text = text;
		this.duration = duration;
		this.length = length;
	}

	/**
	 * @param duration how long the text stays, in milliseconds
	 * @param length   Toast.LENGTH_SHORT or Toast.LENGTH_LONG for each showing
	 */
	public static CustomToast makeText(Context context, CharSequence text, int duration, int length) {
		return new CustomToast(context, text, duration, length);
	}

	public static CustomToast makeText(Context context, int resId, int duration, int length) {
		return new CustomToast(context, context.getText(resId), duration, length);
	}

	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				toast = Toast.makeText(context, text, length);
				toast.show();
				for (int at = REPEAT_MS; at < duration; at += REPEAT_MS) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.show();
						}
					}, at);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, Math.max(duration, 0));
			}
		});
	}
}
