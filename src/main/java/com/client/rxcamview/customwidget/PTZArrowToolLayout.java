package com.client.rxcamview.customwidget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.client.rxcamview.R;

/**
 * Overlay of the four PTZ arrows on a phone video window: up and down centred on the top and
 * bottom edges, left and right centred on the side edges. The owner finds them by their ids
 * (R.id.ptzarrow*_btn) and sets one RepeatListener; the empty middle lets touches reach the video.
 */
public class PTZArrowToolLayout extends RelativeLayout {

	public PTZArrowToolLayout(Context context) {
		super(context);
		addArrow(context, R.id.ptzarrowup_btn, R.drawable.device_arrow_up, 0, RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.CENTER_HORIZONTAL);
		addArrow(context, R.id.ptzarrowdown_btn, R.drawable.device_arrow_down, 0,
				RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
		// the left arrow is the right one turned round
		addArrow(context, R.id.ptzarrowleft_btn, R.drawable.device_arrow_right, 180,
				RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL);
		addArrow(context, R.id.ptzarrowright_btn, R.drawable.device_arrow_right, 0,
				RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
	}

	private void addArrow(Context context, int id, int imageRes, float rotation, int edgeRule, int centerRule) {
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (48 * density);
		int pad = (int) (10 * density);
		RepeatingImageButton button = new RepeatingImageButton(context);
		button.setId(id);
		button.setImageResource(imageRes);
		button.setRotation(rotation);
		button.setBackground(StateColors.of(context, android.R.attr.state_pressed, R.color.list_transparent_click,
				R.color.transparent));
		button.setPadding(pad, pad, pad, pad);
		button.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(edgeRule);
		params.addRule(centerRule);
		addView(button, params);
	}
}
