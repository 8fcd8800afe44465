package com.client.rxcamview.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Device/channel list of the favourites page (favorite_channels.xml). The group rows draw their
 * own expand arrow, so the list's default group indicator is removed.
 */
public class FavriteExpandableListView extends ExpandableListView {

	public FavriteExpandableListView(Context context) {
		this(context, null);
	}

	public FavriteExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGroupIndicator(null);
	}
}
