/*
 * Keeps the app's in-memory list of camera devices and drives each device's login, logout and
 * channel-status bookkeeping through the SCDevice SDK singleton. A login runs on a background
 * thread. It may first resolve an address over DDNS, then calls scDevice.loginDevice with a
 * time-based flag. Results come back asynchronously through viewInfoUpdate, which drops any login
 * result whose flag no longer matches the device. Those results become Handler messages (what 601
 * and 602 plus Intents constants) that ProcessHandler handles on its looper to update device
 * state, read login data and channel abilities, and notify the optional addDevHandler and
 * playHandler. Devices are shared mutable objects whose loginThreadRunning and loginThreadStop
 * flags stop one login before the next one starts.
 */
package com.client.rxcamview.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.network.UserRightParam;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DDNSHttpQuery;
import com.client.rxcamview.util.DataObserver;
import com.client.rxcamview.viewdata.ChannelAbility;
import com.client.rxcamview.viewdata.DevAbility;
import com.client.rxcamview.viewdata.DevChnInfoData;
import com.client.rxcamview.viewdata.DevStatRptData;
import com.client.rxcamview.viewdata.LoginRsp;
import com.client.rxcamview.viewdata.PushInfoData;
import com.client.rxcamview.viewdata.RemoteChnStatusRptData;
import com.example.gooanliansdk.GooLinkClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself with DataUpdater in the constructor as a DataObserver. It is also the
 * GooLinkClient callback target through onCreateCallBack.
 */
public class DevicesManager implements DataObserver, GooLinkClient.GooLinkCallBack {
    private static final String TAG = DevicesManager.class.getSimpleName();
    /**
     * Created lazily by getInstance. Once it is set, later getInstance calls ignore their context
     * argument.
     */
    private static DevicesManager devicesManager = null;
    /**
     * Shared device list. Writers and getEyeHomeDeviceByDvrID synchronize on this list object
     * itself, so new code that changes the list should lock the same object.
     */
    private List<EyeHomeDevice> devicesList = new ArrayList<EyeHomeDevice>();
    /**
     * SDK facade obtained and initialised in the constructor. Every login, logout, channel-status
     * and push call below goes through it.
     */
    public SCDevice scDevice = null;
    private DBhelper mDBhelper;
    /**
     * Optional receiver for progress notices. For what 601, arg2 holds the dvrId and a bundle may
     * hold "res". For what 602, arg1 holds a PlayInfo status code and arg2 the dvrId. While it is
     * null, those notices are skipped.
     */
    private Handler addDevHandler = null;
    /**
     * A ProcessHandler created in the constructor through the default Handler constructor, so it
     * is bound to the looper of the thread that first calls getInstance. Background threads post
     * to it to move work onto that looper.
     */
    private Handler localHandler = null;
    /**
     * Optional receiver that is told to stop all playback for a device and gets an information-bar
     * update at the end of viewInfoUpdate.
     */
    private Handler playHandler = null;
    private Context mContext;

