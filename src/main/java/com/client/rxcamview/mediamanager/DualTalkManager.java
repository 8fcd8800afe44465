package com.client.rxcamview.mediamanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.network.SCDevice;

/**
 * Two-way talk with one device at a time: the microphone is recorded (8 kHz, mono, 16-bit PCM)
 * and sent to the device while talk is on. The screen hears of it through its handler:
 * 163 with arg1 = arg2 = 1 when talk starts and 0 when it ends (talk button and the windows' talk
 * sign), 165 when the device or the microphone cannot be had.
 */
public class DualTalkManager {
	private static final int SAMPLE_RATE = 8000;
	// 40 ms of sound per packet.
	private static final int FRAME_SIZE = 640;

	private static DualTalkManager dualTalkManager = null;
	private Handler mHandler;
	private Context mContext;
	private SCDevice mScDevice;
	private int mTalkDvrId = -1;
	private RecordThread mRecordThread;

	private DualTalkManager() {
	}

	public synchronized static DualTalkManager getInstance() {
		if (dualTalkManager == null) {
			dualTalkManager = new DualTalkManager();
		}
		return dualTalkManager;
	}

	public void init(Handler handler, Context context, SCDevice scDevice) {
		mHandler = handler;
		mContext = context;
		mScDevice = scDevice;
	}

	/**
	 * The talk button: ends the talk that is on; otherwise, or if that talk was with another
	 * device, starts talk with dvrId.
	 */
	public synchronized void doDualtalk(int dvrId) {
		int oldDvrId = mTalkDvrId;
		if (oldDvrId != -1) {
			stopTalk();
			if (oldDvrId == dvrId) {
				sendState(0);
				return;
			}
		}
		if (!startTalk(dvrId)) {
			sendState(0);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.ACTION_DUALTALK_FAIL_CONNECT);
			}
			return;
		}
		sendState(1);
	}

	/** Ends any talk, e.g. when the live screen goes away. */
	public synchronized void resetDualTalker() {
		if (mTalkDvrId != -1) {
			stopTalk();
			sendState(0);
		}
	}

	private boolean startTalk(int dvrId) {
		if (mScDevice == null || dvrId < 0) {
			return false;
		}
		if (mContext != null && mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		if (mScDevice.startDualTalk(dvrId) < 0) {
			return false;
		}
		mTalkDvrId = dvrId;
		mRecordThread = new RecordThread(dvrId);
		mRecordThread.start();
		return true;
	}

	private void stopTalk() {
		RecordThread thread = mRecordThread;
		mRecordThread = null;
		if (thread != null) {
			thread.isRecording = false;
			try {
				thread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mScDevice.stopDualTalk(mTalkDvrId);
		mScDevice.soundRecordStop();
		mTalkDvrId = -1;
	}

	private void sendState(int flag) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(Intents.ACTION_SET_SOUND_DUALTALK_BTN_IMAGE, flag, flag));
		}
	}

	/** The microphone could not be opened: talk is ended as if the button was pressed. */
	private synchronized void onRecordFailed(RecordThread thread) {
		if (thread == mRecordThread) {
			thread.isRecording = false;
			mRecordThread = null;
			stopTalk();
			sendState(0);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.ACTION_DUALTALK_FAIL_CONNECT);
			}
		}
	}

	private class RecordThread extends Thread {
		private final int dvrId;
		volatile boolean isRecording = true;

		RecordThread(int dvrId) {
			super("DualTalkRecord");
			this.dvrId = dvrId;
		}

		@Override
		public void run() {
			AudioRecord audioRecord = null;
			try {
				int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_SIZE * 4));
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					onRecordFailed(this);
					return;
				}
				audioRecord.startRecording();
				byte[] buffer = new byte[FRAME_SIZE];
				while (isRecording) {
					int size = audioRecord.read(buffer, 0, FRAME_SIZE);
					if (size > 0 && isRecording) {
						mScDevice.sendRecordData(buffer, size, dvrId);
					} else if (size < 0) {
						onRecordFailed(this);
						break;
					}
				}
			} catch (IllegalArgumentException e) {
				onRecordFailed(this);
			} catch (IllegalStateException e) {
				onRecordFailed(this);
			} finally {
				if (audioRecord != null) {
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						audioRecord.stop();
					}
					audioRecord.release();
				}
			}
		}
	}
}
