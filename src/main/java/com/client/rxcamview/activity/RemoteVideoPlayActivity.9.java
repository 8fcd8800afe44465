package com.client.rxcamview.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.timebar.CalendarProgressBar;
import com.client.rxcamview.timebar.ShowTimeProgressBar;
import com.client.rxcamview.util.CrashHandler;
import com.client.rxcamview.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;

public class RemoteVideoPlayActivity extends AppBaseFragment {
	private ResideMenu resideMenu; // 侧边栏菜单控制类
	private DevicesManager mDevManager; // 设备管理

	//region 视频时间轴字段
	private CalendarProgressBar mCalendarProgressBar; // 时间轴操作类
	private ShowTimeProgressBar mShowTimeProgressBar; // 录像时间轴操作类
	//endregion

	//region 播放状态-时间轴状态字段
	private int mNormalScreenWidth; // 时间轴宽度
	private int mNormalScreenHeight; // 时间轴高度
	//endregion

	//region 操作对应分屏字段-状态字段
	private int isShowBarType; // 操作类型：0 截屏，1 录像
	private int mCurrPosition; // 当前操作位置
	//endregion



	//region 嵌套处理消息类
	static class ProcessHandler extends Handler {	//	静态Handler内部类，持有弱引用
        /**
         * Static nested class with only a weak reference, so messages still queued after the
         * activity is destroyed do not keep it in memory.
         */
        WeakReference<RemoteVideoPlayActivity> mWeakReference;	//	使用弱引用指向外部类实例
        public ProcessHandler(RemoteVideoPlayActivity remoteVideoPlayActivity) {
            mWeakReference = new WeakReference<>(remoteVideoPlayActivity);
        }
        @Override
        public void handleMessage(Message msg) {
			Bundle updataData;	// 数据传递
			if (null == mWeakReference) {
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-889");
			} else {
				RemoteVideoPlayActivity mRemoteVideoPlayActivity = mWeakReference.get();
				// The activity has already been collected; the message is dropped and only logged.
				if (null == mRemoteVideoPlayActivity) {
					CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-888");
				} else {
					// Only case 227 reads this bundle; when it is null, relay mode defaults to
					// false.
					updataData = msg.getData();	// 消息传递数据
					switch (msg.what) {
						// Cases that carry a PlayVideoData in obj ignore the message when obj is
						// null.
						case 109: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.startRender(playVideoData);
							}
							break;
						}
						// Drag start and drag stop act on the current operation position, not on a
						// message argument, so mCurrPosition must be set before these are sent.
						case 1002: {
							mRemoteVideoPlayActivity.getPlayVideoData(
									mRemoteVideoPlayActivity.mCurrPosition).setDragingTimeBar(true);
							break;
						}
						case 1001: {
							mRemoteVideoPlayActivity.dragStopToPlay(mRemoteVideoPlayActivity.mCurrPosition);
							break;
						}
						case 208: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.searchDayDetail(playVideoData);
							}
							break;
						}
						case 214: {
							mRemoteVideoPlayActivity.searchPlayTimeByChannel(msg.arg1);
							break;
						}
						case 26: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.progressPlaySuccessful(playVideoData);
							}
							break;
						}
						case 27: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.progressPlayFail(playVideoData);
							}
							break;
						}
						case 28: {
							PlayVideoData playVideoData = (PlayVideoData) msg.obj;
							if (null != playVideoData) {
								mRemoteVideoPlayActivity.progressManyOpteration(playVideoData);
							}
							break;
						}
						case 209: {
							mRemoteVideoPlayActivity.startTimeBarRefresh(msg.arg1); // 录像时间轴刷新
							break;
						}
						case 147: {
							mRemoteVideoPlayActivity.stopPlayVideoView(msg.arg1, false, true, true);
							mRemoteVideoPlayActivity.showToast(R.string.connect_fail);
							break;
						}
						case 153: {
							// arg1 is mapped to the operation position before the snapshot or
							// record call.
							int pos = mRemoteVideoPlayActivity.getOperationPos(msg.arg1);
							// Only 0 (screenshot) and 1 (recording) act; any other bar type drops
							// the message.
							if (0 == mRemoteVideoPlayActivity.isShowBarType) {
								mRemoteVideoPlayActivity.saveSnapshot(pos); // 截屏
							} else if (1 == mRemoteVideoPlayActivity.isShowBarType) {
								mRemoteVideoPlayActivity.changeRecordState(pos, true); // 开始或者停止录像
							}
							break;
						}
						case 106: {
							mRemoteVideoPlayActivity.showToast(R.string.msg_no_authority);
							break;
						}
						case 107:{
							mRemoteVideoPlayActivity.showToast(R.string.channel_authority_limited);
							break;
						}
						case 602: {
							mRemoteVideoPlayActivity.showToast(R.string.connect_fail);
							break;
						}
						case 501: {
							mRemoteVideoPlayActivity.showToast(R.string.msg_screenshot_save_succeed);
							break;
						}
						case 204: {
							// The time bar for channel arg1 is built with the stored normal-screen
							// size, so those fields must be set before this message arrives.
							mRemoteVideoPlayActivity.buildTimeBar(msg.arg1,
									mRemoteVideoPlayActivity.mNormalScreenWidth,
									mRemoteVideoPlayActivity.mNormalScreenHeight, false);
							break;
						}
						case 205: {
							mRemoteVideoPlayActivity.refreshSelectVideoTimeBar(msg.getData()
									.getLong("timestamp"), msg.arg1); // 刷新时间轴
							break;
						}
						case 210: {
							mRemoteVideoPlayActivity.resetProgreeDrag(msg.arg1);
							break;
						}
						case 123: {
							mRemoteVideoPlayActivity.restoreLiveStatus();
							mRemoteVideoPlayActivity.setSelectedVideoViewsBGColor();
							break;
						}
						case 105: {
							mRemoteVideoPlayActivity.removeLiveAnimAndView(msg.arg1, 0);
							break;
						}
						case 10004: {
							// arg1 selects the type of obj: 0 means a LinearLayout whose first
							// child must be an ImageView, anything else means an ImageView with
							// arg2 as the image resource. A mismatched obj throws
							// ClassCastException.
							if (msg.arg1 == 0) {
								LinearLayout linearLayout = (LinearLayout) msg.obj;
								linearLayout.setClickable(true);
								ImageView iv = (ImageView) linearLayout.getChildAt(0);
								linearLayout.setBackgroundResource(R.drawable.imagebutton);
								iv.setVisibility(View.VISIBLE);
							} else {
								ImageView iv = (ImageView) msg.obj;
								iv.setBackgroundResource(R.drawable.imagebutton);
								iv.setImageResource(msg.arg2);
							}
							break;
						}
						case 202: {
							mRemoteVideoPlayActivity.mCalendarProgressBar.invalidate(); // 时间轴刷新
							mRemoteVideoPlayActivity.mShowTimeProgressBar.invalidate();
							break;
						}
						case 227: {
							boolean isRelayMode = false;
							if (null != updataData) {
								isRelayMode = updataData.getBoolean("isRelayMode");
							}
							mRemoteVideoPlayActivity.stopLivePlay(msg.arg1, false, isRelayMode);
							break;
						}
						case 226: {
							Bundle bundle = msg.getData();
							// Missing keys give -1 for both data and flag.
							int data = bundle.getInt("data", -1);
							long flag = bundle.getLong("flag", -1);
							mRemoteVideoPlayActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg1);
							mRemoteVideoPlayActivity.setInformationBar(msg.arg1, msg.arg2, data,
									flag);
							break;
						}
						case 2002: {
							// Redraws both time bars without changing their data.
							if (null != mRemoteVideoPlayActivity.resideMenu) {
								mRemoteVideoPlayActivity.resideMenu.openMenu(R.drawable.menu_live);
							}
							break;
						}
						// Unknown message codes are ignored.
						default:
							break;
					}

				}
			}
        }
    }
    //endregion

}
