/*
 * Holds one device's connection settings, credentials and live session state in memory. Several
 * fields have matching dvr_usr columns, such as ddnsid, pushid and indexid, while login results,
 * P2P and connect status, login-thread flags and per-channel status exist only at run time. The
 * identity and credential accessors are synchronized on the instance, and the rest use plain field
 * access. Copies come from clone, which is shallow, and because the class is Serializable, every
 * non-null object field must also be serializable when it is written.
 */
package com.client.rxcamview.db;

import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.viewdata.DevAbility;
import com.client.rxcamview.viewdata.LoginRsp;
import com.client.rxcamview.viewdata.RemoteChnStatusRptData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 保存设备的各个参数，包括服务器IP、端口、设备用户名、密码、设备通道数
 *
 */
public class EyeHomeDevice implements Cloneable, Serializable {
    /**
     * Fixed so serialized devices stay readable after compatible edits; changing the value makes
     * earlier serialized forms fail to load.
     */
    public static final long serialVersionUID = 123456789;
    private String deviceName;// 设备名称
    private String deviceIP;// 设备IP地址
    private int devicePort;// 设备服务端口
    private int p2pLocalPort;// P2P本地监听端口
    private String usrName;// 使用该设备用户名
    private String usrPassword;// 登录密码
    private int channelNum;// 通道数
    private LoginRsp loginRsp;//登录回调回来的数据
    private DevAbility devAbility;//设备能力集
    private int dvrId;// 设备id
    /**
     * The value -1 matches the default that DBOpenHelper gives the indexid column, and the
     * constructor leaves it as set here.
     */
    private long indexid = -1;
    private String ddnsid;//设备连接码
    private boolean isUseDDNSid;//是否使用连接码
    private boolean logined;
    private int connectStatus;// 设备当前连接状态
    private int loginType;// 设备当前登录类型
    private UserRightParam usrRight;
    // 设备所属P2P类型
    private int p2pType;
    //是否使用推送功能
    private boolean isUsedPush;
    //推送ID
    private String pushId;
    //连接次数
    private int connectCount;
    private int deviceType;
    /**
     * record the connection status of p2p
     */
    private int p2pConnectStatus;
    private int connectionStart;
    private int portMapping;
    private boolean isLoginThreadRunning;  //测试登录线程是否在运行
    private boolean isLoginThreadStop;  //测试登录线程是否被终止
    private boolean isResetPort;  //是否重置端口
    private long flag;  //标记
    private ArrayList<RemoteChnStatusRptData> chnStatusList;
    /**
     * Sets strings to empty rather than null, the status codes, connection fields and p2pType to
     * -1, counters and flags to 0 or false, and chnStatusList to a new empty list, so these are
     * non-null until a setter stores null. loginRsp, devAbility and usrRight stay null and dvrId
     * stays 0, so readers of those must check.
     */
    public EyeHomeDevice() {
        deviceName = "";
        deviceIP = "";
        devicePort = 0;
        p2pLocalPort = 0;
        usrName = "";
        usrPassword = "";
        channelNum = 0;
        ddnsid = "";
        isUseDDNSid = false;
        logined = false;
        loginType = 0;
        connectCount=0;
        deviceType = 0;
        usrRight = null;
        p2pType = -1;
        isUsedPush =false;
        pushId = "";
        connectionStart = -1;
        portMapping = -1;
        p2pConnectStatus = -1;
        connectStatus = -1;
        isLoginThreadRunning = false;
        isLoginThreadStop = false;
        isResetPort = false;
        flag = 0;
        chnStatusList = new ArrayList<>();

    }

    /**
     * Accessors marked synchronized all lock this instance and exclude each other; the
     * unsynchronized ones, such as setChannelNum or the status setters, take no lock and do not
     * wait on them.
     */
    public synchronized String getDeviceName() {
        return deviceName;
    }

    public synchronized void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public synchronized String getDeviceIP() {
        return deviceIP;
    }

    public synchronized void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public synchronized int getDevicePort() {
        return devicePort;
    }

