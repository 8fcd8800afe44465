/*
 * Keeps one process-wide set of 72 video viewer layouts, built once when the singleton is first
 * requested and then shared through the returned array.
 */
package com.client.rxcamview.mediamanager;

import android.content.Context;

import com.client.rxcamview.customwidget.VideoViewerLayout;
import com.client.rxcamview.util.AppUtil;

public class VideoViewerModule {
	private static VideoViewerModule videoViewerManager = null;
	private Context context = null;
	/**
	 * Fixed at 72 slots; initVideoViews loops over the same literal, so both must change together.
	 */
	private VideoViewerLayout[] videoViewerLayouts = new VideoViewerLayout[72];
	
	private VideoViewerModule(Context context) {
		this.context = context;
		
		initVideoViews();
	}

	/***此处有同步锁;**/
	public synchronized static VideoViewerModule getInstance(Context context) {
		// Only the first caller's context is kept; later contexts are ignored.
		if (videoViewerManager == null) {
			videoViewerManager = new VideoViewerModule(context);
		}
		
		return videoViewerManager;
	}
	
	/*
	 * Action:initVideoViews
	 * Description: 初始化视频窗口
	 */
	public void initVideoViews() {
		// Calling this again replaces all 72 layouts. Each slot's refresh button is tagged with
		// its index, 0 to 71.
		for (int i = 0; i < 72; i++) {
			videoViewerLayouts[i] = new VideoViewerLayout(context);
			videoViewerLayouts[i].getVideoViewer().getmLiveRefreshBtn().setTag(i);
			// The plus button is tagged only when isTable is false.
			if (AppUtil.isTable == false) {
				videoViewerLayouts[i].getVideoViewer().getmLivePlusImageBtn().setTag(i);
			}
		}
	}
	
	/*
	 * Action:getVideoViewsLayout
	 * Description: 获取播放器控件集合
	 */
	public VideoViewerLayout[] getVideoViewsLayout() {
		// Returns the shared array itself, so a write by one caller is seen by all.
		return videoViewerLayouts;
	}
	
}
