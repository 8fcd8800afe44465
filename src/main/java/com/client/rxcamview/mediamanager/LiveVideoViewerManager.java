package com.client.rxcamview.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.viewdata.PlayVideoData;

/**
 * Passes live preview events from the base viewer manager on to the UI Handler as Messages. With a
 * null handler, only the base class sees the events.
 */
public class LiveVideoViewerManager extends VideoViewerManager{
	 private final static String TAG = LiveVideoViewerManager.class.getSimpleName();
	 private Handler mHandler;
	 public LiveVideoViewerManager(Handler Handler){
		 super();
		 this.mHandler=Handler;
	 }

	 
	@Override
	public void viewUpdate(int DVRId, int ChnId, long Id) {
		// Message 109 is posted before super runs, so it is queued whatever the base class then
		// does.
		if(null != mHandler){
			Message message=mHandler.obtainMessage();
			message.what=109;
			message.obj=new PlayVideoData(DVRId, ChnId, Id);
			mHandler.sendMessage(message);
		}
		super.viewUpdate(DVRId, ChnId, Id);
	}
	
	@Override
	public void viewInfoUpdate(int errorType, int pos, int newW, int newH,
			int DVRId, int ChnId, long Id) {
		super.viewInfoUpdate(errorType, pos, newW, newH, DVRId, ChnId, Id);
		// Every event reaches super, but only errorType 1 is turned into a preview state message.
		if (errorType == 1) {
			processPreviewAction(errorType, pos, newW, newH, DVRId, ChnId, Id);
		}
	}
	
	/**
	 * This overload drops the device-info event: nothing is forwarded and super is not called.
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
			// If pos matches none of these states, msg.what stays 0 from obtainMessage and the
			// message is still sent with the ids.
			if (pos == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
				msg.what = 13;
			} else if (pos == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
				msg.what = 14;
			} else if (pos == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
				msg.what = 15;
			} else if (pos == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
				msg.what = 16;
			} else if (pos == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
				msg.what = 17;
			} else if (pos == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
				msg.what = 18;
			} else if (pos == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
				msg.what = 19;
			} else if (pos == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				msg.what = 20;
			} else if (pos == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				msg.what = 21;
			}
			msg.obj = new PlayVideoData(DVRId, ChnId, Id);
            mHandler.sendMessage(msg);
		}
	}
}