    public synchronized void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public int getP2pLocalPort() {
        return p2pLocalPort;
    }

    public void setP2pLocalPort(int p2pLocalPort) {
        this.p2pLocalPort = p2pLocalPort;
    }

    public synchronized String getUsrName() {
        return usrName;
    }

    public synchronized void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public synchronized String getUsrPassword() {
        return usrPassword;
    }

    public synchronized void setUsrPassword(String usrPassword) {
        this.usrPassword = usrPassword;
    }

    public synchronized int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getDvrId() {
        return dvrId;
    }

    public void setDvrId(int dvrId) {
        this.dvrId = dvrId;
    }

    public synchronized boolean isLogined() {
        return logined;
    }

    public synchronized void setLogined(boolean isLogin) {
        this.logined = isLogin;
    }

    public synchronized String getDdnsid() {
        return ddnsid;
    }

    public synchronized void setDdnsid(String ddnsid) {
        this.ddnsid = ddnsid;
    }

    public synchronized boolean isUseDDNSid() {
        return isUseDDNSid;
    }

    public synchronized void setUseDDNSid(boolean isUseDDNSid) {
        this.isUseDDNSid = isUseDDNSid;
    }

    /**
     * Returns the stored reference, which is null until setUsrRight is called.
     */
    public UserRightParam getUsrRight() {
        return usrRight;
    }

    public void setUsrRight(UserRightParam rights) {
        this.usrRight = rights;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public int getP2pType() {
        return p2pType;
    }

    public void setP2pType(int p2pType) {
        this.p2pType = p2pType;
    }

    public boolean isUsedPush() {
        return isUsedPush;
    }

    public void setUsedPush(boolean isUsedPush) {
        this.isUsedPush = isUsedPush;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getConnectionStart() {
        return connectionStart;
    }

    public void setConnectionStart(int connectionStart) {
        this.connectionStart = connectionStart;
    }

    public int getPortMapping() {
        return portMapping;
    }

    public void setPortMapping(int portMapping) {
        this.portMapping = portMapping;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getP2pConnectStatus() {
        return p2pConnectStatus;
    }

    public void setP2pConnectStatus(int p2pConnectStatus) {
        this.p2pConnectStatus = p2pConnectStatus;
    }

    public boolean isLoginThreadRunning() {
        return isLoginThreadRunning;
    }

    public void setLoginThreadRunning(boolean loginThreadRunning) {
        isLoginThreadRunning = loginThreadRunning;
    }

    public boolean isLoginThreadStop() {
        return isLoginThreadStop;
    }

    public void setLoginThreadStop(boolean loginThreadStop) {
        isLoginThreadStop = loginThreadStop;
    }

    public boolean isResetPort() {
        return isResetPort;
    }

    public void setResetPort(boolean resetPort) {
        isResetPort = resetPort;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public LoginRsp getLoginRsp() {
        return loginRsp;
    }

    public void setLoginRsp(LoginRsp loginRsp) {
        this.loginRsp = loginRsp;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes are seen by every holder of this
     * device and by its clones.
     */
    public ArrayList<RemoteChnStatusRptData> getChnStatusList() {
        return chnStatusList;
    }

    /**
     * Stores the given reference as is; passing null replaces the empty list that the constructor
     * created.
     */
    public void setChnStatusList(ArrayList<RemoteChnStatusRptData> chnStatusList) {
        this.chnStatusList = chnStatusList;
    }

    public DevAbility getDevAbility() {
        return devAbility;
    }

    public void setDevAbility(DevAbility devAbility) {
        this.devAbility = devAbility;
    }

    /**
     * Object.clone copies each field as it stands. Primitives are duplicated, but chnStatusList,
     * loginRsp, devAbility and usrRight are shared with the original, so changing one of those
     * objects through a clone changes both. The call succeeds because the class implements
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public long getIndexid() {
        return indexid;
    }

    public void setIndexid(long indexid) {
        this.indexid = indexid;
    }
}
