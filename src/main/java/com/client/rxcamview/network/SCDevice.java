/*
 * Process-wide singleton that forwards device, streaming, playback, search, configuration and talk
 * calls to the native MobileAPI, mostly unchanged. The MobileAPI reference is a static field
 * shared by instance and static methods; the constructor and the static snapshot helpers each
 * fetch it if it is still null. setDataUpdater registers the callback that native code reports
 * through. loginDevice is serialized and rejects null credentials, and logoutDevice runs on its
 * own thread. Live and playback controls call audioStop before forwarding, while recording, search
 * and configuration calls do not.
 */
package com.client.rxcamview.network;

import com.client.rxcamview.MobileAPI;
import com.client.rxcamview.viewdata.ConfDVRStreamData;
import com.client.rxcamview.viewdata.ConfInfoData;
import com.client.rxcamview.viewdata.ConfLiveData;
import com.client.rxcamview.viewdata.ConfLiveOsdSetData;
import com.client.rxcamview.viewdata.ConfNVRLiveData;
import com.client.rxcamview.viewdata.ConfNetworkData;
import com.client.rxcamview.viewdata.ConfScheduleData;
import com.client.rxcamview.viewdata.ConfStreamData;
import com.client.rxcamview.viewdata.ConfSubStreamData;
import com.client.rxcamview.viewdata.ConfUserData;
import com.client.rxcamview.viewdata.DevStatRptData;
import com.client.rxcamview.viewdata.LoginRsp;
import com.client.rxcamview.viewdata.PushInfoData;
import com.client.rxcamview.viewdata.RemoteChnStatusRptData;

import java.util.ArrayList;

public class SCDevice {
	private static int AUTO_DVRID = 1;
	public static final int TUNNEL_ER_DISCONNECTED = -30006;
	
	private static SCDevice scDevice = null;
	private DataReceiverInterface updater = null;
	/**
	 * Public and static so the static helpers can reach it before any instance exists; it stays
	 * null until the constructor or a snapshot helper fetches it.
	 */
	public static MobileAPI mobileApi = null;
	
	private SCDevice() {
		// Keeps any reference a static helper has already fetched.
		if(mobileApi == null)
		mobileApi = MobileAPI.getInstance();
	}
	
	public synchronized static SCDevice getInstance() {
		// The lock makes the null check and the creation one step, so concurrent first calls share
		// one instance.
		if(scDevice == null) {
			scDevice = new SCDevice();
		}
		
		return scDevice;
	}
	
	//设置Datacallback到Native
	public void setDataUpdater(DataReceiverInterface cb){
		// The first non-null callback is kept for good. A later, different cb is ignored, yet the
		// stored one is registered with native again. Passing null before any callback is stored
		// only prints an error.
		if(this.updater == null){
			this.updater = cb;
		}
		if(this.updater != null){
			mobileApi.setDataUpdater(this.updater);
		}else{
			System.err.println("DataReceiverInterface is null");
		}
	}
	
	public int init() {
		// Returns the native result unchanged, as most forwarders here do.
		return mobileApi.init();
	}
	
	public int initP2P(String p2pid, int nP2PType) {
		return mobileApi.initP2P(p2pid, nP2PType);
	}
	
	public void releaseP2P(int nP2PType) {
		mobileApi.releaseP2P(nP2PType);
	}
	
	public void opengl2Init() {
		mobileApi.opengl2Init();
	}

	/**
	 * Synchronized, so logins run one at a time. ddnsid is not used.
	 */
	public synchronized int loginDevice(String ip, String port, String username, String pwd, String ddnsid, int loginType, int dvrId, int p2pType, long flag, int mode) {
		// Credentials are packed in the order ip, port, username, password for the native login
		// call.
		String[] account = new String[4];
		account[0] = ip;
		account[1] = port;
		account[2] = username;
		account[3] = pwd;
		// Any null credential returns -1 without reaching native. Otherwise the native result is
		// returned.
		if(account[0] == null || account[1] == null || account[2] == null || account[3] == null){
			return -1;
		}
		return mobileApi.login(account, dvrId, loginType, p2pType, flag, mode);
	}

	public int getDeviceType(int DVRId) {
		return mobileApi.getDeviceType(DVRId);
	}
	
