/*
 * Turns video callbacks for live preview into messages on the Android Handler given to the
 * constructor. viewUpdate posts ACTION_REFRESH_VIDEO_VIEW with a PlayVideoData of device id,
 * channel id and Id, then calls the superclass. viewInfoUpdate calls the superclass first and,
 * only for PROCESS_LIVE_RESULT, maps the status code in pos to one preview message. With a null
 * handler nothing is posted, but the superclass calls still run.
 */
package com.client.rxcamview.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.viewdata.PlayVideoData;

public class LiveVideoViewerManager extends VideoViewerManager{
	 private final static String TAG = LiveVideoViewerManager.class.getSimpleName();
	 /**
	  * Receiver of every message this class posts; it may be null, so each post checks it first.
	  */
	 private Handler mHandler;
	 public LiveVideoViewerManager(Handler Handler){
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
		// Runs after the post, and also when mHandler is null.
		super.viewUpdate(DVRId, ChnId, Id);
	}
	
	@Override
	public void viewInfoUpdate(int errorType, int pos, int newW, int newH,
			int DVRId, int ChnId, long Id) {
		super.viewInfoUpdate(errorType, pos, newW, newH, DVRId, ChnId, Id);
		// Other result types reach only the superclass.
		if (errorType == Intents.PROCESS_LIVE_RESULT) {
			processPreviewAction(errorType, pos, newW, newH, DVRId, ChnId, Id);
		}
	}
	
	/**
	 * The device-info callback is accepted and dropped here.
	 */
	@Override
	public void viewInfoUpdate(int errorType, int PAR_ChID,byte[] macAddr,
			byte[] id, byte[] deviceType, byte[] devicesoftwareversion,
			byte[] deviceip, byte[] devicenetmask, byte[] devicegateway,
			byte[] devicename) {
			
	}
	
	/*
	 * Action:processPreviewAction
	 * Description: 处理预览
	 */
	private void processPreviewAction(int errorType, int pos, int newW, int newH,
			int DVRId, int ChnId, long Id) {
		if (null!=mHandler) {
			Message msg = mHandler.obtainMessage();
			// pos carries the status code and is checked against the PlayInfo values in turn. If
			// none matches, msg.what keeps the 0 of a freshly obtained message, and the message is
			// still sent with the ids.
			if (pos == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_WAIT_LOGIN;
			} else if (pos == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM;
			} else if (pos == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS;
			} else if (pos == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL;
			} else if (pos == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_STREAM_CLOSED;
			} else if (pos == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_DEV_OFF_LIVE;
			} else if (pos == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_DEV_ON_LIVE;
			} else if (pos == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_CLOSE_VIDEO;
			} else if (pos == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				msg.what = Intents.NET_MSG_PREVIEW_MAX_PREV_NUM_ERR;
			}
			msg.obj = new PlayVideoData(DVRId, ChnId, Id);
            mHandler.sendMessage(msg);
		}
	}
}
