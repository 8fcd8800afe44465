package com.client.rxcamview.customwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Background of one colour while a view is in a state (pressed, selected) and of another
 * otherwise, for the widgets built in code.
 */
public final class StateColors {

	private StateColors() {
	}

	/**
	 * state: the state attribute, e.g. android.R.attr.state_pressed; the colours are resource ids.
	 */
	public static StateListDrawable of(Context context, int state, int stateColor, int normalColor) {
		Resources res = context.getResources();
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { state }, new ColorDrawable(res.getColor(stateColor)));
		drawable.addState(new int[0], new ColorDrawable(res.getColor(normalColor)));
		return drawable;
	}
}