	public int logoutDevice(final int DVRId) {
		// Native logout runs on a new thread, so this method returns 1 at once whatever the native
		// result, and callers get no signal when it finishes.
		Thread logOut = new Thread() {
			public void run() {
				mobileApi.loginOut(DVRId);
			}

		};
		logOut.start();
		return 1;
	}
	
	//开启视频，视频预览
	public int liveStart(int DVRId, int ChnId, int streamtype, long Id) {
		// Any audio is stopped before the stream starts; the live and playback controls below take
		// the same first step.
		mobileApi.audioStop();
		return mobileApi.liveStart(DVRId, ChnId, streamtype, Id);
	}
	
	//停关闭视频，视频预览
	public int liveStop(int DVRId, int ChnId) {
		mobileApi.audioStop();
		return mobileApi.liveStop(DVRId, ChnId);
	}
	
	//关闭/开启声音
	public int liveMute(int DVRId, int ChnId, int bopen) {
		mobileApi.audioStop();
		return mobileApi.liveMute(DVRId, ChnId, bopen);
	}
	
	//开始录像
	public int liveStartRecord(int DVRId, int ChnId, String videopath) {
		return mobileApi.liveStartRecord(DVRId, ChnId, videopath);
	}
	
	//停止录像
	public int liveStopRecord(int DVRId, int ChnId) {
		return mobileApi.liveStopRecord(DVRId, ChnId);
	}
	
	//取消截图定时
	public static void snapshotCapture() {
		// The static helpers repeat the lazy fetch because they can run before getInstance has
		// built an instance.
		if(mobileApi == null)
			mobileApi = MobileAPI.getInstance();
		mobileApi.snapshotCapture();
	}
	
	//开启截图定时    
	public static int snapshot(int DVRId,int ChnId,String picPath,int isFromStop) {
		if(mobileApi == null)
			mobileApi = MobileAPI.getInstance();
		return mobileApi.snapshot(DVRId, ChnId, picPath,isFromStop);
	}
	
	//释放截图定时
	public static void releaseSnapshotCapture() {
		if(mobileApi == null)
			mobileApi = MobileAPI.getInstance();
		mobileApi.releaseSnapshotCapture();
	}
	
	//设置焦点窗口
	public void setFocusedView(int DVRId, int ChnId) {
		mobileApi.setFocusedView(DVRId, ChnId);
	}
	
	//开启回放
	public int playStart(int DVRId, int ChnId, int year, int month, int day, int h,
			int mt, int s, int endh, int endmt, int ends, boolean isSync, long Id,int type,int streamtype,int mode) {
		mobileApi.audioStop();
		// The trailing argument is always 0 here; callers cannot set it.
		return mobileApi.playStart(DVRId, ChnId, year, month, day, h, mt, s, endh, endmt, ends, isSync, Id,type,streamtype,mode, 0);
	}
	
	//停止回放
	public int playStop(int DVRId, int ChnId, boolean playsync) {
		mobileApi.audioStop();
		return mobileApi.playStop(DVRId, ChnId,playsync);
	}
	
	//暂停回放
	public int playPause(int DVRId, int ChnId) {
		mobileApi.audioStop();
		return mobileApi.playPause(DVRId, ChnId);
	}
	
	//继续回放
	public int playResume(int DVRId, int ChnId) {
		mobileApi.audioStop();
		return mobileApi.playResume(DVRId, ChnId);
	}
	
	//回放下一帧
	public int playSingleFrame(int DVRId, int ChnId) {
		mobileApi.audioStop();
		return mobileApi.playSingleFrame(DVRId, ChnId);
	}
	
	//关闭声音，开启声音
	public void playMute(int DVRId, int ChnId, int bopen) {
		mobileApi.audioStop();
		mobileApi.playMute(DVRId, ChnId, bopen);
	}
	
	//快进
	public void playFF(int DVRId, int ChnId, int nSlowPlayback,int mode) {
		mobileApi.audioStop();
		mobileApi.playFF(DVRId, ChnId, nSlowPlayback,mode);
	}
	
	//回放跳转
	public int playSeek(int DVRId, int ChnId, int year, int month, int day, int h,
			int mt, int s, int endh, int endmt, int ends, boolean isSync) {
		mobileApi.audioStop();
		// Uses the same date and time layout as playStart, but without the Id, type, stream type
		// and mode arguments.
		return mobileApi.playSeek(DVRId, ChnId, year, month, day, h, mt, s, endh, endmt, ends, isSync);
	}
	
