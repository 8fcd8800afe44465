package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.client.rxcamview.R;

/**
 * Bar shown across the top of the screen while a video window is dragged; dropping the window on
 * it closes that video. The owner selects the icon and the background while the dragged window is
 * over the bar, which turns the bar red.
 */
public class DeleteBtnViewBar extends FrameLayout {

	private static final float DIM_ALPHA = 0.6f;

	private ImageView mDelBtnBg;
	private ImageView mLiveDelBtn;

	public DeleteBtnViewBar(Context context) {
		super(context);
		int height = (int) context.getResources().getDimension(R.dimen.y20);

		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(context.getResources().getColor(R.color.del_btn_bg_color)));
		bg.addState(new int[] {}, new ColorDrawable(context.getResources().getColor(R.color.transparent_menu)));
		mDelBtnBg = new ImageView(context);
		mDelBtnBg.setBackgroundDrawable(bg);
		addView(mDelBtnBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));

		// The icon is dimmed until the dragged window reaches the bar.
		mLiveDelBtn = new ImageView(context) {
			@Override
			public void setSelected(boolean selected) {
				super.setSelected(selected);
				setAlpha(selected ? 1.0f : DIM_ALPHA);
			}
		};
		mLiveDelBtn.setImageResource(R.drawable.common_delete);
		mLiveDelBtn.setAlpha(DIM_ALPHA);
		addView(mLiveDelBtn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public ImageView getmLiveDelBtn() {
		return mLiveDelBtn;
	}

	public ImageView getmDelBtnBg() {
		return mDelBtnBg;
	}
}
