package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.client.rxcamview.R;

/**
 * Text field drawn as a single line under the text instead of a box; the line is thicker and
 * coloured while the field has focus.
 */
public class BottomLineEditText extends EditText {
	private final Paint mLinePaint = new Paint();
	private final float mDensity;

	public BottomLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		int padH = (int) (4 * mDensity);
		int padV = (int) (8 * mDensity);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(padH, padV, padH, padV);
	}

	/**
	 * Caps the field at half the screen width, so a long entry cannot push the form's other
	 * column off screen; a stretched table column can still make it wider.
	 */
	public void setmWidth(int screenWidth) {
		if (screenWidth > 0) {
			setMaxWidth(screenWidth / 2);
			requestLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean focused = isFocused();
		mLinePaint.setColor(focused ? getResources().getColor(R.color.button_background_color)
				: (isEnabled() ? Color.GRAY : Color.LTGRAY));
		mLinePaint.setStrokeWidth((focused ? 2 : 1) * mDensity);
		float y = getScrollY() + getHeight() - mLinePaint.getStrokeWidth() / 2;
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mLinePaint);
	}
}
