// Stand-in for com.gc.materialdesign.views.ButtonIcon (Material Design widget library), written from the app's calls: a clickable icon.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The icon comes from android:src; screens change it through getIcon(). */
public class ButtonIcon extends IconTextButton {

	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs, true, false);
	}

	public ImageView getIcon() {
		return icon;
	}
}
