/*
 * Presents the shared video viewer layouts from VideoViewerModule as grid cells, so each cell is
 * one of those layout views itself rather than a view inflated for it. Every constructor reads the
 * module's layout array, sets each layout's background, and adds the layouts to an ArrayList in
 * array order. The four constructors differ only in whether they hand each layout a Handler and
 * which viewer buttons (refresh, plus, or both) get the supplied listeners. Reordering swaps list
 * entries and redraws the grid. The push, pop and PTZ calls then act on the layouts, either by
 * current list position or across the whole module array.
 */
package com.client.rxcamview.customadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.mediamanager.VideoViewerModule;
import com.gc.materialdesign.views.ButtonIcon;

import java.util.ArrayList;
import java.util.List;

public class DragGridViewAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = DragGridViewAdapter.class.getSimpleName();
	private Context context=null;
	/**
	 * Holds the same layout objects as the module array but in display order; exchange reorders
	 * only this list, so a list index and an array index can point at different layouts after a
	 * swap.
	 */
	private ArrayList<VideoViewerLayout> videoViewerLayoutList = null;
	public VideoViewerModule videoViewerModule=null;
	
	/**
	 * The module's array as read at construction, and read again by initPTZArrowTool.
	 */
	private VideoViewerLayout[] videoViewsLayout = null;
	
	public DragGridViewAdapter(Context ctx) {
		context = ctx;
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();
		videoViewerModule = VideoViewerModule.getInstance(context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		for (int i = 0; i < videoViewsLayout.length; i++) {
			videoViewsLayout[i].setBgColor(true);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	/**
	 * Also attaches the given touch and click listeners to the live refresh button of every
	 * viewer.
	 */
	public DragGridViewAdapter(Context ctx,View.OnTouchListener PushTouchListener, View.OnClickListener PushClickListener) {
		context = ctx;
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();
		videoViewerModule = VideoViewerModule.getInstance(context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		for (int i = 0; i < videoViewsLayout.length; i++) {
			videoViewsLayout[i].setBgColor(true);
			ButtonIcon refreshButtonIcon = videoViewsLayout[i].getVideoViewer().getmLiveRefreshBtn();
			refreshButtonIcon.setOnTouchListener(PushTouchListener);
			refreshButtonIcon.setOnClickListener(PushClickListener);
			videoViewerLayoutList.add(i,videoViewsLayout[i]);
		}
	}
	
	/**
	 * Gives every layout the handler and wires the listeners to each viewer's plus button instead
	 * of its refresh button.
	 */
	public DragGridViewAdapter(Context ctx, View.OnTouchListener PushTouchListener, View.OnClickListener PushClickListener, Handler mHandler) {
		context = ctx;
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();
		videoViewerModule = VideoViewerModule.getInstance(context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		for (int i = 0, len = videoViewsLayout.length; i < len; i++) {
			videoViewsLayout[i].setmHandler(mHandler);
			videoViewsLayout[i].setBgColor(true);
			ButtonIcon buttonIcon = videoViewsLayout[i].getVideoViewer().getmLivePlusImageBtn();
			buttonIcon.setOnTouchListener(PushTouchListener);
			buttonIcon.setOnClickListener(PushClickListener);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}
	
	/**
	 * Combines both wirings: the first listener pair goes on each plus button, the second on each
	 * refresh button, and each layout gets the handler.
	 */
	public DragGridViewAdapter(Context ctx, View.OnTouchListener PushTouchListener, View.OnClickListener PushClickListener,
							   View.OnTouchListener refreshButtonTouchListener, View.OnClickListener refreshButtonClickListener, Handler mHandler) {
		context = ctx;
		videoViewerLayoutList = new ArrayList<VideoViewerLayout>();
		videoViewerModule = VideoViewerModule.getInstance(context);
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		for (int i = 0, len = videoViewsLayout.length; i < len; i++) {
			videoViewsLayout[i].setmHandler(mHandler);
			videoViewsLayout[i].setBgColor(true);
			ButtonIcon buttonIcon = videoViewsLayout[i].getVideoViewer().getmLivePlusImageBtn();
			ButtonIcon refreshButtonIcon = videoViewsLayout[i].getVideoViewer().getmLiveRefreshBtn();
			buttonIcon.setOnTouchListener(PushTouchListener);
			buttonIcon.setOnClickListener(PushClickListener);
			refreshButtonIcon.setOnTouchListener(refreshButtonTouchListener);
			refreshButtonIcon.setOnClickListener(refreshButtonClickListener);
			videoViewerLayoutList.add(i, videoViewsLayout[i]);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return videoViewerLayoutList.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
    public int getItemViewType(int position) {
        return 0;
    }

	@Override
	public View getItem(int position) {
		// Positions at or past the end give null; a negative position reaches get and throws
		// IndexOutOfBoundsException.
		if (position >= videoViewerLayoutList.size()) {
			return null;
		}
		return videoViewerLayoutList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is not used; the stored layout object is returned, so a position always maps to
	 * whichever layout currently sits there in the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return videoViewerLayoutList.get(position);
	}
	
	/**
	 * Example with [A,B,C] and positions 0 and 2: set(0, C) returns A, then set(2, A) leaves
	 * [C,B,A]. Equal or too-large positions change nothing and skip the redraw.
	 */
	public void exchange(int srcPosition, int desPosition) {
		int size = videoViewerLayoutList.size();
		if (srcPosition < size && desPosition < size && srcPosition != desPosition) {
			VideoViewerLayout temp = videoViewerLayoutList.set(srcPosition, videoViewerLayoutList.get(desPosition));
			videoViewerLayoutList.set(desPosition, temp);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it alter what the grid shows.
	 */
	public List<VideoViewerLayout> getVideoViewerLayoutList() {
		return videoViewerLayoutList;
	}
	
	public void layoutPushVideoViewer(int position, boolean isUse) {
		// Out-of-range positions are ignored; otherwise the layout at that display position is
		// told to push its viewer.
		if (position < 0 || position >= videoViewerLayoutList.size()) {
			return;
		}
		VideoViewerLayout vLayout = videoViewerLayoutList.get(position);
		vLayout.pushVideoViewer();
	}
	
	public void layoutPopVideoViewer(int position) {
		if (position < 0 || position >= videoViewerLayoutList.size()) {
			return;
		}
		
		VideoViewerLayout vLayout = videoViewerLayoutList.get(position);
		// The layout's current width and height are handed over before popVideoViewer runs, so the
		// pop uses the size the cell has at that moment.
		vLayout.setPopVideoViewer(vLayout.getWidth(), vLayout.getHeight());
		vLayout.popVideoViewer();
	}
	
	public void initPTZArrowTool() {
		// Reads the module's array rather than the list, so every layout is reached regardless of
		// how cells were swapped.
		videoViewsLayout = videoViewerModule.getVideoViewsLayout();
		for (int i = 0, len = videoViewsLayout.length; i < len; i++) {
			videoViewsLayout[i].initPTZArrowLayout();
		}
	}
}
