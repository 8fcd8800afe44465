package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image view for snapshots in a pager: the picture is fitted to the centre, pinch or double tap
 * zooms it (up to 4x) and a drag moves it while zoomed. At an edge of a zoomed picture, or when it
 * is not zoomed, a horizontal drag goes to the pager. A single tap is a click.
 */
public class PhotoView extends ImageView
{
	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public PhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The fitting is done by mBaseMatrix, whatever scaleType the layout names.
		super.setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ViewParent parent = getParent();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(getScale() > 1.0f);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
		{
			mGestureDetector.onTouchEvent(event);
		}
		if (event.getPointerCount() > 1 && parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private float getScale()
	{
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Fits the picture to the centre of the view and drops any zoom. */
	private void resetMatrix()
	{
		// Called from ImageView's constructor before the fields exist.
		if (mBaseMatrix == null)
		{
			return;
		}
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		int viewW = getWidth();
		int viewH = getHeight();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewW > 0 && viewH > 0)
		{
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewW, viewH);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void zoom(float scale, float focusX, float focusY)
	{
		float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale));
		float factor = newScale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Keeps the picture on screen: centred along a side that fits, edge to edge otherwise. */
	private void applyMatrix()
	{
		RectF rect = getDisplayRect();
		if (rect != null)
		{
			mSuppMatrix.postTranslate(clampShift(rect.left, rect.right, getWidth()),
					clampShift(rect.top, rect.bottom, getHeight()));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private static float clampShift(float start, float end, int viewSize)
	{
		float size = end - start;
		if (size <= viewSize)
		{
			return (viewSize - size) / 2 - start;
		}
		if (start > 0)
		{
			return -start;
		}
		if (end < viewSize)
		{
			return viewSize - end;
		}
		return 0;
	}

	private RectF getDisplayRect()
	{
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
		{
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		return mRect;
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			zoom(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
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
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return performClick();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			zoom(getScale() > 1.0f ? 1.0f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
			return true;
		}

		/**
		 * Moves a zoomed picture. A drag that can move it no further sideways is handed to the
		 * pager, so the next picture can be reached from the edge.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			RectF rect = getDisplayRect();
			if (getScale() <= 1.0f || rect == null)
			{
				return false;
			}
			boolean atEdge = (distanceX < 0 && rect.left >= 0) || (distanceX > 0 && rect.right <= getWidth());
			ViewParent parent = getParent();
			if (atEdge && Math.abs(distanceX) > Math.abs(distanceY) && parent != null)
			{
				parent.requestDisallowInterceptTouchEvent(false);
			}
			mSuppMatrix.postTranslate(-distanceX, -distanceY);
			applyMatrix();
			return true;
		}
	}
}