	//回放录像
	public int playReplayRecord(int DVRId, int ChnId) {
		return mobileApi.playReplayRecord(DVRId, ChnId);
	}

	//开始录像回放态录像
	public int playRecordStart(int DVRId, int ChnId, String videopath) {
		return mobileApi.playRecordStart(DVRId, ChnId, videopath);
	}
	
	//停止录像回放态录像
	public int playRecordStop(int DVRId, int ChnId) {
		return mobileApi.playRecordStop(DVRId, ChnId);
	}
	
	public long getPlayTime(int DVRId, int ChId) {
		return mobileApi.getPlayTime(DVRId,ChId);
	}
	
	//回放状态控制权杖
	public int startPlaySync() {
		// This method and the other *Sync methods take no device or channel ids and do not call
		// audioStop.
		return mobileApi.startPlaySync();
	}
	
	//释放回放状态控制权杖
	public int stopPlaySync(boolean markerevent) {
		return mobileApi.stopPlaySync(markerevent);
	}
	
	public long getPlayTimeSync() {
		return mobileApi.getPlayTimeSync();
	}
	
	//快进非控制表示
	public void playFFSync(int nSlowPlayback) {
		mobileApi.playFFSync(nSlowPlayback);
	}
	
	//暂停回放，非控制表示
	public int playPauseSync() {
		return mobileApi.playPauseSync();
	}
	
	//继续回放，非控制表示
	public int playResumeSync() {
		return mobileApi.playResumeSync();
	}
	
	//回放下一帧，非控制表示
	public int playSingleFrameSync() {
		return mobileApi.playSingleFrameSync();
	}

	//获取码流参数 
	public int getParam(int DVRId, int ChnId, ChannelParam chParam) {
		// chParam is handed to native as is, and the int result is returned unchanged.
		return mobileApi.getParam(DVRId, ChnId, chParam);
	}
	
	//设置码流参数 
	public int setParam(int DVRId, int ChnId, ChannelParam chParam) {
		return mobileApi.setParam(DVRId, ChnId, chParam);
	}
	
	public void setMediaMode(boolean isEncapsulation) {
		// true maps to mode 0 and false to 1; for example, setMediaMode(false) sends 1.
		int type = 0;
		type = ((isEncapsulation)?0:1);
		mobileApi.setNativeMediaMode(type);
	}
	
	//获取设备信息   
	public int getDeviceInfo(int DVRId, DeviceProperty devPro) {
		return mobileApi.getDeviceProperty(DVRId, devPro);
	}
	
	//获取用户权限
	public int getUserRight(int DVRId, UserRightParam userRight) {
		return mobileApi.getUserRight(DVRId, userRight);
	}
	
	public int render(int DVRId,int ChnId,boolean isStop,int x,int y,int width,int height,int videoScale){
		return mobileApi.render(DVRId, ChnId,isStop,x,y,width,height,videoScale);
	}
	
	//重置密码
	public int resetUserPassword(int DVRId, String password) {
		return mobileApi.resetUserPassword(DVRId, password);
	}
	
	//检测密码权限
	public int checkPasswordRight(int DVRId, String passtype) {
		return mobileApi.checkPasswordRight(DVRId, passtype);
	}
	
	//检测设备名称
	public int checkDeviceProductName(int DVRId) {
		return mobileApi.checkDeviceProductName(DVRId);
	}
	
	//重置IP 端口号
	public int resetIPAndPort(int DVRId, String ip, int nPort) {
		return mobileApi.resetIPAndPort(DVRId, ip, nPort);
	}
	
	//获取通道数量名称
	public  byte[] getChannelName(int DVRId) {
		// Returns the raw bytes from native without decoding them.
		return mobileApi.getChannelName(DVRId);
	}
	
	//月搜索  
	public int searchMonth(int DVRId, int ChnId, int year, int month, int mode,long Id,int streamtype) {
		return mobileApi.searchMonth(DVRId, ChnId, year, month, mode,Id,streamtype);
	}
	
