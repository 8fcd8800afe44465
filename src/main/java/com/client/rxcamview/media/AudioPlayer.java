/*
 * Keeps at most one streaming AudioTrack, with every method synchronized on the player: init
 * replaces it, write feeds it and starts it, and stop and destroy end it, with destroy also
 * releasing it.
 */
package com.client.rxcamview.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM audio that the native layer hands to MobileAPI.initAudio and MobileAPI.write.
 * Nothing calls play() for a stream, so write() starts the track.
 */
public class AudioPlayer {
	private AudioTrack audioTrack;

	public synchronized void init(int sampleRate, int format, int channels) {
		// Releases any earlier track first, so calling init again does not keep the old one alive.
		destroy();
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = format == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
		// getMinBufferSize returns a negative error code for an unsupported setup; the fallback is
		// one second of 16-bit sound, e.g. 8000 Hz mono gives 8000 * 1 * 2 = 16000 bytes.
		if (bufferSize <= 0) {
			bufferSize = sampleRate * channels * 2;
		}
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding,
				bufferSize * 2, AudioTrack.MODE_STREAM);
	}

	public synchronized void write(byte[] audio) {
		if (audioTrack == null || audio == null) {
			return;
		}
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
		audioTrack.write(audio, 0, audio.length);
	}

	public synchronized void play() {
		if (audioTrack != null) {
			audioTrack.play();
		}
	}

	public synchronized void stop() {
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			audioTrack.stop();
		}
	}

	public synchronized void destroy() {
		if (audioTrack != null) {
			stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
}