    /**
     * Initialises the SDK, gets the DBhelper and creates localHandler before registering with
     * DataUpdater. That way, updates arriving right after registration already find localHandler
     * in place.
     */
    private DevicesManager(Context context) {
        if (context != null) {
            mContext = context;
        }
        scDevice = SCDevice.getInstance();
        scDevice.init();
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(context);
        }
        localHandler = new ProcessHandler(this);
        DataUpdater.getInstance().registerObserver(this);
    }

    /**
     * Synchronized so that two first callers cannot build two managers and register two observers.
     */
    public static synchronized DevicesManager getInstance(Context context) {
        if (devicesManager == null) {
            devicesManager = new DevicesManager(context);
        }
        return devicesManager;
    }

    /**
     * Orders devices by ascending dvrId. For example, ids 5, 2 and 9 sort to 2, 5, 9.
     */
    Comparator<EyeHomeDevice> comparator = new Comparator<EyeHomeDevice>() {

        @Override
        public int compare(EyeHomeDevice lhs, EyeHomeDevice rhs) {
            return lhs.getDvrId() - rhs.getDvrId();
        }
    };

    /**
     * Re-sorts after each add, so the list stays in dvrId order. A null device is ignored.
     * Duplicates are not checked: adding a second device with the same dvrId leaves two entries,
     * and lookups by dvrId return the first.
     */
    public void insertDevice(EyeHomeDevice dev) {
        if (dev != null) {
            synchronized (devicesList) {
                devicesList.add(dev);
                Collections.sort(devicesList, comparator);
            }
        }
    }

    /**
     * Replaces the whole list with the array's devices in array order, without sorting;
     * getAllDevices sorts later. A null array leaves the current list untouched, while an empty
     * array clears it.
     */
    public void insertDevices(EyeHomeDevice[] devs) {
        if (devs != null) {
            synchronized (devicesList) {
                devicesList.clear();
                for (int i = 0; i < devs.length; i++) {
                    devicesList.add(devs[i]);
                }
            }
        }
    }

    /**
     * Sorts the live list in place under the lock, then copies it into a new array. Returns null,
     * not an empty array, when there are no devices, so callers must test for null.
     */
    public EyeHomeDevice[] getAllDevices() {
        EyeHomeDevice[] devices = null;
        synchronized (devicesList) {
            int size = devicesList.size();
            if (size > 0) {
                Collections.sort(devicesList, comparator);
                devices = new EyeHomeDevice[size];
                for (int i = 0; i < size; i++) {
                    devices[i] = devicesList.get(i);
                }
            }
        }
        return devices;
    }

    /**
     * Logs each device out at the SDK with isDel false, so nothing is removed per device. The
     * whole list is then cleared once at the end. An empty list does nothing.
     */
    public void logoutAllDevices() {
        int size = devicesList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                EyeHomeDevice device = devicesList.get(i);
                deviceLogout(device.getDvrId(), device.isUseDDNSid(),
                        device.getP2pType(), device.getDdnsid(), false);
            }
            synchronized (devicesList) {
                devicesList.clear();
            }
        }
    }

    /**
     * Keeps every entry but marks each one logged out with zero channels. Per device,
     * addDevHandler gets a 601 with the dvrId in arg2 and arg1 left at its default.
     */
    public void logoutAllDevicesNoDel() {
        int size = devicesList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                EyeHomeDevice device = devicesList.get(i);
                if (scDevice != null) {
                    scDevice.logoutDevice(device.getDvrId());
                }
                device.setLogined(false);
                device.setChannelNum(0);
                // No notice is sent while addDevHandler is null, but the SDK logout and state
                // reset still happen.
                if (addDevHandler != null) {
                    Message message = addDevHandler.obtainMessage();
                    message.what = 601;
                    message.arg2 = device.getDvrId();
                    addDevHandler.sendMessage(message);
                }
            }
        }
    }

    public void deleteAllDevices() {
        synchronized (devicesList) {
            devicesList.clear();
        }
    }

    /**
     * Starts one independent thread per device. Each runs the same wait-then-login sequence as
     * loginDev, so logins for different devices run in parallel and finish in no fixed order.
     */
    public void loginAllDev(final Context context) {
        int size = devicesList.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                final EyeHomeDevice device = devicesList.get(i);
                new Thread() {
                    public void run() {
                        // Raising the stop flag asks a running deviceLogin for this device to
                        // leave its DDNS retry loop. This loop polls once a second until that
                        // login clears its running flag.
                        while (device.isLoginThreadRunning()) {
                            device.setLoginThreadStop(true);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }
                        // Cleared before the new login, so the fresh deviceLogin is not stopped by
                        // the request meant for the old one.
                        device.setLoginThreadStop(false);
                        int res = deviceLogin(device);
                        // Only an immediate -1 from deviceLogin clears the logged-in mark here.
                        // Other outcomes arrive later through viewInfoUpdate.
                        if (res == -1) {
                            device.setLogined(false);
                        }
                    };
                }.start();

            }
        }
    }

    /**
     * Runs the same wait-then-login sequence as each thread in loginAllDev, for one device.
     * Returns at once while the login continues on its own thread.
     */
    public void loginDev(final EyeHomeDevice device) {
        new Thread() {
            public void run() {
                while (device.isLoginThreadRunning()) {
                    device.setLoginThreadStop(true);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                device.setLoginThreadStop(false);
                int res = deviceLogin(device);
                if (res == -1) {
                    device.setLogined(false);
                }
            };
        }.start();
    }

    /**
     * Removes the first entry equal to the given object through List.remove. It does not log the
     * device out at the SDK.
     */
    public void deleteDevices(EyeHomeDevice eyeHomeDevice) {
        synchronized (devicesList) {
            devicesList.remove(eyeHomeDevice);
        }
    }

    /**
     * Runs on a caller's background thread and can block for a long time, because the DDNS loop
     * retries until an address is found, the device is removed or a stop is requested. Returns -1
     * for a null device, a stopped login or a removed device; otherwise it returns what the SDK
     * login or reset call returns. The real login outcome is delivered later to viewInfoUpdate.
     * loginThreadRunning stays true from setup until return, so waiting threads can poll it.
     */
    public int deviceLogin(EyeHomeDevice dev2Login) {
        if (dev2Login == null) {
            return -1;
        }
        // Tells addDevHandler that connecting has started, before any network work is done.
        if (addDevHandler != null) {

            Message msg = addDevHandler.obtainMessage();
            msg.what = 602;
            msg.arg1 = PlayInfo.NetMsgConnectStart.getValue();
            msg.arg2 = dev2Login.getDvrId();
            addDevHandler.sendMessage(msg);
        }
        if (dev2Login.isResetPort() && dev2Login.isUseDDNSid()) {
            scDevice.resetIPAndPort(dev2Login.getDvrId(), "127.0.0.1", -1);
        }
        dev2Login.setLoginThreadRunning(true);
        // Zeroes the failure counter that viewInfoUpdate raises on each connect or login failure.
        dev2Login.setConnectCount(0);
        String ddnsid = dev2Login.getDdnsid();
        String fecthIP = dev2Login.getDeviceIP();
        int fetchPort = dev2Login.getDevicePort();
        int type = 0;
        int p2pType = 0;
        // p2pType is derived from the DDNS id by AppUtil.checkDDNSIDType and stored on the device.
        // A value of 0 means a DDNS lookup for IP and port. Any other value means the id itself is
        // passed as the address, with login type 1.
        if (dev2Login.isUseDDNSid()) {
            p2pType = AppUtil.checkDDNSIDType(dev2Login.getDdnsid());
            dev2Login.setP2pType(p2pType);
            if (dev2Login.getP2pType() == 0) {
                // Resolve IP and port through the DDNS server until the device is removed or the login is stopped
                DDNSHttpQuery httpQuery = new DDNSHttpQuery();
                ArrayList<String> ddnsList = httpQuery.getQueryResult(ddnsid);
                // If the device is removed, this loop ends without an address, and the deletion
                // check after deviceInfo is built then returns -1.
                while (!checkDeviceIsDel(dev2Login.getDvrId())) {
                    if (dev2Login.isLoginThreadStop()) {
                        dev2Login.setLoginThreadRunning(false);
                        dev2Login.setLoginThreadStop(false);
                        return -1;
                    }
                    // A successful query gives the IP at index 0 and the port text at index 1. The
                    // port is parsed with Integer.parseInt, which throws on non-numeric text.
                    if (ddnsList != null) {
                        fecthIP = ddnsList.get(0);
                        fetchPort = Integer.parseInt(ddnsList.get(1));
                        break;
                    } else {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        if (addDevHandler != null) {
                            Message msg = addDevHandler.obtainMessage();
                            msg.what = 602;
                            msg.arg1 = PlayInfo.NetMsgConnectFail.getValue();
                            msg.arg2 = dev2Login.getDvrId();
                            addDevHandler.sendMessage(msg);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        if (addDevHandler != null) {
                            Message msg = addDevHandler.obtainMessage();
                            msg.what = 602;
                            msg.arg1 = PlayInfo.NetMsgConnectStart.getValue();
                            msg.arg2 = dev2Login.getDvrId();
                            addDevHandler.sendMessage(msg);
                        }
                        ddnsList = httpQuery.getQueryResult(ddnsid);
                    }
                }
            }
            // A DDNS device with a nonzero p2pType logs in with type 1, using its DDNS id as the
            // address and its stored port.
            if (dev2Login.isUseDDNSid() && dev2Login.getP2pType() != 0) {
                type = 1;
                fecthIP = ddnsid;
                fetchPort = dev2Login.getDevicePort();
            }
        }
        dev2Login.setLoginType(type);
        // The order is address, port as text, user name and password, matching the first four
        // loginDevice arguments.
        String[] deviceInfo = new String[] { fecthIP,
                String.valueOf(fetchPort), dev2Login.getUsrName(),
                dev2Login.getUsrPassword() };
        // A null password is replaced by a single space before it reaches the SDK.
        if (deviceInfo[3] == null) {
            deviceInfo[3] = " ";
        }
        // Checked again after the possibly long DDNS wait, so a device deleted in the meantime is
        // not logged in. On this path the stop flag is left set.
        if (checkDeviceIsDel(dev2Login.getDvrId())) {
            dev2Login.setLoginThreadRunning(false);
            dev2Login.setLoginThreadStop(true);
            return -1;
        }
        if (addDevHandler != null) {

            Message msg = addDevHandler.obtainMessage();
            msg.what = 602;
            msg.arg1 = PlayInfo.NetMsgConnectStart.getValue();
            msg.arg2 = dev2Login.getDvrId();
            addDevHandler.sendMessage(msg);
        }

        int res = -1;
        // Clears the previous login response, so lookups such as getEyeHomeDeviceByMacAddr and
        // checkStatusRight treat the device as having no login data until a new success stores
        // one.
        dev2Login.setLoginRsp(null);
        // A pending port reset on a DDNS device with a nonzero p2pType replaces the login:
        // resetIPAndPort gets the resolved address and port, and the reset mark is cleared.
        // Otherwise a new flag is stamped before loginDevice, and viewInfoUpdate drops any login
        // result carrying an older flag.
        if (dev2Login.isResetPort() && dev2Login.isUseDDNSid()
                && dev2Login.getP2pType() != 0) {
            res = scDevice.resetIPAndPort(dev2Login.getDvrId(),
                    deviceInfo[0], fetchPort);
            dev2Login.setResetPort(false);
        } else {
            // Example: if a login stamped 1000 is replaced by one stamped 2000, a late result with
            // flag 1000 fails the flag check in viewInfoUpdate and is ignored.
            dev2Login.setFlag(System.currentTimeMillis());
            res = scDevice.loginDevice(deviceInfo[0], deviceInfo[1],
                    deviceInfo[2], deviceInfo[3], ddnsid, type,
                    dev2Login.getDvrId(), p2pType, dev2Login.getFlag(), 0);
        }
        // The running flag drops as soon as the SDK call returns, not when the login outcome
        // arrives.
        dev2Login.setLoginThreadRunning(false);

        return res;
    }

    /**
     * Returns true when no listed device has this dvrId. Removal from the list is what this class
     * treats as deletion.
     */
    private boolean checkDeviceIsDel(int dvrId) {
        EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
        if (eyeHomeDevice == null) {
            return true;
        }
        return false;
    }

    /**
     * With isDel true, the entry is removed from the list before the SDK logout. With false, only
     * the SDK logout happens.
     */
    public void deviceLogout(int dvrId, boolean isUseDDNSid, int p2pType,
            String ddnsid, boolean isDel) {
        if (isDel) {
            synchronized (devicesList) {
                int pos = getEyeHomeDeviceInPos(dvrId);
                devicesList.remove(pos);
            }
        }
        if (scDevice != null) {
            scDevice.logoutDevice(dvrId);
        }

    }

    /**
     * Skips devices that are no longer in the list, so a device already removed by the other
     * deviceLogout overload is not logged out again. After the SDK logout, both login flags are
     * cleared.
     */
    public void deviceLogout(EyeHomeDevice dev2Logout) {
        if (scDevice != null && dev2Logout != null
                && checkDeviceIsDel(dev2Logout.getDvrId()) == false) {
            scDevice.logoutDevice(dev2Logout.getDvrId());
            if (dev2Logout.isUseDDNSid()
                    && dev2Logout.getP2pType() == 2) {
            }
            dev2Logout.setLoginThreadRunning(false);
            dev2Logout.setLoginThreadStop(false);
        }
    }

    /**
     * Linear scan that returns the first device whose name equals devName, or null.
     */
    public EyeHomeDevice getEyeHomeDeviceByDevName(String devName) {
        int size = devicesList.size();
        for (int i = 0; i < size; i++) {
            EyeHomeDevice device = devicesList.get(i);
            if (device.getDeviceName().equals(devName)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Holds the list lock during the scan, so it sees a consistent list. Returns the first match
     * or null.
     */
    public EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrId) {
        synchronized (devicesList) {
            int size = devicesList.size();
            for (int i = 0; i < size; i++) {
                EyeHomeDevice device = devicesList.get(i);
                if (device.getDvrId() == dvrId) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Only devices with a login response carrying a MAC can match. The MAC bytes are turned into
     * text by AppUtil.byteToUTF8Str and compared ignoring case.
     */
    public EyeHomeDevice getEyeHomeDeviceByMacAddr(String macAddr) {
        int size = devicesList.size();
        for (int i = 0; i < size; i++) {
            EyeHomeDevice device = devicesList.get(i);
            if (device.getLoginRsp() != null
                    && device.getLoginRsp().getMacAddr() != null
                    && AppUtil.byteToUTF8Str(
                            device.getLoginRsp().getMacAddr()).equalsIgnoreCase(
                            macAddr)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Devices without a DDNS id are skipped. The comparison is exact and case-sensitive.
     */
    public EyeHomeDevice getEyeHomeDeviceByDDNSID(String ddnsid) {
        int size = devicesList.size();
        for (int i = 0; i < size; i++) {
            EyeHomeDevice device = devicesList.get(i);
            if (device.getDdnsid() != null
                    && device.getDdnsid().equals(ddnsid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Exact match on the push id. onCreateCallBack uses it to map a GooLink uid to a device.
     */
    public EyeHomeDevice getEyeHomeDeviceByPushID(String pushId) {
        int size = devicesList.size();
        for (int i = 0; i < size; i++) {
            EyeHomeDevice device = devicesList.get(i);
            if (device.getPushId() != null
                    && device.getPushId().equals(pushId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the list index of the first device with this dvrId, or -1 when none matches. Indexes
     * shift after any insert, removal or sort.
     */
    public int getEyeHomeDeviceInPos(int dvrId) {
        int size = devicesList.size();
        for (int i = 0; i < size; i++) {
            EyeHomeDevice dev = devicesList.get(i);
            if (dev.getDvrId() == dvrId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pass null to stop playback and information-bar notices.
     */
    public void setPlayHandler(Handler playHandler) {
        this.playHandler = playHandler;
    }

    /**
     * Replaces any previous receiver. Messages already queued on the old handler are still
     * delivered to it.
     */
    public void setAddDevHandler(Handler addDevHandler) {
        this.addDevHandler = addDevHandler;
    }

    @Override
    public void viewUpdate(int dvrId, int channel, long flag) {

    }

    /**
     * Main entry point for asynchronous SDK results. A login result is checked for the device
     * still existing and for a matching flag, then split into success, relay notice or failure. A
     * channel-status report is forwarded to localHandler when its flag matches. Unless a login
     * result was dropped by the early returns, playHandler gets an information-bar update at the
     * end.
     */
    @Override
    public void viewInfoUpdate(int type, int data, int reserve, int dvrId,
            int channel, long flag) {
        if (type == Intents.PROCESS_LOGIN_RESULT) {
            if (checkDeviceIsDel(dvrId)) {
                return;
            }
            EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
            // Ignore messages that belong to an older login attempt
            if ((dev == null) || (dev.getFlag() != flag)) {
                return;
            }
            // Success is not applied here. localHandler gets a 601, whose case waits one second on
            // a new thread and then posts ADD_DEV_LOGIN_SUCCESSFUL to finish the login work on the
            // looper.
            if (data == PlayInfo.NetMsgLoginSuccess.getValue()) {
                if (dev != null) {
                    dev.setConnectCount(0);
                }
                dev.setConnectStatus(data);
                if (localHandler != null) {
                    Message message = localHandler.obtainMessage();
                    message.what = 601;
                    message.arg1 = data;
                    message.arg2 = dvrId;
                    localHandler.sendMessage(message);
                }
            } else if (data == PlayInfo.NetTypeP2PRelay.getValue()) {
                if (dev.getP2pType() == 6) {
                    dev.setP2pConnectStatus(PlayInfo.NetTypeP2PRelay
                            .getValue());
                }
            } else {
                // Password, no-right and no-user-name failures also stop all playback on this
                // device.
                if (data == PlayInfo.NetMsgLoginPasswordError.getValue()
                        || data == PlayInfo.NetMsgLoginNoRight.getValue()
                        || data == PlayInfo.NetMsgLoginNoUserName.getValue()) {
                    if (playHandler != null) {
                        Message msg = playHandler.obtainMessage();
                        msg.what = Intents.ACTION_STOPALL_PLAY_VIDEOS;
                        msg.arg1 = dvrId;
                        playHandler.sendMessage(msg);
                    }
                }
                // When addDevHandler is set, it gets every failure code, with a "close" flag for
                // the listed codes. Only when it is null do auth and over-max-user failures go to
                // localHandler, whose 602 case logs the device out.
                if (addDevHandler != null) {
                    Message msg = addDevHandler.obtainMessage();
                    msg.what = 602;
                    msg.arg1 = data;
                    msg.arg2 = dvrId;
                    if (data == PlayInfo.NetMsgLoginPasswordError.getValue()
                            || data == PlayInfo.NetMsgLoginNoRight.getValue()
                            || data == PlayInfo.NetMsgLoginNoUserName.getValue()
                            || data == PlayInfo.NetMsgLoginFail.getValue()
                            || data == PlayInfo.NetMsgOverMaxUser.getValue()
                            || data == PlayInfo.NetMsgConnectFail.getValue()
                            || data == PlayInfo.NetMsgConnectStart.getValue()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("close", true);
                        msg.setData(bundle);
                    }
                    addDevHandler.sendMessage(msg);
                } else if (localHandler != null) {
                    if (data == PlayInfo.NetMsgLoginPasswordError.getValue()
                            || data == PlayInfo.NetMsgLoginNoRight.getValue()
                            || data == PlayInfo.NetMsgLoginNoUserName.getValue()
                            || data == PlayInfo.NetMsgOverMaxUser.getValue()) {
                        Message msg = localHandler.obtainMessage();
                        msg.what = 602;
                        msg.arg1 = data;
                        msg.arg2 = dvrId;
                        localHandler.sendMessage(msg);
                    }
                }
                // Any code other than success or relay, ConnectStart included, marks the device
                // not logged in and stores the code as its status.
                dev.setLogined(false);
                dev.setConnectStatus(data);
                if (dev != null && dev.isUseDDNSid()
                        && (data == PlayInfo.NetMsgConnectFail.getValue() || data == PlayInfo.NetMsgLoginFail
                                .getValue())) {
                    // After ten failed attempts reset the port and log in again
                    int count = dev.getConnectCount();
                    // Trace: deviceLogin sets the count to 0. DDNS connect or login failures one
                    // to ten raise it to 10. The eleventh failure, seeing 10, sets resetPort,
                    // returns the count to 0 and queues DEV_LOGIN_AGAIN.
                    if (count == 10) {
                        dev.setResetPort(true);
                        dev.setConnectCount(0);
                        if (localHandler != null) {
                            Message msg = localHandler.obtainMessage();
                            msg.what = Intents.DEV_LOGIN_AGAIN;
                            msg.arg1 = dvrId;
                            localHandler.sendMessage(msg);
                        }
                    } else {
                        dev.setConnectCount(count + 1);
                    }
                }
                // Passes the failure code on as a local broadcast.
                refreshDevListState(dvrId, data);
            }
        } else if (type == Intents.PROCESS_CHANNELS_STATUS) {
            // Channel reports are accepted only for a listed device whose flag matches the current
            // login.
            EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
            if ((dev != null) && (dev.getFlag() == flag)) {
                if (localHandler != null) {
                    Message msg = localHandler.obtainMessage();
                    msg.what = Intents.ACTION_GET_CHANNELS_STATUS;
                    msg.arg1 = data;
                    msg.arg2 = dvrId;
                    localHandler.sendMessage(msg);
                }
            }
        }
        // Carries dvrId, channel, flag and data for every type that reaches this point, successes
        // and channel reports included.
        if (playHandler != null) {
            Message relaymsg = playHandler.obtainMessage();
            relaymsg.what = Intents.ACTION_CHANGE_INFORMATION_BAR_STATUS;
            relaymsg.arg1 = dvrId;
            relaymsg.arg2 = channel;
            Bundle relaybundle = new Bundle();
            relaybundle.putLong("flag", flag);
            relaybundle.putInt("data", data);
            relaymsg.setData(relaybundle);
            playHandler.sendMessage(relaymsg);
        }
    }

    /**
     * Sends nothing unless AppUtil.isTable is true. The broadcast goes through
     * LocalBroadcastManager, so it stays inside the app, and it carries dvrId and status extras.
     */
    private void refreshDevListState(int dvrId, int data) {
        if (AppUtil.isTable) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("dvrId", dvrId);
            bundle.putInt("status", data);
            intent.putExtras(bundle);
            intent.setAction("com.client.rxcamviewhd.LOGIN_DATA_CHANGE");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Does nothing if the device is no longer in the list when the thread starts. The login
     * result is not used.
     */
    private void loginDevAgainByDvrId(final int dvrId) {
        new Thread() {
            public void run() {
                EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
                if (dev == null) {
                    return;
                }
                // Same stop handshake as loginDev. The device is looked up once, so this thread
                // keeps using that object even if it is removed later; deviceLogin then returns -1
                // at its own deletion checks.
                while (dev.isLoginThreadRunning()) {
                    dev.setLoginThreadStop(true);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                dev.setLoginThreadStop(false);
                deviceLogin(dev);
            };
        }.start();
    }

    /**
     * GooLink callback keyed by uid, which is matched against each device's push id. A positive
     * local port together with a positive net mode leads to a loopback login. Anything else is
     * handled as a connect failure, and a retry is queued. A uid that matches no device is
     * destroyed in the GooLink client.
     */
    @Override
    public void onCreateCallBack(String uid, int localPort, int netMode) {
        EyeHomeDevice dev = getEyeHomeDeviceByPushID(uid);
        if (dev != null) {
            if (localPort > 0 && netMode > 0) {
                // netMode 1 records direct P2P and 2 records relay. Any other positive mode stores
                // only the local port.
                if (netMode == 1) {
                    dev.setP2pConnectStatus(PlayInfo.NetTypeP2P.getValue());
                }
                if (netMode == 2) {
                    dev.setP2pConnectStatus(PlayInfo.NetTypeP2PRelay
                            .getValue());
                }
                dev.setP2pLocalPort(localPort);
                if (!dev.isLogined()) {
                    dev.setFlag(System.currentTimeMillis());
                    scDevice.loginDevice("127.0.0.1", String.valueOf(localPort),
                            dev.getUsrName(), dev.getUsrPassword(),
                            dev.getDdnsid(), 0,
                            dev.getDvrId(), 2, dev.getFlag(), 0);
                }
            } else {
                // A pending stop request ends here without a retry and clears both flags.
                if (dev.isLoginThreadStop()) {
                    dev.setLoginThreadRunning(false);
                    dev.setLoginThreadStop(false);
                    return;
                }
                if (addDevHandler != null) {
                    Message msg = addDevHandler.obtainMessage();
                    msg.what = 602;
                    msg.arg1 = PlayInfo.NetMsgConnectFail.getValue();
                    msg.arg2 = dev.getDvrId();
                    addDevHandler.sendMessage(msg);
                }
                // Blocks the callback's thread for half a second. DEV_LOGIN_AGAIN is queued
                // afterwards only if the device is still listed.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                if (checkDeviceIsDel(dev.getDvrId()) == false
                        && localHandler != null) {
                    Message msg = localHandler.obtainMessage();
                    msg.what = Intents.DEV_LOGIN_AGAIN;
                    msg.arg1 = dev.getDvrId();
                    localHandler.sendMessage(msg);
                }
            }
            // Reached on both the tunnel and failure paths, but not after the stop return above.
            dev.setLoginThreadRunning(false);
        } else {
            GooLinkClient.destroyByUID(uid);
        }
    }

    /**
     * Runs on the looper localHandler was created on. The manager is held through a WeakReference,
     * so queued messages do not keep it reachable. If the reference is cleared, every message is
     * ignored.
     */
    static class ProcessHandler extends Handler {
        WeakReference<DevicesManager> mWeakReference;

        public ProcessHandler(DevicesManager devicesManager) {
            mWeakReference = new WeakReference<DevicesManager>(devicesManager);
        }

        @Override
        public void handleMessage(Message msg) {
            final DevicesManager mDevicesManager = mWeakReference.get();
            EyeHomeDevice eyeHomeDevice = null;
            if (mDevicesManager != null) {
                switch (msg.what) {
                // res is set to 1 and not changed, so after the one-second sleep the thread posts
                // ADD_DEV_LOGIN_SUCCESSFUL with the status in arg1 and the dvrId in arg2. The
                // other branches map res 2 or 3 to ADD_DEV_LOGIN_NORIGHT, 4 to
                // ADD_DEV_NO_PRODUCT_NAME, and any other value to a 602 carrying
                // NetMsgOverMaxUser.
                case 601:
                    final int dvrId = msg.arg2;
                    final int data = msg.arg1;
                    Thread messageRef = new Thread() {
                        public void run() {
                            int res = 1;
                            try {
                                // The sleep runs on the new thread, so the looper is not blocked.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            if (mDevicesManager.addDevHandler != null
                                    && res != 1) {
                                Message message = mDevicesManager.addDevHandler
                                        .obtainMessage();
                                message.what = 601;
                                Bundle bundle = new Bundle();
                                bundle.putInt("res", res);
                                message.arg1 = data;
                                message.arg2 = dvrId;
                                message.setData(bundle);
                                mDevicesManager.addDevHandler
                                        .sendMessage(message);
                            }
                            if (res == 1) {
                                if (mDevicesManager.localHandler != null) {
                                    Message message = mDevicesManager.localHandler
                                            .obtainMessage();
                                    message.what = Intents.ADD_DEV_LOGIN_SUCCESSFUL;
                                    message.arg1 = data;
                                    message.arg2 = dvrId;
                                    mDevicesManager.localHandler
                                            .sendMessage(message);
                                }
                            } else if (res == 2 || res == 3) {
                                if (mDevicesManager.localHandler != null) {
                                    Message message = mDevicesManager.localHandler
                                            .obtainMessage();
                                    message.what = Intents.ADD_DEV_LOGIN_NORIGHT;
                                    message.arg2 = dvrId;
                                    mDevicesManager.localHandler
                                            .sendMessage(message);
                                }
                            } else if (res == 4) {
                                if (mDevicesManager.localHandler != null) {
                                    Message message = mDevicesManager.localHandler
                                            .obtainMessage();
                                    message.what = Intents.ADD_DEV_NO_PRODUCT_NAME;
                                    message.arg2 = dvrId;
                                    mDevicesManager.localHandler
                                            .sendMessage(message);
                                }
                            } else {
                                if (mDevicesManager.localHandler != null) {
                                    Message message = mDevicesManager.localHandler
                                            .obtainMessage();
                                    message.what = 602;
                                    message.arg1 = PlayInfo.NetMsgOverMaxUser
                                            .getValue();
                                    message.arg2 = dvrId;
                                    mDevicesManager.localHandler
                                            .sendMessage(message);
                                }
                            }
                            super.run();
                        };
                    };
                    messageRef.start();
                    break;
                // Auth and over-max-user failures stop the login loop and log out at the SDK while
                // keeping the device listed. Any other code only marks the device logged out with
                // status -1.
                case 602:
                    eyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (eyeHomeDevice != null
                            && (msg.arg1 == PlayInfo.NetMsgLoginPasswordError
                                    .getValue()
                                    || msg.arg1 == PlayInfo.NetMsgLoginNoRight
                                            .getValue()
                                    || msg.arg1 == PlayInfo.NetMsgLoginNoUserName
                                            .getValue() || msg.arg1 == PlayInfo.NetMsgOverMaxUser
                                    .getValue())) {
                        eyeHomeDevice.setLoginThreadRunning(false);
                        eyeHomeDevice.setLoginThreadStop(true);
                        mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                eyeHomeDevice.isUseDDNSid(),
                                eyeHomeDevice.getP2pType(),
                                eyeHomeDevice.getDdnsid(), false);
                    }
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(false);
                        eyeHomeDevice.setConnectStatus(-1);
                    }
                    break;
                // Completes a successful login on the looper. It marks the device logged in, reads
                // the login response and user rights from the SDK, may start push registration,
                // may update the stored push id, then sets the device type. NVR and MDVR devices
                // ask the SDK to start channel status, and their 601 with res 1 is sent later from
                // ACTION_GET_CHANNELS_STATUS. Other types get that 601 here at once.
                case Intents.ADD_DEV_LOGIN_SUCCESSFUL:
                    eyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(true);
                        eyeHomeDevice.setConnectStatus(msg.arg1);
                        LoginRsp loginRsp = mDevicesManager.scDevice
                                .getLoginRsp(msg.arg2);
                        eyeHomeDevice.setLoginRsp(loginRsp);
                        // Without a login response, the channel count, user rights and push
                        // registration are all skipped, but the logged-in mark stays set.
                        if (eyeHomeDevice.getLoginRsp() != null) {
                            eyeHomeDevice.setChannelNum(eyeHomeDevice
                                    .getLoginRsp().getChannelNum());
                            UserRightParam userRightParam = new UserRightParam();
                            mDevicesManager.scDevice.getUserRight(msg.arg2,
                                    userRightParam);
                            eyeHomeDevice.setUsrRight(userRightParam);
                            if (eyeHomeDevice.isUsedPush()) {
                                Intent intent = new Intent(
                                        mDevicesManager.mContext,
                                        PushRegisterIntentService.class);
                                Bundle bundle = new Bundle();
                                // The push id depends on the push type in the login response:
                                // PUSH_TYPE_BD uses the MAC as text, and any other type uses the
                                // stored push id. isDelay true is passed along to
                                // PushRegisterIntentService.
                                if (eyeHomeDevice.getLoginRsp().getPushType() == Intents.PUSH_TYPE_BD) {
                                    bundle.putString("pushid", AppUtil
                                            .byteToUTF8Str(eyeHomeDevice
                                                    .getLoginRsp().getMacAddr()));
                                } else {
                                    bundle.putString("pushid",
                                            eyeHomeDevice.getPushId());
                                }
                                bundle.putInt("dvrId", eyeHomeDevice.getDvrId());
                                bundle.putInt("pushtype", eyeHomeDevice
                                        .getLoginRsp().getPushType());
                                bundle.putString("devicename",
                                        eyeHomeDevice.getDeviceName());
                                bundle.putBoolean("isDelay", true);
                                intent.putExtras(bundle);
                                intent.setAction("com.raysharp.intent.action.ENABLE_DEVICE_PUSH");
                                mDevicesManager.mContext.startService(intent);
                            }
                        }
                        // Only non-DDNS devices and DDNS devices with p2pType 0 take their push id
                        // from the P2P id in the login response. The device and database are
                        // updated only when that value is non-empty and differs from the stored
                        // one.
                        if ((!eyeHomeDevice.isUseDDNSid())
                                || (eyeHomeDevice.isUseDDNSid() && eyeHomeDevice
                                        .getP2pType() == 0)) {
                            String pushId = null;
                            if (eyeHomeDevice.getLoginRsp() != null
                                    && eyeHomeDevice.getLoginRsp().getP2pId() != null) {
                                pushId = AppUtil.byteToUTF8Str(eyeHomeDevice
                                        .getLoginRsp().getP2pId());
                            }
                            if (pushId != null && !pushId.equals("")) {
                                if (!eyeHomeDevice.getPushId().equals(pushId)) {
                                    eyeHomeDevice.setPushId(pushId);
                                    mDevicesManager.mDBhelper.updataDevPushID(
                                            pushId, msg.arg2);
                                }
                            }
                        }
                        eyeHomeDevice
                                .setDeviceType(mDevicesManager.scDevice
                                        .getDeviceType(msg.arg2));
                        int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
                        if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {
                            if (eyeHomeDevice.getLoginRsp() != null) {
                                mDevicesManager.scDevice.initChanneslStatus(eyeHomeDevice.getDvrId(), eyeHomeDevice.getLoginRsp().getChannelNum());
                            }
                        } else {
                            if (mDevicesManager.addDevHandler != null) {
                                Message message = mDevicesManager.addDevHandler
                                        .obtainMessage();
                                message.what = 601;
                                message.arg2 = msg.arg2;
                                Bundle bundle = new Bundle();
                                bundle.putInt("res", 1);
                                message.setData(bundle);
                                mDevicesManager.addDevHandler
                                        .sendMessage(message);
                            }
                        }

                    }
                    // The broadcast runs even when the device was not found.
                    mDevicesManager.refreshDevListState(msg.arg2, msg.arg1);
                    break;
                // Playback is always told to stop, and the SDK logout happens only when
                // playHandler is null. In both cases a found device ends marked logged out with
                // status -1.
                case Intents.ADD_DEV_LOGIN_NORIGHT:
                    if (mDevicesManager.playHandler != null) {
                        Message message = mDevicesManager.playHandler
                                .obtainMessage();
                        message.what = Intents.ACTION_STOPALL_PLAY_VIDEOS;
                        message.arg1 = msg.arg2;
                        mDevicesManager.playHandler.sendMessage(message);
                    }
                    eyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (mDevicesManager.playHandler == null
                            && eyeHomeDevice != null) {
                        eyeHomeDevice.setLoginThreadRunning(false);
                        eyeHomeDevice.setLoginThreadStop(true);
                        mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                eyeHomeDevice.isUseDDNSid(),
                                eyeHomeDevice.getP2pType(),
                                eyeHomeDevice.getDdnsid(), false);
                    }
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(false);
                        eyeHomeDevice.setConnectStatus(-1);
                    }
                    break;
                // Unlike the other cases, the dvrId travels in arg1 here, matching both senders in
                // viewInfoUpdate and onCreateCallBack.
                case Intents.DEV_LOGIN_AGAIN:
                    mDevicesManager.loginDevAgainByDvrId(msg.arg1);
                    break;
                // Always logs the device out at the SDK, keeping it in the list.
                case Intents.ADD_DEV_NO_PRODUCT_NAME:
                    eyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLoginThreadRunning(false);
                        eyeHomeDevice.setLoginThreadStop(true);
                        mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                eyeHomeDevice.isUseDDNSid(),
                                eyeHomeDevice.getP2pType(),
                                eyeHomeDevice.getDdnsid(), false);
                    }
                    if (eyeHomeDevice != null) {
                        eyeHomeDevice.setLogined(false);
                        eyeHomeDevice.setConnectStatus(-1);
                    }
                    break;
                // arg1 holds the report type: MsgDevStatReport updates one channel, and any other
                // value reloads all channels.
                case Intents.ACTION_GET_CHANNELS_STATUS:
                    if (msg.arg1 == PlayInfo.MsgDevStatReport.getValue()) {
                        mDevicesManager.getOneChannelStatus(msg.arg2);
                    } else {
                        mDevicesManager.getChanneslStatus(msg.arg2);
                    }
                    eyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
                    // For NVR and MDVR devices, this is where addDevHandler gets its 601 with res
                    // 1, after the channel data has been stored.
                    if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {
                        if (mDevicesManager.addDevHandler != null) {
                            Message message = mDevicesManager.addDevHandler
                                    .obtainMessage();
                            message.what = 601;
                            message.arg2 = msg.arg2;
                            Bundle bundle = new Bundle();
                            bundle.putInt("res", 1);
                            message.setData(bundle);
                            mDevicesManager.addDevHandler
                                    .sendMessage(message);
                        }
                    }
                    mDevicesManager.refreshDevListState(msg.arg2, msg.arg1);
                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * Returns -1 when the device is missing or not logged in, otherwise the SDK result.
     */
    public int setPushParameter(int dvrId, PushInfoData pushInfo) {
        EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
        int res = -1;
        if (scDevice != null && eyeHomeDevice != null
                && eyeHomeDevice.isLogined()) {
            res = scDevice.setPushParameter(dvrId, pushInfo);
        }
        return res;
    }

    /**
     * Fetches every channel's status from the SDK, using the channel count stored at login.
     * Nothing is stored unless the result is non-null, the device is logged in and it is an NVR or
     * MDVR. chnStatusList is refilled in place, and a new DevAbility is built with one
     * ChannelAbility per channel in the same order, so index i in both lists is channel i.
     */
    public void getChanneslStatus(int dvrId) {
        if (scDevice != null) {
            EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
            if ((eyeHomeDevice != null)
                    && (eyeHomeDevice.getLoginRsp() != null)) {
                ArrayList<RemoteChnStatusRptData> list = scDevice
                        .getChanneslStatus(dvrId,
                                eyeHomeDevice.getChannelNum());
                if (list == null || (!eyeHomeDevice.isLogined())) {
                    return;
                }
                int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
                if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {

                    ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice
                            .getChnStatusList();
                    // Cleared in place rather than replaced, so any holder of this list sees the
                    // new contents.
                    chnStatusList.clear();
                    if (list != null && list.size() > 0) {
                        chnStatusList.addAll(list);
                    }
                    int size = chnStatusList.size();
                    DevAbility devAbility = new DevAbility();
                    for (int i = 0; i < size; i++) {
                        RemoteChnStatusRptData chnStatusRptData = chnStatusList
                                .get(i);
                        DevChnInfoData devChnInfoData = chnStatusRptData
                                .getChnInfo();
                        byte[] abilities = AppUtil.int2Bytes(devChnInfoData
                                .getAbilities());
                        ChannelAbility channelAbility = new ChannelAbility();
                        // A channel counts as online when its state is 2. Each device-level flag
                        // is the OR over all channels: with two channels where only the second has
                        // the main-stream bit, the device's main-stream flag ends true.
                        channelAbility
                                .setStatus((devChnInfoData.getCurChnState() == 2));
                        if ((!devAbility.isStatus())
                                && (devChnInfoData.getCurChnState() == 2)) {
                            devAbility.setStatus(true);
                        }
                        channelAbility
                                .setMainStreamAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_MAINSTREAM, abilities));
                        if (!devAbility.isMainStreamAbility()
                                && channelAbility.isMainStreamAbility()) {
                            devAbility.setMainStreamAbility(true);
                        }
                        channelAbility
                                .setSubStreamAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_SUBSTREAM, abilities));
                        if (!devAbility.isSubStreamAbility()
                                && channelAbility.isSubStreamAbility()) {
                            devAbility.setSubStreamAbility(true);
                        }
                        channelAbility
                                .setSnapStreamAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_SNAPSTREAM, abilities));
                        if (!devAbility.isSnapStreamAbility()
                                && channelAbility.isSnapStreamAbility()) {
                            devAbility.setSnapStreamAbility(true);
                        }
                        channelAbility
                                .setOSDAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_OSD,
                                        abilities));
                        if (!devAbility.isOSDAbility()
                                && channelAbility.isOSDAbility()) {
                            devAbility.setOSDAbility(true);
                        }
                        channelAbility
                                .setColorAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_COLOR,
                                        abilities));
                        if (!devAbility.isColorAbility()
                                && channelAbility.isColorAbility()) {
                            devAbility.setColorAbility(true);
                        }
                        channelAbility
                                .setTimeAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_TIME,
                                        abilities));
                        if (!devAbility.isTimeAbility()
                                && channelAbility.isTimeAbility()) {
                            devAbility.setTimeAbility(true);
                        }
                        channelAbility.setCoverAbility(checkOneChannelAbility(
                                Intents.ABILITY_TYPE_COVER, abilities));
                        if (!devAbility.isCoverAbility()
                                && channelAbility.isCoverAbility()) {
                            devAbility.setCoverAbility(true);
                        }
                        channelAbility
                                .setMotionSetAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_MOTIONSET,
                                        abilities));
                        if (!devAbility.isMotionSetAbility()
                                && channelAbility.isMotionSetAbility()) {
                            devAbility.setMotionSetAbility(true);
                        }
                        channelAbility
                                .setMotionAreaAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_MOTIONAREA, abilities));
                        if (!devAbility.isMotionAreaAbility()
                                && channelAbility.isMotionAreaAbility()) {
                            devAbility.setMotionAreaAbility(true);
                        }
                        channelAbility.setIOAbility(checkOneChannelAbility(
                                Intents.ABILITY_TYPE_IO, abilities));
                        if (!devAbility.isIOAbility()
                                && channelAbility.isIOAbility()) {
                            devAbility.setIOAbility(true);
                        }
                        channelAbility
                                .setPTZAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_PTZ,
                                        abilities));
                        if (!devAbility.isPTZAbility()
                                && channelAbility.isPTZAbility()) {
                            devAbility.setPTZAbility(true);
                        }
                        channelAbility
                                .setImageAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_IMAGE,
                                        abilities));
                        if (!devAbility.isImageAbility()
                                && channelAbility.isImageAbility()) {
                            devAbility.setImageAbility(true);
                        }
                        channelAbility
                                .setTIIPCAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_TIIPC,
                                        abilities));
                        if (!devAbility.isTIIPCAbility()
                                && channelAbility.isTIIPCAbility()) {
                            devAbility.setTIIPCAbility(true);
                        }
                        devAbility.getChnAbilityList().add(channelAbility);
                    }
                    // Stored only after every channel is processed, so getDevAbility returns the
                    // previous object until the new one is complete.
                    eyeHomeDevice.setDevAbility(devAbility);
                }
            }
        }
    }

    /**
     * Applies a single-channel report to data filled earlier by getChanneslStatus. It writes the
     * new abilities, protocol type and state into that channel's entry, then rebuilds the
     * per-channel ability list on the existing DevAbility. It needs chnStatusList to hold an entry
     * at the reported channel index and getDevAbility to be non-null.
     */
    public void getOneChannelStatus(int dvrId) {
        if (scDevice != null) {
            EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
            if ((eyeHomeDevice != null)
                    && (eyeHomeDevice.getLoginRsp() != null)) {
                DevStatRptData data = scDevice.getOneChannelStatus(dvrId);
                if (data == null || (!eyeHomeDevice.isLogined())) {
                    return;
                }
                int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
                if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {

                    ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice
                            .getChnStatusList();
                    // Example: a report for channel 3 changes only entry 3. The loop below then
                    // recomputes the abilities of all channels from the stored entries.
                    RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(data.getChannel());
                    DevChnInfoData devChnInfoData = remoteChnStatusRptData.getChnInfo();
                    devChnInfoData.setAbilities(data.getAbilities());
                    devChnInfoData.setProtocolType(data.getProtocolType());
                    devChnInfoData.setCurChnState(data.getStatus());
                    
                    int size = chnStatusList.size();
                    DevAbility devAbility = eyeHomeDevice.getDevAbility();
                    // Cleared and refilled, so its order keeps matching chnStatusList.
                    devAbility.getChnAbilityList().clear();
                    for (int i = 0; i < size; i++) {
                        RemoteChnStatusRptData chnStatusRptData = chnStatusList
                                .get(i);
                        devChnInfoData = chnStatusRptData
                                .getChnInfo();
                        byte[] abilities = AppUtil.int2Bytes(devChnInfoData
                                .getAbilities());
                        ChannelAbility channelAbility = new ChannelAbility();
                        channelAbility
                                .setStatus((devChnInfoData.getCurChnState() == 2));
                        if ((!devAbility.isStatus())
                                && (devChnInfoData.getCurChnState() == 2)) {
                            devAbility.setStatus(true);
                        }
                        channelAbility
                                .setMainStreamAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_MAINSTREAM, abilities));
                        if (!devAbility.isMainStreamAbility()
                                && channelAbility.isMainStreamAbility()) {
                            devAbility.setMainStreamAbility(true);
                        }
                        channelAbility
                                .setSubStreamAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_SUBSTREAM, abilities));
                        if (!devAbility.isSubStreamAbility()
                                && channelAbility.isSubStreamAbility()) {
                            devAbility.setSubStreamAbility(true);
                        }
                        channelAbility
                                .setSnapStreamAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_SNAPSTREAM, abilities));
                        if (!devAbility.isSnapStreamAbility()
                                && channelAbility.isSnapStreamAbility()) {
                            devAbility.setSnapStreamAbility(true);
                        }
                        channelAbility
                                .setOSDAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_OSD,
                                        abilities));
                        if (!devAbility.isOSDAbility()
                                && channelAbility.isOSDAbility()) {
                            devAbility.setOSDAbility(true);
                        }
                        channelAbility
                                .setColorAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_COLOR,
                                        abilities));
                        if (!devAbility.isColorAbility()
                                && channelAbility.isColorAbility()) {
                            devAbility.setColorAbility(true);
                        }
                        channelAbility
                                .setTimeAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_TIME,
                                        abilities));
                        if (!devAbility.isTimeAbility()
                                && channelAbility.isTimeAbility()) {
                            devAbility.setTimeAbility(true);
                        }
                        channelAbility.setCoverAbility(checkOneChannelAbility(
                                Intents.ABILITY_TYPE_COVER, abilities));
                        if (!devAbility.isCoverAbility()
                                && channelAbility.isCoverAbility()) {
                            devAbility.setCoverAbility(true);
                        }
                        channelAbility
                                .setMotionSetAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_MOTIONSET,
                                        abilities));
                        if (!devAbility.isMotionSetAbility()
                                && channelAbility.isMotionSetAbility()) {
                            devAbility.setMotionSetAbility(true);
                        }
                        channelAbility
                                .setMotionAreaAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_MOTIONAREA, abilities));
                        if (!devAbility.isMotionAreaAbility()
                                && channelAbility.isMotionAreaAbility()) {
                            devAbility.setMotionAreaAbility(true);
                        }
                        channelAbility.setIOAbility(checkOneChannelAbility(
                                Intents.ABILITY_TYPE_IO, abilities));
                        if (!devAbility.isIOAbility()
                                && channelAbility.isIOAbility()) {
                            devAbility.setIOAbility(true);
                        }
                        channelAbility
                                .setPTZAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_PTZ,
                                        abilities));
                        if (!devAbility.isPTZAbility()
                                && channelAbility.isPTZAbility()) {
                            devAbility.setPTZAbility(true);
                        }
                        channelAbility
                                .setImageAbility(checkOneChannelAbility(
                                        Intents.ABILITY_TYPE_IMAGE,
                                        abilities));
                        if (!devAbility.isImageAbility()
                                && channelAbility.isImageAbility()) {
                            devAbility.setImageAbility(true);
                        }
                        channelAbility
                        .setTIIPCAbility(checkOneChannelAbility(
                                Intents.ABILITY_TYPE_TIIPC,
                                abilities));
                        if (!devAbility.isTIIPCAbility()
                        && channelAbility.isTIIPCAbility()) {
                        	devAbility.setTIIPCAbility(true);
                        }
                        devAbility.getChnAbilityList().add(channelAbility);
                    }
                }
            }
        }
    }

    // Abilities are stored as ASCII '0'/'1' flags, counted from the end of a 32-entry array
    private boolean checkOneChannelAbility(int type, byte[] abilities) {
        // Example: type 0 reads abilities[31] and type 3 reads abilities[28]. Only the byte value
        // 49 gives true, and a null array gives false.
        boolean result = false;
        if (abilities == null) {
            return result;
        }
        if (abilities[32 - type - 1] == 49) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when the device is logged in with a login response, the channel index
     * falls inside the ability list, and the channel is online and has the requested ability. Only
     * the main-stream, sub-stream, snapshot and OSD types are checked; any other type gives false.
     */
    public boolean checkStatusRight(int dvrId, int channel, int type) {
        boolean res = false;
        if (scDevice != null) {
            EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
            if ((eyeHomeDevice != null)
                    && (eyeHomeDevice.getLoginRsp() != null)
                    && eyeHomeDevice.isLogined()) {
                DevAbility devAbility = eyeHomeDevice.getDevAbility();
                if (devAbility != null && devAbility.getChnAbilityList() != null) {
                    if (channel < devAbility.getChnAbilityList().size()) {
                        ChannelAbility channelAbility = devAbility
                                .getChnAbilityList().get(channel);
                        if (channelAbility != null) {
                            switch (type) {
                            case Intents.ABILITY_TYPE_MAINSTREAM:
                                if (channelAbility.isStatus()
                                        && channelAbility
                                                .isMainStreamAbility()) {
                                    res = true;
                                }
                                break;
                            case Intents.ABILITY_TYPE_SUBSTREAM:
                                if (channelAbility.isStatus()
                                        && channelAbility.isSubStreamAbility()) {
                                    res = true;
                                }
                                break;
                            case Intents.ABILITY_TYPE_SNAPSTREAM:
                                if (channelAbility.isStatus()
                                        && channelAbility
                                                .isSnapStreamAbility()) {
                                    res = true;
                                }
                                break;
                            case Intents.ABILITY_TYPE_OSD:
                                if (channelAbility.isStatus()
                                        && channelAbility.isOSDAbility()) {
                                    res = true;
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Starts from true and reports offline only for an NVR or MDVR whose status list holds the
     * channel with a state other than 2. Other device types, a missing login response or an index
     * beyond the list all count as online. The dvrId must belong to a listed device.
     */
    public boolean checkChannleIsOnline(int dvrId, int channel) {
        boolean res = true;
        EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
        if (eyeHomeDevice.getLoginRsp() != null) {
            int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
            if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {
                ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice
                        .getChnStatusList();
                int size = chnStatusList.size();
                if (size > 0 && channel < size) {
                    RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList
                            .get(channel);
                    if (remoteChnStatusRptData.getChnInfo().getCurChnState() != 2
                            && mDevType != Intents.DEV_TYPE_DVR) {
                        res = false;
                    }
                }
            }
        }

        return res;
    }

    /**
     * A DVR accepts stream types 0 and 1 only, and the three IPC types accept any type. An NVR or
     * MDVR needs the channel online and in its status list; the stream type is then used as the
     * ability index, so type 1 reads abilities[30]. Unknown devices, other device types and a
     * missing login response give false.
     */
    public boolean checkSupportStreamType(int dvrId, int channel, int streamType) {
        boolean res = true;
        EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
        if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
            int mDevType = AppUtil.getDeviceType(eyeHomeDevice);
            if (mDevType == Intents.DEV_TYPE_DVR) {
                if (streamType == 0 || streamType == 1) {
                    return res;
                } else {
                    return false;
                }
            } else if (mDevType == Intents.DEV_TYPE_IPC1
                    || mDevType == Intents.DEV_TYPE_IPC2
                    || mDevType == Intents.DEV_TYPE_IPC3) {
                return res;
            } else if (mDevType == Intents.DEV_TYPE_NVR || mDevType == Intents.DEV_TYPE_MDVR) {
                if (checkChannleIsOnline(dvrId, channel)) {
                    ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice
                            .getChnStatusList();
                    int size = chnStatusList.size();
                    if (size > 0 && channel < size) {
                        RemoteChnStatusRptData chnStatusRptData = chnStatusList
                                .get(channel);
                        DevChnInfoData devChnInfoData = chnStatusRptData
                                .getChnInfo();
                        byte[] abilities = AppUtil.int2Bytes(devChnInfoData
                                .getAbilities());
                        return checkOneChannelAbility(streamType, abilities);
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Counts the channels from 0 to channelNum-1 that checkChannleIsOnline reports offline. For
     * example, four channels with only channel 2 in a state other than 2 give 1. Devices other
     * than NVR and MDVR always give 0. The dvrId must belong to a listed device.
     */
    public int getNotOnlineChannelNum(int dvrId){
        EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrId);
        int channelNum = eyeHomeDevice.getChannelNum();
        int onlineChannelNum = 0;
        for (int i = 0; i < channelNum; i++) {
            if (!checkChannleIsOnline(dvrId, i)) {
                onlineChannelNum++;
            }
        }
        return onlineChannelNum;
    }

    @Override
    public void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id,
            byte[] DevType, byte[] DevVersion, byte[] Ip, byte[] NetMask,
            byte[] Gateway, byte[] DeviceName) {

    }

}
