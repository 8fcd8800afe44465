package com.client.rxcamview.customwidget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items are grouped under headers: items next to each other with the same
 * header id share one header, made by getHeaderView for the first of them.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
