package com.client.rxcamview.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the QR scanner (decode.CaptureActivity): opens the back camera onto the preview
 * surface, picks the preview size closest to the screen, and hands single preview frames to a
 * handler on request. Frames arrive through onPreviewFrame as NV21 data, whose first
 * width*height bytes are the luminance plane that the decoder reads.
 */
public final class CameraManager implements Camera.PreviewCallback {

	/** Side of the square scan frame: 5/8 of the screen's short side, kept within these bounds. */
	private static final int MIN_FRAME_SIDE = 240;
	private static final int MAX_FRAME_SIDE = 1200;

	private final Context context;
	private Camera camera;
	private boolean frontFacing;
	private int cameraOrientation = 90;
	private boolean previewing;
	private Point cameraResolution;
	private Rect framingRect;
	private Handler previewHandler;
	private int previewMessage;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * Opens the camera if needed and shows its preview on the holder.
	 *
	 * @throws IOException when there is no camera or the surface cannot be used
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = openBackCamera();
			if (theCamera == null) {
				throw new IOException("No camera could be opened");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		configure(theCamera);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			framingRect = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Also drops a pending frame request.
	 */
	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
	}

	/**
	 * Sets the preview up again for the current display, e.g. after a configuration change. A
	 * running preview is restarted, which drops a pending frame request.
	 */
	public synchronized void initCamera() {
		if (camera == null) {
			return;
		}
		boolean wasPreviewing = previewing;
		stopPreview();
		configure(camera);
		if (wasPreviewing) {
			startPreview();
		}
	}

	/**
	 * Turns the preview to the current display rotation and recomputes the scan frame.
	 */
	public synchronized void setCameraResolution() {
		framingRect = null;
		if (camera != null) {
			camera.setDisplayOrientation(getDisplayOrientation());
		}
	}

	public synchronized void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		if (flashModes != null && flashModes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Asks for the next preview frame. It is sent once to the handler as message what, with the
	 * frame's width in arg1, height in arg2 and the data in obj.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera theCamera) {
		Handler handler;
		int what;
		Point resolution;
		synchronized (this) {
			handler = previewHandler;
			what = previewMessage;
			resolution = cameraResolution;
			previewHandler = null;
		}
		if (handler != null && resolution != null && data != null) {
			handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
		}
	}

	/**
	 * The on-screen square the user is asked to aim at, centred on the screen.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			Point screen = getScreenResolution();
			int side = Math.min(screen.x, screen.y) * 5 / 8;
			side = Math.max(MIN_FRAME_SIDE, Math.min(MAX_FRAME_SIDE, side));
			side = Math.min(side, Math.min(screen.x, screen.y));
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The luminance of a whole preview frame; a code anywhere in view is read.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	private Camera openBackCamera() {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			// No camera list to read: take the default camera, if any, as a back camera.
			frontFacing = false;
			cameraOrientation = 90;
			return Camera.open();
		}
		int index = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				index = i;
				break;
			}
		}
		Camera.getCameraInfo(index, info);
		frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		cameraOrientation = info.orientation;
		return Camera.open(index);
	}

	private void configure(Camera theCamera) {
		Camera.Parameters parameters = theCamera.getParameters();
		Point screen = getScreenResolution();
		// Preview sizes are given in the sensor's landscape orientation.
		Point wanted = screen.x < screen.y ? new Point(screen.y, screen.x) : screen;
		Camera.Size best = findBestPreviewSize(parameters.getSupportedPreviewSizes(), wanted);
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
		}
		theCamera.setParameters(parameters);
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		cameraResolution = size != null ? new Point(size.width, size.height) : wanted;
		theCamera.setDisplayOrientation(getDisplayOrientation());
		framingRect = null;
	}

	/**
	 * The size with the aspect ratio nearest the screen's, then the one nearest in area.
	 */
	private static Camera.Size findBestPreviewSize(List<Camera.Size> sizes, Point wanted) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		double wantedRatio = (double) wanted.x / wanted.y;
		long wantedArea = (long) wanted.x * wanted.y;
		Camera.Size best = null;
		double bestRatioDiff = Double.MAX_VALUE;
		long bestAreaDiff = Long.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratioDiff = Math.abs((double) size.width / size.height - wantedRatio);
			long areaDiff = Math.abs((long) size.width * size.height - wantedArea);
			if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && areaDiff < bestAreaDiff)) {
				best = size;
				bestRatioDiff = ratioDiff;
				bestAreaDiff = areaDiff;
			}
		}
		return best;
	}

	private int getDisplayOrientation() {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int degrees = manager.getDefaultDisplay().getRotation() * 90;
		if (frontFacing) {
			return (360 - (cameraOrientation + degrees) % 360) % 360;
		}
		return (cameraOrientation - degrees + 360) % 360;
	}

	private Point getScreenResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