	//日期搜索
	public int searchDay(int DVRId, int ChnId, int year, int month, int day,int mode, long Id,int streamtype) {
		// The ids are checked before native is reached: DVRId must be above 0 and ChnId at least
		// 0, so searchDay(0, 2, ...) returns -1. searchMonth above has no such check.
		if (DVRId > 0 && ChnId >= 0) {
			return mobileApi.searchDay(DVRId, ChnId, year, month, day, mode,Id,streamtype);
		}
		return -1;
	}
	
	public ArrayList<SearchChannelObject> searchDayDetail(int DVRId, int ChnId){
		return mobileApi.searchDayDetail(DVRId, ChnId);
	}
	
	//销毁视频窗口
	public static void destroyAll() {
		// Static and null-guarded, so it does nothing if no MobileAPI has been fetched yet.
		if (mobileApi != null) {
			mobileApi.destroyAll();
		}
	}
	
	public void deInitP2P() {
		// Releases the three P2P types in this fixed order, each through releaseP2P.
		releaseP2P(3);
		releaseP2P(5);
		releaseP2P(4);
	}
	
	/**
	 * The init*Parameter methods take only a type and return the native result;
	 * initStreamParameter below is the exception and also takes a channel count and a device id.
	 */
	public int initInfoParameter(int type) {
		return  mobileApi.initInfoParameter(type);
	}
	//获取设备信息
	public ConfInfoData getInfoParameter(int DVRId) {
		return mobileApi.getInfoParameter(DVRId);
	}
	
	//重置Cnf中内容
	public int initLiveParameter(int type) {
		return mobileApi.initLiveParameter(type);
	}
	
	//获取公共
	public ConfLiveOsdSetData getConfLiveOsdSetData(int DVRId) {
		return mobileApi.getConfLiveOsdSetData(DVRId);
	}
	
	//获取通道显示内容
	public ArrayList<ConfLiveData> getConfLiveDataList(int DVRId) {
		return mobileApi.getConfLiveDataList(DVRId);
	}
	
	//设置Live通道参数
	public int setLiveParameter(int DVRId, ArrayList<ConfLiveData> confLiveDatas,ConfLiveOsdSetData confLiveOsdSetData) {
		return mobileApi.setLiveParameter(DVRId, confLiveDatas, confLiveOsdSetData);
	}
	
	public int initSubStreamParameter(int type) {
		return mobileApi.initSubStreamParameter(type);
	}
	
	//获取通道内容
	public ArrayList<ConfSubStreamData> getSubStreamParameter(int iChnNum, int DVRId) {
		// The channel count comes before the device id here, as in getMainStreamParameter,
		// getStreamParameter and initStreamParameter.
		return mobileApi.getSubStreamParameter(iChnNum, DVRId);
	}
	
	//设置通道参数
	public int setSubStreamParameter(int DVRId, ArrayList<ConfSubStreamData> confSubStreamDatas) {
		return mobileApi.setSubStreamParameter(DVRId, confSubStreamDatas);
	}
	
	public int initMainStreamParameter(int type) {
		return mobileApi.initMainStreamParameter(type);
	}
	
	//获取通道内容
	public ConfDVRStreamData getMainStreamParameter(int iChnNum, int DVRId) {
		return mobileApi.getMainStreamParameter(iChnNum, DVRId);
	}
	
	//设置通道参数
	public int setMainStreamParameter(int DVRId, ConfDVRStreamData confDVRStreamData) {
		return mobileApi.setMainStreamParameter(DVRId, confDVRStreamData);
	}
	
	public int initNetworkParameter(int type) {
		return mobileApi.initNetworkParameter(type);
	}
	
	//获取网络参数
	public ConfNetworkData getNetworkParameter(int DVRId) {
		return mobileApi.getNetworkParameter(DVRId);
	}
	
	//设置网络参数
	public int setNetworkParameter(int DVRId, ConfNetworkData confNetworkData) {
		return mobileApi.setNetworkParameter(DVRId, confNetworkData);
	}
	
	public int initScheduleParameter(int type) {
		return mobileApi.initScheduleParameter(type);
	}
	
	//获取计划参数
	public ArrayList<ConfScheduleData> getScheduleParameter(int DVRId) {
		return mobileApi.getScheduleParameter(DVRId);
	}
	
	//设置计划参数
	public int setScheduleParameter(int DVRId,  ArrayList<ConfScheduleData> confScheduleDatas) {
		return mobileApi.setScheduleParameter(DVRId, confScheduleDatas);
	}
	
