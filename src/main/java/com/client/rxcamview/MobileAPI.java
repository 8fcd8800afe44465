/*
 * Declares the Java side of several shared native libraries: a static initializer loads them, and
 * one lazily created instance exposes native entry points that mostly take a device index and
 * often a channel. Static methods pass callback-style arguments on to one shared
 * DataReceiverInterface and audio bytes on to one shared AudioPlayer; both are static fields, so
 * every caller shares them. getInstance must run before the audio methods do anything, because
 * only the constructor creates the player, and setDataUpdater must run before any forwarded event
 * can reach a receiver.
 */
package com.client.rxcamview;

import android.util.Log;

import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.media.AudioPlayer;
import com.client.rxcamview.network.ChannelParam;
import com.client.rxcamview.network.DataReceiverInterface;
import com.client.rxcamview.network.DeviceProperty;
import com.client.rxcamview.network.SearchChannelObject;
import com.client.rxcamview.network.UserRightParam;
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

public class MobileAPI {
    
    private static final String TAG = MobileAPI.class.getSimpleName();
    /**
     * Receiver for the static forwarders below; while it is null, forwarded calls are dropped. It
     * is set only through setDataUpdater.
     */
    private static DataReceiverInterface dataUpdater;
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static MobileAPI mobileApi;
    /**
     * Shared player, created by the first constructor call; no method in this class sets it back
     * to null.
     */
    private static AudioPlayer audioPlayer;   
    
    static {
        
        // Chooses the decoder library build by the NEON flag: with the flag set, ffmpeg is loaded
        // by name from the app's library path; otherwise System.load needs the full file path held
        // in DisabledNeonLibraryPath. In both cases a failure is only logged.
        if (ApplicationAttr.CPU_ENABLED_NEON) {
            try {
                System.loadLibrary("ffmpeg");
            } catch (UnsatisfiedLinkError e) {
                Log.i(TAG, "can't load ffmpeg library");
            }
        } else {
            try {
                System.load(ApplicationAttr.DisabledNeonLibraryPath);
            } catch (UnsatisfiedLinkError e) {
                Log.i(TAG, "can't load disabled neon ffmpeg library");
            }
        }
        
        // Each remaining library is loaded in its own try, so one missing library neither stops
        // the rest from loading nor fails class initialization; the error is logged and loading
        // goes on in the order written.
        try {
            System.loadLibrary("t2u");           
        } catch (UnsatisfiedLinkError ex) {
            Log.i(TAG, "can't load t2u library");
        }
        
        try {
            System.loadLibrary("P2PTunnelAPIs");          
        } catch (UnsatisfiedLinkError ex) {
            Log.i(TAG, "can't load P2PTunnelAPIs library");
        } 
        
        try {
            //for h265 hw decode
            System.loadLibrary("HW_H265dec_Andr");          
        } catch (UnsatisfiedLinkError ex) {
            Log.i(TAG, "can't load HW_H265dec_Andr library");
        } 
        
        try {
            System.loadLibrary("RSIOSNet");
        } catch (UnsatisfiedLinkError ex) {
            Log.i(TAG, "can't load RSIOSNet library");
        }

        // All three shared fields start unset; getInstance and setDataUpdater fill them in
        // afterwards.
        dataUpdater = null;
        mobileApi = null;
        audioPlayer = null;
    }

