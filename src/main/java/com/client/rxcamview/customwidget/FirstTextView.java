/*
 * TextView that draws a one-pixel white rectangle around its full measured bounds, after the
 * normal text drawing.
 */
package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.client.rxcamview.R;

public class FirstTextView extends TextView {
	private static final String TAG = FirstTextView.class.getSimpleName();

	private int mLayoutWidth;
	private int mLayoutHeight;

	private Paint paint = new Paint();

	public FirstTextView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, the one used for XML inflation, sets white text and makes the paint
	 * an anti-aliased one-pixel stroke.
	 */
	public FirstTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTextColor(getResources().getColor(R.color.white));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
	}

	public FirstTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mLayoutWidth = getMeasuredWidth();
		mLayoutHeight = getMeasuredHeight();


		// Nothing is drawn before measurement; the -1 keeps lines inside the view, e.g. a width of
		// 100 puts the right edge at x=99.
		if (mLayoutWidth > 0 && mLayoutHeight > 0) {
			paint.setColor(getResources().getColor(R.color.white));
			canvas.drawLine(0, 0, 0, mLayoutHeight - 1, paint);
			canvas.drawLine(mLayoutWidth -1 , 0, mLayoutWidth -1, mLayoutHeight -1, paint);
			canvas.drawLine(0, 0, mLayoutWidth -1, 0, paint);
			canvas.drawLine(0, mLayoutHeight -1, mLayoutWidth -1 , mLayoutHeight -1, paint);
		}
	}
}
