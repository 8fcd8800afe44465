package com.client.rxcamview.customwidget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;

/**
 * The delete bar shown at the top of the screen while a video window is dragged. The dragging
 * view selects the bar and its button while the window is over it, which turns them red; letting
 * go there closes the video.
 */
public class DeleteBtnViewBar extends LinearLayout
{
	private LinearLayout mDelBtnBg;
	private ImageView mLiveDelBtn;

	public DeleteBtnViewBar(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		int height = (int) getResources().getDimension(R.dimen.y55);

		mDelBtnBg = new LinearLayout(context);
		mDelBtnBg.setOrientation(HORIZONTAL);
		mDelBtnBg.setGravity(Gravity.CENTER);
		mDelBtnBg.setBackgroundDrawable(StateColors.of(context, android.R.attr.state_selected,
				R.color.del_btn_bg_color, R.color.transparent_menu));
		addView(mDelBtnBg, new LayoutParams(LayoutParams.MATCH_PARENT, height));

		mLiveDelBtn = new ImageView(context);
		mLiveDelBtn.setImageResource(R.drawable.common_delete);
		mLiveDelBtn.setBackgroundDrawable(StateColors.of(context, android.R.attr.state_selected,
				R.color.list_transparent_click, R.color.transparent));
		mDelBtnBg.addView(mLiveDelBtn, new LayoutParams(height, height));

		TextView label = new TextView(context);
		label.setText(R.string.bt_delete);
		label.setTextColor(getResources().getColor(R.color.white));
		mDelBtnBg.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getmLiveDelBtn()
	{
		return mLiveDelBtn;
	}

	public LinearLayout getmDelBtnBg()
	{
		return mDelBtnBg;
	}
}