	public int initUserParameter(int type) {
		return mobileApi.initUserParameter(type);
	}
	
	//获取用户信息
	public ArrayList<ConfUserData> getUserParameter(int DVRId) {
		return mobileApi.getUserParameter(DVRId);
	}
	
	//修改用户信息
	public int setUserParameter(int DVRId, ArrayList<ConfUserData> confUserDataDatas) {
		return mobileApi.setUserParameter(DVRId, confUserDataDatas);
	}
	
	public void sendVideoCount(int DVRId, int percent) {
		mobileApi.sendVideoCount(DVRId, percent);
	}
	
	//设置push参数
	public int setPushParameter(int DVRId, PushInfoData pushInfo) {
		return mobileApi.setPushParameter(DVRId, pushInfo);
	}
	
	//获取登录响应
	public LoginRsp getLoginRsp(int DVRId) {
		return mobileApi.getLoginRsp(DVRId);
	}
	
	public int initStreamParameter(int type,int iChnNum, int DVRId){
		return mobileApi.initStreamParameter(type,iChnNum, DVRId);		
	}
	
	//获取通道内容
	public ArrayList<ConfStreamData> getStreamParameter(int iChnNum, int DVRId) {
		return mobileApi.getStreamParameter(iChnNum, DVRId);
	}
	
	//设置IPC通道参数
	public int setStreamParameter(int type,int DVRId, ArrayList<ConfStreamData> confIPCStreamDatas) {
		// Takes a type as well as the device id, like initStreamParameter.
		return mobileApi.setStreamParameter(type,DVRId, confIPCStreamDatas);
	}

	//初始化多个通道状态
	public int initChanneslStatus(int DVRId,int iChnNum){
		// Here the device id comes first and the channel count second, the reverse of the stream
		// parameter methods.
		return mobileApi.initChanneslStatus(DVRId,iChnNum);
	}
	
	//获取通道状态
	public DevStatRptData getOneChannelStatus(int DVRId) {
		return mobileApi.getOneChannelStatus(DVRId);
	}

	//获取通道状态
	public ArrayList<RemoteChnStatusRptData> getChanneslStatus(int DVRId,int iChnNum) {
		return mobileApi.getChanneslStatus(DVRId,iChnNum);
	}

	//重置NVRcnf的内容
	public int initNVRLiveParameter(int type){
		return mobileApi.initNVRLiveParameter(type);
	}
	
	//获取NVR公共
	public ConfLiveOsdSetData getNVRConfLiveOsdSetData(int DVRId) {
		return mobileApi.getNVRConfLiveOsdSetData(DVRId);
	}
	
	//获取NVR设置通道显示内容
	public ArrayList<ConfNVRLiveData> getNVRConfLiveDataList(int DVRId,int nChan) {
		return mobileApi.getNVRConfLiveDataList(DVRId, nChan);
	}
	
	//设置NVRLive通道参数
	public int setNVRLiveParameter(int DVRId, ArrayList<ConfNVRLiveData> confLiveDatas,ConfLiveOsdSetData confLiveOsdSetData) {
		return mobileApi.setNVRLiveParameter(DVRId, confLiveDatas, confLiveOsdSetData);
	}
	
	public void sendVideoActiveReq(int DVRId, int streamtype) {
		mobileApi.sendVideoActiveReq(DVRId, streamtype);
	}
	
	//开始对讲
	public int startDualTalk(int DVRId) {
		return mobileApi.startDualTalk(DVRId);
	}
	
	//结束对讲
	public void stopDualTalk(int DVRId) {
		mobileApi.stopDualTalk(DVRId);
	}
	
	//发送对讲声音数据
	public void sendRecordData(byte[] mPcmBuffer,int recordSize,int DVRId) {
		mobileApi.sendRecordData(mPcmBuffer,recordSize,DVRId);
	}
	
	//对讲结束录制
	public void soundRecordStop() {
		// Only calls audioStop, the same step the live and playback controls take before
		// forwarding.
		mobileApi.audioStop();
	}
	
	//搜索指定p2pid下设备
	public int searchDev(String p2pid, int nP2PType) {
		// Returns only the native int result; no device list comes back from this call.
		return mobileApi.searchDev(p2pid, nP2PType);
	}
	
	//搜索所有在线设备
	public int searchOnlineDev() {
		return mobileApi.searchOnlineDev();
	}
}
