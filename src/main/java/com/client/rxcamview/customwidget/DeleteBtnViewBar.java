package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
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
		mDelBtnBg.setBackgroundDrawable(selectable(R.color.transparent_menu, R.color.del_btn_bg_color));
		addView(mDelBtnBg, new LayoutParams(LayoutParams.MATCH_PARENT, height));

		mLiveDelBtn = new ImageView(context);
		mLiveDelBtn.setImageResource(R.drawable.common_delete);
		mLiveDelBtn.setBackgroundDrawable(selectable(R.color.transparent, R.color.list_transparent_click));
		mDelBtnBg.addView(mLiveDelBtn, new LayoutParams(height, height));

		TextView label = new TextView(context);
		label.setText(R.string.bt_delete);
		label.setTextColor(getResources().getColor(R.color.white));
		mDelBtnBg.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private StateListDrawable selectable(int normalColor, int selectedColor)
	{
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(getResources().getColor(selectedColor)));
		drawable.addState(new int[] {}, new ColorDrawable(getResources().getColor(normalColor)));
		return drawable;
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
