// Stand-in base for the com.gc.materialdesign button views, written from the app's calls: an icon and/or a text in a clickable row with a press ripple.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Reads only standard attributes: android:src for the icon, android:text, android:textColor and
 * android:textSize for the text. android:background, android:orientation and android:gravity are
 * read by View and LinearLayout themselves; the content is centred unless android:gravity is given.
 */
abstract class IconTextButton extends LinearLayout {

	/** In ascending id order, as obtainStyledAttributes requires. */
	private static final int[] ATTRS = { android.R.attr.textSize, android.R.attr.textColor,
			android.R.attr.src, android.R.attr.text };

	final ImageView icon;
	final TextView text;
	final RippleDrawable ripple;

	IconTextButton(Context context, AttributeSet attrs, boolean withIcon, boolean withText) {
		super(context, attrs);
		setClickable(true);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
			setGravity(Gravity.CENTER);
		}
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		icon = withIcon ? new ImageView(context) : null;
		if (icon != null) {
			icon.setImageDrawable(a.getDrawable(2));
			addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		text = withText ? new TextView(context) : null;
		if (text != null) {
			text.setText(a.getText(3));
			if (a.hasValue(1)) {
				text.setTextColor(a.getColorStateList(1));
			}
			if (a.hasValue(0)) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
			}
			addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		a.recycle();
		ripple = new RippleDrawable(ColorStateList.valueOf(0x33000000), null, new ColorDrawable(Color.WHITE));
		setForeground(ripple);
	}
}