    /**
     * Private, so instances come only from getInstance; the null check keeps a single player even
     * if the constructor ran again.
     */
    private MobileAPI() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
    } 

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and create
     * two instances; later calls return the same object.
     */
    public synchronized static MobileAPI getInstance() {
        if (mobileApi == null) {
            mobileApi = new MobileAPI();
        }
        return mobileApi;
    }
    
    /**
     * Static forwarders such as this one pass their arguments to dataUpdater unchanged; when no
     * receiver is registered the call is silently dropped, so any event that arrives before
     * setDataUpdater is lost.
     */
    public static void requestRender(int index, int channel, long flag) {
        if (dataUpdater != null) {
            dataUpdater.viewUpdate(index, channel, flag);
        }
    }
    
    /**
     * Follows the same pattern: type, length, reserved and the long addr go through as they are,
     * and this class never reads them.
     */
    public static void update(int type, int length, int reserved, int index, int channel, long addr) {
        if (dataUpdater != null) {
            dataUpdater.update(type, length, reserved, index, channel, addr);
        }
    }
    
    /**
     * Writes the static field, so one receiver is shared by every caller; a later call replaces
     * it, and passing null stops all forwarding.
     */
    public void setDataUpdater(DataReceiverInterface dataUpdater) {
        MobileAPI.dataUpdater = dataUpdater;
    }
    
    /**
     * The byte arrays are handed to the receiver as the same references; nothing here copies them.
     */
    public static void onlineUpdate(int flag, int isWebCam, byte[] mac, byte[] id, byte[] blocktype, byte[] x, byte[] y, byte[] ip, byte[] nm, byte[] name) {
        if (dataUpdater != null) {
            dataUpdater.onlineUpdate(flag, isWebCam, mac, id, blocktype, x, y, ip, nm, name);
        }
    }
    
    /**
     * Does nothing until getInstance has created the player; the sample rate, format and channel
     * value go straight to AudioPlayer.init.
     */
    public static void initAudio(int samplerate, int format, int chanel) {
        if(audioPlayer != null) {
            audioPlayer.init(samplerate, format, chanel);
        }
    }
    
    /**
     * Writes the given bytes to the shared player, and is a no-op before getInstance.
     */
    public static void write(byte[] audio, long tmpW) {
        if(audioPlayer != null) {
            audioPlayer.write(audio);
        }
    }
    
    /**
     * play, stop and destroy each call through to the shared player behind the same null guard.
     */
    public void audioPlay() {
        if(audioPlayer != null) {
            audioPlayer.play();
        }
    }
    
    public void audioStop() {
        if(audioPlayer != null) {
            audioPlayer.stop();
        }
    }
    
    public void audioDestroy() {
        if(audioPlayer != null) {
            audioPlayer.destroy();
        }
    }
    
    /**
     * Tears down the audio player first, then calls the private native destroy, which is reachable
     * only through this method.
     */
    public void destroyAll() {
        this.audioDestroy();
        this.destroy();
    }

 /**
  * The native methods below return values produced in the libraries loaded above; this class
  * passes int results back unchanged and checks none of them.
  */
 public native int init();
    
    public native int searchOnlineDev();
    
    private native void destroy();
    
    /**
     * Login parameters travel as one String array, together with the user slot index, the login
     * and P2P types, a flag and a mode.
     */
    public native int login(String[] loginParamArray, int userIndex, int loginType, int p2pType, long flag, int mode);
    
    public native int loginOut(int index);
    
    public native long getPlayTimeSync();
    
    public native int startPlaySync();
    
    public native int playPauseSync();
    
    public native int playResumeSync();
    
    public native void playFFSync(int speed);
    
    public native int playSingleFrameSync();
    
    public native int stopPlaySync(boolean isDele);
    
    public native int getUserRight(int index, UserRightParam param);
    
    public native int getDeviceProperty(int index, DeviceProperty property);
    
    public native int getDeviceType(int index);
    
    /**
     * Object-returning natives such as this one hand back a Java object built on the native side,
     * so callers must allow for a null result.
     */
    public native ConfDVRStreamData getMainStreamParameter(int index, int subindex);
    
    public native int setMainStreamParameter(int index, ConfDVRStreamData param);
    
    public native ConfInfoData getInfoParameter(int index);
    
    public native int initInfoParameter(int index);
    
    public native int initSubStreamParameter(int index);
    
    public native int initNetworkParameter(int index);
    
    public native int setNetworkParameter(int index, ConfNetworkData param);
    
    public native ConfNetworkData getNetworkParameter(int index);
    
    /**
     * Stream settings take a stream type and a channel count as well as the device index; get
     * returns a list, and set takes a list of the same element type.
     */
    public native int initStreamParameter(int streamtype, int chnnum, int index);
    
    public native ArrayList<ConfStreamData> getStreamParameter(int chnnum, int index);
    
    public native int setStreamParameter(int streamtype, int index, ArrayList<ConfStreamData>param);
    
    public native ArrayList<ConfSubStreamData> getSubStreamParameter(int chnnum, int index);
    
    public native int setSubStreamParameter(int index, ArrayList<ConfSubStreamData> param);
    
    public native int initScheduleParameter(int index);
    
    public native ArrayList<ConfScheduleData> getScheduleParameter(int index);
    
    public native int setScheduleParameter(int index, ArrayList<ConfScheduleData>param);
    
    public native int initUserParameter(int index);
    
    public native ArrayList<ConfUserData> getUserParameter(int index);
    
    public native int setUserParameter(int index, ArrayList<ConfUserData>param);
    
    public native int searchDev(String DevIP, int DevPort);
    
    public native int checkDeviceProductName(int index);
    
    public native int startDualTalk(int index);
    
    public native void stopDualTalk(int index);
    
    /**
     * The start time and the end time come as separate date and time fields, passed through
     * unchanged.
     */
    public native int playStart(int index, int chn, int year, int month, int day, int hour, int minute, int second, int endHour, int endMinute, int endSecond, boolean isSync, long flag, int recType, int streamType, int mode, int fps);
    
    public native int playStop(int index, int chn, boolean isSync);
    
    public native int localStart(String filePath);
    
    public native void localPlayMute(int isMute);
    
    public native int localPause();
    
    public native int localResume();
    
    public native int localStep();
    
    public native int localPlayFF(int rate);
    
    /**
     * localSeek takes a single long position rather than the date and time fields the device
     * playback calls use.
     */
    public native int localSeek(long node);
    
    public native int localStop();
    
    /**
     * Takes the same date and time fields as playStart, but without the flag, record type, stream
     * type, mode and fps arguments.
     */
    public native int playSeek(int index, int chn, int year, int month, int day, int hour, int minute, int second, int endHour, int endMinute, int endSecond, boolean isSync);   
    
    public native int playSingleFrame(int index, int chn);
    
    public native int playReplayRecord(int index, int chn);
    
    public native int playPause(int index, int chn);
    
    public native int playResume(int index, int chn);
    
    public native void playFF(int index, int chn, int speed, int mode);
    
    public native void playMute(int index, int chn, int isMute);
    
    public native int playRecordStart(int index, int chn, String filePath);
    
    public native int playRecordStop(int index, int chn);
    
    /**
     * createSyncHandle and destroySyncHandle take no device index, unlike most calls here.
     */
    public native int createSyncHandle();
    
    public native void destroySyncHandle();
    
    public native long getLocalTime();
    
    public native ArrayList<Long> getLocalRange();
    
    public native long getPlayTime(int index, int chn);
    
    public native int initMainStreamParameter(int index);
    
    public native int getChannelNum(int index);
    
    /**
     * Draws into the rectangle given by x, y, width and height, with a scale mode and a flag to
     * clear the screen first.
     */
    public native int render(int index, int chn, boolean clearScreen, int x, int y, int width, int height, int videoScale);
    
    public native int initChanneslStatus(int index, int chnnum);
    
    public native ArrayList<RemoteChnStatusRptData>getChanneslStatus(int index, int chnnum);
    
    public native int liveStartRecord(int index, int chn, String filePath);
    
    public native int liveStopRecord(int index, int chn);
    
    public native int snapshot(int index, int chn, String filePath, int wmflag);
    
    public native int initLiveParameter(int index);
    
    public native ArrayList<ConfLiveData> getConfLiveDataList(int index);
    
    /**
     * setLiveParameter and setNVRLiveParameter each take a list plus one ConfLiveOsdSetData;
     * unlike the plain getter, the NVR list getter also needs a channel count.
     */
    public native int setLiveParameter(int index, ArrayList<ConfLiveData> list, ConfLiveOsdSetData data);
    
    public native ConfLiveOsdSetData getConfLiveOsdSetData(int index);
    
    public native int initNVRLiveParameter(int index);
    
    public native ArrayList<ConfNVRLiveData> getNVRConfLiveDataList(int index, int chnnum);
    
    public native int setNVRLiveParameter(int index, ArrayList<ConfNVRLiveData> list, ConfLiveOsdSetData data);
    
    public native ConfLiveOsdSetData getNVRConfLiveOsdSetData(int index);
    
    public native int liveStart(int userIndex, int chn, int streamType, long flag);
    
    public native int liveStop(int index, int chn);
    
    public native int liveMute(int index, int chn, int isMute);
    
    public native int getParam(int index, int chn, ChannelParam param);
    
    public native int setParam(int index, int chn, ChannelParam param);
    
    public native int ptzControl(int index, int chn, int cmd, int start, int normalSpeed, int rotateSpeed);
    
    /**
     * Returns raw bytes rather than a String, and takes only a channel with no device index.
     */
    public native byte[] getChannelName(int chn);
    
    public native String getP2PId(int p2pType);
    
    public native int initP2P(String p2pId, int cgi);
    
    public native LoginRsp getLoginRsp(int index);
    
    public native void releaseP2P(int index);
    
    public native void snapshotCapture();
    
    public native void releaseSnapshotCapture();
    
    public native void setNativeMediaMode(int mode);

    public native void opengl2Init();
    
    public native void sendRecordData(byte[] data, int size, int index);
    
    public native void sendVideoActiveReq(int index, int intervalActive);
    
    public native ArrayList<SearchChannelObject> searchDayDetail(int index, int chn);
    
    public native int searchDay(int index, int chn, int year, int month, int day, int recType, long flag, int streamType);
    
    /**
     * Takes a channelMask int in place of the single channel that searchDay uses.
     */
    public native int searchMonth(int index, int channelMask, int year, int month, int recType, long flag, int streamType);
    
    public native int getUiType(int index);

    public native void sendVideoCount(int count, int chn);
    
    public native int resetIPAndPort(int index, String address, int port);

    public native int resetUserPassword(int index, String value);

    public native DevStatRptData getOneChannelStatus(int index);

    public native void setFocusedView(int index, int view);

    public native int isAdmin(int getdevicerightuserDBI);

    /**
     * The encode and decode calls below each map one String to another in native code.
     */
    public native String encodeDevPwd(String string);

    public native String decodeDevPwd(String string);

    public native String encodeQRcode(String string);

    public native String decodeQRcode(String string);

    public native int setPushParameter(int index, PushInfoData data);

    public native int checkPasswordRight(int index, String password);
}
