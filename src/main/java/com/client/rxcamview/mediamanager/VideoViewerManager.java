package com.client.rxcamview.mediamanager;

import com.client.rxcamview.util.DataObserver;

/**
 * Base of the viewer managers that DataUpdater calls back. The callback's
 * (type, data, reserve, dvrId, channel, flag) reaches the subclasses as
 * viewInfoUpdate(errorType = type, pos = data, newW = reserve, newH = 0, dvrId, channel, id = flag):
 * pos carries the stream status or the month's day mask, id the flag of the request.
 */
public abstract class VideoViewerManager implements DataObserver {

	public VideoViewerManager() {
	}

	/** A frame of (DVRId, ChnId) is ready; subclasses post it to their screen. */
	@Override
	public void viewUpdate(int DVRId, int ChnId, long Id) {
	}

	@Override
	public final void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
		viewInfoUpdate(type, data, reserve, 0, dvrId, channel, flag);
	}

	/** Subclasses pick the events of their own kind (1 live, 2 playback, search results). */
	public void viewInfoUpdate(int errorType, int pos, int newW, int newH,
			int DVRId, int ChnId, long Id) {
	}
}
