/*
 * Each draw asks the CameraManager for the frame, so nothing is drawn until setCameraManager has
 * been called. lineTop is kept between draws: drawViewfinder sets it to -1, the next onDraw moves
 * it to the frame top, and each onDraw moves it down and asks for a redraw of the frame area 20 ms
 * later, which keeps the line moving. The line picture is cached and built again only when the
 * frame width changes or after recycleLineDrawable.
 */
package com.client.rxcamview.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.client.rxcamview.R;
import com.client.rxcamview.camera.CameraManager;

/**
 * Drawn over the camera preview: the screen outside the scan frame is dimmed, the frame has
 * corner marks, and a scan line runs down the frame while the scanner waits for a code.
 */
public final class ViewfinderView extends View {

	/**
	 * Milliseconds between animation steps; each onDraw schedules the next one itself.
	 */
	private static final long ANIMATION_DELAY = 20L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final float density;
	private CameraManager cameraManager;
	private Bitmap lineBitmap;
	/**
	 * Top of the scan line in pixels; -1 lies above any frame with a non-negative top, so the next
	 * draw restarts the line at frame.top.
	 */
	private int lineTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = context.getResources().getColor(R.color.transparent_menu);
		frameColor = context.getResources().getColor(R.color.button_background_color);
		// Turns dp into pixels for the corner sizes, the line height and the line's step per
		// frame.
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/** Redraws the viewfinder, e.g. when scanning starts again. */
	public void drawViewfinder() {
		lineTop = -1;
		invalidate();
	}

	/** Frees the scan line picture; it is made again on the next draw. */
	public void recycleLineDrawable() {
		if (lineBitmap != null) {
			lineBitmap.recycle();
			lineBitmap = null;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setShader(null);
		paint.setColor(maskColor);
		// The four bands cover everything outside the frame with no overlap: full-width strips
		// above and below, and side strips only as tall as the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// At density 2.0 each corner is two bars inside the frame, 40 px long and 8 px thick, one
		// along the top or bottom edge and one along the side.
		int cornerLength = (int) (20 * density);
		int cornerWidth = (int) (4 * density);
		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		Bitmap line = getLineBitmap(frame.width());
		// With frame top 100, bottom 400 and density 2, the line is 6 px and steps 6 px: 100, 106,
		// ... 394 still fits, 400 would pass the bottom and is reset to 100.
		if (lineTop < frame.top || lineTop + line.getHeight() > frame.bottom) {
			lineTop = frame.top;
		}
		canvas.drawBitmap(line, frame.left, lineTop, null);
		lineTop += (int) (3 * density);

		// Only the frame area is invalidated, the part where the line moves.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	private Bitmap getLineBitmap(int width) {
		// Built only when absent or when the frame width changed; both sizes are kept at least 1
		// px, since a bitmap can't have a zero size.
		if (lineBitmap == null || lineBitmap.getWidth() != width) {
			recycleLineDrawable();
			int lineHeight = Math.max(1, (int) (3 * density));
			lineBitmap = Bitmap.createBitmap(Math.max(1, width), lineHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(lineBitmap);
			Paint linePaint = new Paint();
			// Fades out towards both ends of the line.
			linePaint.setShader(new LinearGradient(0, 0, width, 0, new int[] { 0x00000000, frameColor, 0x00000000 },
					null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, lineHeight, linePaint);
		}
		return lineBitmap;
	}
}
