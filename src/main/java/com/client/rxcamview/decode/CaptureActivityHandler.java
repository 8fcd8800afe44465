package com.client.rxcamview.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.client.rxcamview.R;
import com.client.rxcamview.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Drives the QR scanner: asks the camera for one preview frame at a time, decodes it on a
 * separate thread and, on the main thread, either hands the result to
 * CaptureActivity.handleDecode or asks for the next frame. Without given formats only QR codes
 * are read.
 */
public final class CaptureActivityHandler extends Handler {

	private static final String BARCODE_BITMAP = "barcode_bitmap";

	public enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader multiFormatReader;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		decodeThread = new HandlerThread("DecodeThread");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};

		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public void handleMessage(Message msg) {
		if (state == State.DONE) {
			return;
		}
		if (msg.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (msg.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bitmap barcode = msg.getData().getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) msg.obj, barcode);
		} else if (msg.what == R.id.decode_failed) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread; results still on their way are dropped.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}

	/**
	 * Runs on the decode thread. data is a YUV (NV21) frame of width x height; a frame shorter
	 * than its luminance plane counts as unreadable.
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = null;
		if (data != null && width > 0 && height > 0 && data.length >= width * height) {
			source = cameraManager.buildLuminanceSource(data, width, height);
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				multiFormatReader.reset();
			}
		}
		if (rawResult != null) {
			Message message = obtainMessage(R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			obtainMessage(R.id.decode_failed).sendToTarget();
		}
	}

	/** A greyscale picture of the decoded frame at half size. */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}
}
