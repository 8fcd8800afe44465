// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem (swipe-menu ListView library), written from the app's calls: one item of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class SwipeMenuItem {

	private final Context context;
	private int background;
	private int icon;
	int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	/** Drawable or colour resource drawn behind the icon. */
	public void setBackground(int resId) {
		background = resId;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	/** Drawable resource shown centred in the item. */
	public void setIcon(int resId) {
		icon = resId;
	}

	View createView() {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER);
		if (background != 0) {
			view.setBackgroundResource(background);
		}
		if (icon != 0) {
			view.setImageResource(icon);
		}
		return view;
	}
}
