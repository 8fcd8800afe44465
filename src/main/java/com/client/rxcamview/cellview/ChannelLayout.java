package com.client.rxcamview.cellview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The channel cells of a user right: channelNum cells, switched by a tap when editable is 1.
 */
public class ChannelLayout extends LinearLayout {

	private final ChannelCellView mMainView;

	public ChannelLayout(Context context, int editable, int channelNum) {
		super(context);
		mMainView = new ChannelCellView(context, editable == 1, channelNum);
		addView(mMainView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ChannelCellView getMainView() {
		return mMainView;
	}
}
