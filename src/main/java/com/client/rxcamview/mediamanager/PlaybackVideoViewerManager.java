/*
 * Turns playback and record-search callbacks into messages on the Android Handler given to the
 * constructor. viewUpdate posts ACTION_REFRESH_VIDEO_VIEW with the device, channel and Id before
 * calling the superclass. viewInfoUpdate always calls the superclass first, then picks one of
 * three cases by errorType: a playback status, which processPlayRecordAction maps from pos; a
 * finished day search; or a finished month search. Each post is skipped when the handler is null.
 */
package com.client.rxcamview.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.client.rxcamview.viewdata.SearchDeviceDaysData;

public class PlaybackVideoViewerManager extends VideoViewerManager{
	 private final static String TAG = PlaybackVideoViewerManager.class.getSimpleName();
	 /**
	  * May be null; each post checks it first.
	  */
	 private Handler mHandler;
	 public PlaybackVideoViewerManager(Handler Handler){
		 super();
		 this.mHandler=Handler;
	 }
	 
	 
	@Override
	public void viewUpdate(int DVRId, int ChnId, long Id) {
		if(null != mHandler){
			Message message=mHandler.obtainMessage();
			message.what=Intents.ACTION_REFRESH_VIDEO_VIEW;
			message.obj=new PlayVideoData(DVRId, ChnId, Id);
			mHandler.sendMessage(message);
		}
		// Runs after the post, with or without a handler.
		super.viewUpdate(DVRId, ChnId, Id);
	}


	@Override
	public void viewInfoUpdate(int errorType, int pos, int newW, int newH,
			int DVRId, int ChnId, long Id) {
		super.viewInfoUpdate(errorType, pos, newW, newH, DVRId, ChnId, Id);
		// The first case compares errorType with an Intents constant, and the other two compare it
		// with PlayInfo codes. A type that matches none reaches only the superclass.
		if (errorType == Intents.PROCESS_PLAYBACK_RESULT) {
			processPlayRecordAction(errorType, pos, newW, newH, DVRId, ChnId, Id);
		}else if (errorType == PlayInfo.NetMsgSearchDayDone.getValue()) {
			processSearchDayRes(errorType, pos, newW, newH, DVRId, ChnId, Id);
		}else if (errorType == PlayInfo.NetMsgSearchMonthDone.getValue()) {
			if(null != mHandler){
				Message message=mHandler.obtainMessage();
				message.what=Intents.ACTION_SEARCH_CHANNEL_DAY;
				// Here pos, not ChnId, goes into SearchDeviceDaysData next to the device id and
				// Id.
				message.obj=new SearchDeviceDaysData(DVRId, pos, Id);
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * The device-info callback is accepted and dropped.
	 */
	@Override
	public void viewInfoUpdate(int errorType, int PAR_ChID,byte[] macAddr,
			byte[] id, byte[] deviceType, byte[] devicesoftwareversion,
			byte[] deviceip, byte[] devicenetmask, byte[] devicegateway,
			byte[] devicename) {
			
	}

	/*
	 * Action:processSearchDayRes
	 * Description: 处理日历搜索
	 */
	private void processSearchDayRes(int errorType, int pos, int newW, int newH,
			int DVRId, int ChnId, long Id) {
		if (null != mHandler) {
			Message message = mHandler.obtainMessage();
			// Only the ids travel with this message; the day's records are not attached.
			message.what = Intents.ACTION_SEARCH_DAY_DONE;
			message.obj = new PlayVideoData(DVRId, ChnId, Id);
			mHandler.sendMessage(message);
		}
	}
	
	/*
	 * Action:processPlayRecordAction
	 * Description: 处理回放
	 */
	private void processPlayRecordAction(int errorType, int pos, int newW, int newH,
			int DVRId, int ChnId, long Id) {
		if (null!=mHandler) {
			Message msg = mHandler.obtainMessage();
			// Codes are tried in order. If pos matches none, msg.what stays at 0 and the message
			// still goes out with the ids.
			if (pos == PlayInfo.NetMsgRecordPlayClosed.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_CLOSED;
			} else if (pos == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_NO_DATA;
			} else if (pos == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_WAIT_LOGIN;
			} else if (pos == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM;
			} else if (pos == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS;
			} else if (pos == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL;
			} else if (pos == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
				msg.what = Intents.NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK;
			}
			 msg.obj = new PlayVideoData(DVRId, ChnId, Id);
             mHandler.sendMessage(msg);
		}
	}
}
