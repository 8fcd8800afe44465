/*
 * TextView that outlines its left, right and bottom edges with one-pixel white lines, leaving the
 * top edge undrawn.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.client.rxcamview.R;

public class OtherTextView extends TextView {
	private static final String TAG = OtherTextView.class.getSimpleName();

	private int mLayoutWidth;
	private int mLayoutHeight;

	private Paint paint = new Paint();

	private RectF rectF = new RectF();


	public OtherTextView(Context context) {
		super(context);
	}

	/**
	 * Only the XML-inflation constructor sets white text and makes the paint an anti-aliased
	 * one-pixel stroke.
	 */
	public OtherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTextColor(context.getResources().getColor(R.color.white));

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
	}

	public OtherTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mLayoutWidth = getMeasuredWidth();
		mLayoutHeight = getMeasuredHeight();

		// Nothing is drawn until the view has a measured size; subtracting 1 keeps each line on
		// the last pixel row or column, e.g. y=49 for a height of 50.
		if (mLayoutWidth > 0 && mLayoutHeight > 0) {
			paint.setColor(getResources().getColor(R.color.white));
			canvas.drawLine(0, 0, 0, mLayoutHeight - 1, paint);
			canvas.drawLine(mLayoutWidth - 1, 0, mLayoutWidth - 1 , mLayoutHeight - 1, paint);
			canvas.drawLine(0, mLayoutHeight -1, mLayoutWidth -1 , mLayoutHeight -1, paint);

		}
	}
}
