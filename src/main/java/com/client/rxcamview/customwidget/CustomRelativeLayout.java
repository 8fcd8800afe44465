package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.client.rxcamview.R;

/**
 * Background of one video window: black behind a video, the default colour for an empty window,
 * and a frame drawn over the children while the window is the selected one.
 */
public class CustomRelativeLayout extends RelativeLayout
{
	private final Paint mFramePaint = new Paint();
	private boolean isSelect = false;

	public CustomRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(getResources().getColor(R.color.live_type_btn_sel));
		mFramePaint.setStrokeWidth(2 * getResources().getDimension(R.dimen.x1));
		setBGColor(false);
	}

	public void setSelect(boolean isSelect)
	{
		if (this.isSelect != isSelect)
		{
			this.isSelect = isSelect;
			invalidate();
		}
	}

	/** true: the colour of an empty window; false: black, as behind a video. */
	public void setBGColor(boolean isDefault)
	{
		setBackgroundColor(getResources().getColor(isDefault ? R.color.mainbg : R.color.black));
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Drawn after the children so that the video does not cover it.
		if (isSelect)
		{
			float half = mFramePaint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mFramePaint);
		}
	}
}
