package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The video surface of one window: OpenGLRender draws the bound device channel into it, one frame
 * per DrawFrame. The picture can be zoomed (pinch, up to 4x) and, once zoomed, dragged.
 * With setConSume(true) the view reads its own touches (single player screens); otherwise it
 * leaves them to the grid around it, which feeds mDetector and mScaleDetector itself.
 */
public class OpenGLSurfaceView extends GLTextureView
{
	private static final float MAX_SCALE = 4.0f;

	public GestureDetector mDetector;
	public ScaleGestureDetector mScaleDetector;
	/** The picture is zoomed in; set when a pinch ends. */
	public boolean isZoonUp = false;
	/** The live zoom factor, 1.0 = whole picture. */
	public float mScale = 1.0f;

	private OpenGLRender mRenderer;
	private boolean isConsume = false;
	private final Matrix mMatrix = new Matrix();
	private float mTransX = 0;
	private float mTransY = 0;

	public OpenGLSurfaceView(Context context)
	{
		this(context, null);
	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mRenderer = new OpenGLRender();
		setRenderer(mRenderer);
		mDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public OpenGLRender getRenderer()
	{
		return mRenderer;
	}

	/** A new device or channel starts with the whole picture. */
	public void setRenderDevice(int dvrId, int channel)
	{
		if (mRenderer.getDeviceId() != dvrId || mRenderer.getDeviceChannel() != channel)
		{
			resetZoom();
		}
		mRenderer.setRenderDevice(dvrId, channel);
	}

	public void setClearFlag(boolean isClean)
	{
		mRenderer.clearScreen = isClean;
	}

	public void setConSume(boolean isConsume)
	{
		this.isConsume = isConsume;
	}

	public void DrawFrame()
	{
		requestRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// OpenGLRender sets its viewport from these, not from the surface callback.
		mRenderer.setmWidth(w);
		mRenderer.setmHeight(h);
		resetZoom();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isConsume)
		{
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
		{
			mDetector.onTouchEvent(event);
		}
		return true;
	}

	private void resetZoom()
	{
		mScale = 1.0f;
		isZoonUp = false;
		mTransX = 0;
		mTransY = 0;
		applyTransform();
	}

	/**
	 * Scales about the focus point, e.g. 2x at the centre of a 400x300 view moves the origin to
	 * (-200, -150). The picture always covers the view.
	 */
	private void zoomTo(float scale, float focusX, float focusY)
	{
		float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale));
		float factor = newScale / mScale;
		mTransX = focusX - (focusX - mTransX) * factor;
		mTransY = focusY - (focusY - mTransY) * factor;
		mScale = newScale;
		applyTransform();
	}

	private void applyTransform()
	{
		int w = getWidth();
		int h = getHeight();
		mTransX = Math.min(0, Math.max(w - w * mScale, mTransX));
		mTransY = Math.min(0, Math.max(h - h * mScale, mTransY));
		mMatrix.reset();
		mMatrix.postScale(mScale, mScale);
		mMatrix.postTranslate(mTransX, mTransY);
		setTransform(mMatrix);
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			if (mScale > 1.0f)
			{
				isZoonUp = true;
			}
			else
			{
				resetZoom();
			}
		}
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (!isZoonUp)
			{
				return false;
			}
			mTransX -= distanceX;
			mTransY -= distanceY;
			applyTransform();
			return true;
		}

		/**
		 * A double tap shows the whole picture again. Only a view that reads its own touches
		 * zooms 2x at the tap; in a grid the double tap switches full screen instead.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if (isZoonUp)
			{
				resetZoom();
			}
			else if (isConsume)
			{
				zoomTo(2.0f, e.getX(), e.getY());
				isZoonUp = true;
			}
			return true;
		}
	}
}
