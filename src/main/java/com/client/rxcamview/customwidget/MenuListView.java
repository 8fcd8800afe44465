package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The side menu's list. Rows draw their own highlight (see MenuItemLinearLayout), so the list has
 * no divider, selector, scroll bar or over-scroll glow of its own.
 */
public class MenuListView extends ListView {

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		setDividerHeight(0);
		setSelector(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
