package com.client.rxcamview.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Sound and vibration on a successful scan, or on a snapshot (isSnapshot: the camera shutter
 * sound instead of the beep). Follows the ringer: sound only in normal mode, vibration unless
 * silent. updatePrefs() reads the ringer again and is called on each resume.
 */
public final class BeepManager {

	private static final int BEEP_MS = 150;
	private static final long VIBRATE_MS = 200L;

	private final Context context;
	private final boolean isSnapshot;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean playBeep;
	private boolean vibrate;
	private MediaActionSound shutterSound;

	public BeepManager(Activity activity) {
		this(activity, false);
	}

	public BeepManager(Activity activity, boolean isSnapshot) {
		this.context = activity.getApplicationContext();
		this.isSnapshot = isSnapshot;
		updatePrefs();
	}

	public synchronized void updatePrefs() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		playBeep = ringerMode == AudioManager.RINGER_MODE_NORMAL;
		vibrate = ringerMode != AudioManager.RINGER_MODE_SILENT;
	}

	public synchronized void playBeepSoundAndVibrate() {
		if (playBeep) {
			if (isSnapshot && Build.VERSION.SDK_INT >= 16) {
				if (shutterSound == null) {
					shutterSound = new MediaActionSound();
				}
				shutterSound.play(MediaActionSound.SHUTTER_CLICK);
			} else {
				beep();
			}
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_MS);
			}
		}
	}

	private void beep() {
		final ToneGenerator tone;
		try {
			tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME * 3 / 4);
		} catch (RuntimeException e) {
			// The audio system can refuse a tone generator; the scan still goes on silently.
			return;
		}
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tone.release();
			}
		}, BEEP_MS + 50);
	}
}
