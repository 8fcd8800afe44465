/*
 * Adds a new camera device or edits a saved one, stores it in the local SQLite tables, then logs
 * in to it and, once login succeeds, broadcasts a live-play request and closes. onCreate reads the
 * intent extras to pick one of three entry paths: a Wi-Fi hand-off (fields prefilled and saved at
 * once), editing a named device, or a fresh add. A save runs checkDataCorrect (field checks plus
 * duplicate checks), then saveDeviceInfo (dvr_usr and channelinfo rows), then loginDevice, which
 * calls DevicesManager.deviceLogin on a worker thread. Login outcomes come back as messages to
 * ProcessHandler, which is registered through setAddDevHandler and updates the status text.
 * mOldEyeHomeDevice holds the values last loaded or saved and is the baseline for edit-time
 * duplicate checks and for updating favourites.
 */
package com.client.rxcamview.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.BottomLineEditText;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.LoginRsp;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class DeviceAddActivity extends AppBaseActivity {
    private static final String TAG = DeviceAddActivity.class.getSimpleName();
    /**
     * True while an existing row is being edited. saveDeviceInfo also sets it after the first
     * insert, so any later save on this screen runs an update instead of a second insert.
     */
    private boolean isFromDevice = false;
    /**
     * True selects the device-id path (spinner position 0, port optional for some id types); false
     * selects the IP address plus port path.
     */
    private boolean isDDNSMode = false;
    private Spinner mLoginModeSpinner = null;
    private String mDeviceName = "";
    private String mDeviceIP = "";
    /**
     * Parsed from the port field. It stays 0 when the field is empty, which is the case for id
     * types 0 and 2 because resetPortText clears the field.
     */
    private int mDevicePort = 0;
    private String p2pid;
    private CloudServiceManager mCloudServiceManager;
    /**
     * Snapshot from DevicesManager.getAllDevices, refreshed in onResume and before the Wi-Fi save.
     * The device-id and IP/port duplicate checks scan this list rather than the database.
     */
    private EyeHomeDevice[] mAllEyeHomeDevice;
    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;
    private ImageButton mDdnsidOpenCameraBut;
    private ImageButton mIPOpenCameraBut;
    private String mUsrName = "";
    private String mUsrPassword = "";
    /**
     * Channel count for the save. It comes from mCurrDevice rather than the read-only channel
     * field, so a device that has never logged in is saved with whatever count mCurrDevice holds.
     */
    private int mChnum = 0;
    /**
     * Set to null in onStop and rebuilt by initManagers on resume. Worker threads copy it into a
     * local and null-check it, so results after stop are dropped.
     */
    private Handler mHandler = null;
    private String mDevicePushID;
    private String mDeviceDDNSID;//获取UI布局中的值
    /**
     * Baseline of the values before the current save. checkIsDuplicate and the favourite handling
     * in saveDeviceInfo compare against it, and it is overwritten at the end of every save.
     */
    private EyeHomeDevice mOldEyeHomeDevice;
    /**
     * The device being added or edited. The login threads, the spinner listener and resetPortText
     * all read or change it, so it must be assigned before any of them run.
     */
    EyeHomeDevice mCurrDevice;
    private DBhelper mDBhelper;
    private DevicesManager mDevManager;
    private SCDevice mSCDevice;
    /**
     * dvr_usr row id of the current device, taken from initDeviceInfo when editing or read back
     * with getDeviceDBid after an insert.
     */
    private int mCurrDvrId;
    private BottomLineEditText mDeviceNameText;
    private BottomLineEditText mDeviceDDNSidText;
    private TableRow mLoginModeRow;
    private TableRow mLoginPushIDRow;
    private TableRow mLoginPushIdRow;
    private TableRow mLoginAddressRow;
    private TableRow mLoginPortRow;
    private BottomLineEditText mDeviceIPText;
    private BottomLineEditText mDevicePortText;
    private BottomLineEditText mUsrNameText;
    private BottomLineEditText mUsrPasswordText;
    private BottomLineEditText mChnumText;
    private ImageButton mPushIdOpenCameraBut;
    private BottomLineEditText mDevicePushIdText;
    private TextView mDevConnStatusText;
    private ProgressDialog mWaitDialog;
    /**
     * Saved count from the "devices_count" preferences. The default name is the DVR name plus
     * count + 1, and the count is only increased when a save keeps that default name.
     */
    private int mDevicesCount = 0;
    private static final int MODIGY_DEV_FAL = 0;
    /**
     * From the "source" extra. When true, the edit path is skipped and a successful login sets
     * result code 300 before finishing.
     */
    private boolean isFromChannelSet = false;
    private boolean onPasswordChanging;
    private boolean isPasswordChanged;
    /**
     * Set by saveDevInLocalAndLogin and cleared in onActivityResult. Only when it is true does a
     * successful login send the live-play broadcast and finish the screen.
     */
    private boolean toLivePlayPage;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Stored in the last column of a new dvr_usr row. It stays -1 unless handleAddRes receives a
     * nonzero index from the cloud add result.
     */
    private long mDeviceIndex = -1;

    /**
     * These four fields hold the Wi-Fi hand-off extras until initView copies them into the edit
     * fields.
     */
    private int port;
    private String userpassword;
    private String username;
    private String devicename;
    public boolean isWifiLogin = false;
    /**
     * Time of the last accepted save, used to ignore saves within 3000 ms of it. It starts at 0,
     * so the first save is always accepted.
     */
    private long mBeforeClickTime = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deviceadd);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The Wi-Fi extras must be read before initView, because initView fills the fields from
        // them when isWifiLogin is true.
        if (bundle != null) {
            isWifiLogin = bundle.getBoolean("isWifiLogin");
            if (isWifiLogin) {
                p2pid = bundle.getString("p2pid");
                devicename = bundle.getString("devname");
                username = bundle.getString("username");
                userpassword = bundle.getString("userpassword");
                port = bundle.getInt("port");
                isDDNSMode = true;

            }
        }
        // Managers are needed before initDeviceInfo, which looks the device up in DevicesManager.
        // initView needs no managers but must run before initDeviceInfo writes into its views.
        initManagers();
        initView();
        // The baseline is created after the views exist and before initDeviceInfo, which fills it
        // from the stored device.
        mOldEyeHomeDevice = new EyeHomeDevice();

        if (bundle != null) {

            isFromChannelSet = bundle.getBoolean("source", false);
            // Extras that are neither a channel-settings entry nor a Wi-Fi hand-off are treated as
            // editing the device named by "devicename".
            if (!isFromChannelSet && !isWifiLogin) {

                isFromDevice = true;
                mDeviceName = bundle.getString("devicename");
                initDeviceInfo(mDeviceName);
            }
        }
        // A fresh add and a Wi-Fi hand-off get an empty device here. This must happen before any
        // spinner callback or id text change reaches mCurrDevice.
        if (!isFromDevice) {
            mCurrDevice = new EyeHomeDevice();
        }
        mDevManager.setPlayHandler(null);
        setHeadListener();
        // A Wi-Fi hand-off saves without a tap. The device list is fetched here because onResume
        // has not yet run, and mBeforeClickTime is 0, so the 3000 ms check always passes.
        if (isWifiLogin) {
            long curTime = Calendar.getInstance().getTimeInMillis();
            if (curTime - mBeforeClickTime > 3000) {
                mAllEyeHomeDevice = mDevManager.getAllDevices();
                doSaveDevice();
                mBeforeClickTime = curTime;
            }
        }
    }

    /**
     * Creates only what is still missing, so it can be called again from onResume. After onStop
     * cleared mHandler, a new ProcessHandler is made and registered again with DevicesManager.
     * SCDevice.init runs only when this activity instance first gets the SCDevice.
     */
    private void initManagers() {
        if (mHandler == null) {
            mHandler = new ProcessHandler(this);
        }

        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(this);
        }

        if (mDevManager == null) {
            mDevManager = DevicesManager.getInstance(this);
        }
        mDevManager.setAddDevHandler(mHandler);

        if (mSCDevice == null) {
            mSCDevice = SCDevice.getInstance();
            mSCDevice.init();

        }
    }

    @Override
    protected void onResume() {
        // Registers with the application's activity list and sets up the broadcast receiver. It
        // then rebuilds the handler and refreshes the device snapshot, so duplicate checks see
        // devices added while this screen was in the background.
        application.addActivity(this);
        initBroadcastReceiver();
        initManagers();
        mAllEyeHomeDevice = mDevManager.getAllDevices();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // After this, worker threads and duplicate checks find no handler and send nothing. A
        // result that arrives while the screen is stopped only updates the device objects, not the
        // status text.
        mHandler = null;
        super.onStop();
    }

    /**
     * 在输入DDNSID的时候根据DDNSID的类型来判断是否需要获取Port
     *
     * @param ddnsid
     */
    private void resetPortText(String ddnsid) {
        // Ids shorter than two characters show the port row again. The visibility checks mean the
        // text only changes when the row switches state. For example, typing "12" with type 0
        // clears and hides the port; deleting back to "1" shows it with 9000 on a new device,
        // while an edited device keeps its field text.
        if (ddnsid.equals("") || ddnsid.length() < 2) {
            if (mLoginPortRow.getVisibility() == View.GONE) {
                if (!isFromDevice) {
                    mDevicePortText.setText("9000");
                }
                mLoginPortRow.setVisibility(View.VISIBLE);
            }

        } else {
            int type = AppUtil.checkDDNSIDType(ddnsid);
            if (type == 0 || type == 2) {//类型为0或2时清空并隐藏PORT输入框

                if (mLoginPortRow.getVisibility() == View.VISIBLE) {
                    mDevicePortText.setText("");
                    mLoginPortRow.setVisibility(View.GONE);
                }
            } else {

                if (mLoginPortRow.getVisibility() == View.GONE) {
                    if (!isFromDevice) {
                        mDevicePortText.setText("9000");
                    }
                    mLoginPortRow.setVisibility(View.VISIBLE);
                }
            }
            // The id type is stored only for ids of two or more characters. A shorter id leaves
            // the previous type in place, and loginDevice and checkDataCorrect both read it.
            mCurrDevice.setP2pType(type);

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK comes from the scanner started by openCameraButListener. The scan_id extra in
        // the result, not requestCode, decides which field receives decode_content.
        if (Activity.RESULT_OK == resultCode) {
            int scanId = data.getIntExtra("scan_id", 0);
            String textCode = data.getExtras().getString("decode_content");
            if (scanId == Intents.SCAN_IP_REQ) {

                mDeviceIPText.setText(textCode);
            } else if (scanId == Intents.SCAN_DEVICE_ID_REQ) {

                mDeviceDDNSidText.setText(textCode);
            } else if (scanId == Intents.SCAN_PUSH_ID_REQ) {

                mDevicePushIdText.setText(textCode);
            }
        } else if (200 == resultCode) {
            // A result of 200 carries a new password for this device. The password is encoded as
            // typed, as saveDeviceInfo stores it. The screen then logs in again with it.
            Bundle bundle = data.getExtras();
            String passwd = bundle.getString("passwd");
            String deviceName = bundle.getString("devicename");
            String escapeDeviceName = AppUtil.sqliteEscape(deviceName);
            mDBhelper.getSqlDB().execSQL("update dvr_usr set usrpwd='" + AppUtil.encodeDevPwd(passwd) + "' where devicename='" + escapeDeviceName + "'");
            mUsrPasswordText.setText(passwd);
            mUsrPassword = passwd;
            mCurrDevice.setUsrPassword(passwd);
            isPasswordChanged = true;
            onPasswordChanging = false;
            loginDevice();
        } else if (onPasswordChanging) {
            isPasswordChanged = false;
            onPasswordChanging = false;
        }

        // This runs after loginDevice in the 200 branch. The login result is handled on the main
        // thread only after this method returns, so the flag is already false and the re-login
        // does not open live play.
        toLivePlayPage = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置页面头的监听
     */
    private void setHeadListener() {
        // mHead belongs to the base activity. The title reads "edit" for an existing device and
        // "new device" otherwise.
        mHead = (HeadLayout) findViewById(R.id.deviceadd_head);
        int Title_id;
        if (isFromChannelSet) {
        }
        if (!isFromDevice) {
            Title_id = R.string.title_config_new_devices;
        } else {
            Title_id = R.string.title_edit_device;
        }
        mHead.setTitle(R.string.undo, Title_id, R.string.bt_save, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Example: with the last accepted save at 10000 ms, a tap at 12500 is ignored and
                // one at 13001 is accepted. The time is recorded even when validation then fails.
                long curTime = Calendar.getInstance().getTimeInMillis();
                if (curTime - mBeforeClickTime > 3000) {
                    doSaveDevice();
                    mBeforeClickTime = curTime;
                }
            }
        });
    }

    /**
     * On failure, the specific toast has already been shown by the check that failed; only the
     * status line is set here.
     */
    private void doSaveDevice() {
        if (checkDataCorrect() == -1) {
            mDevConnStatusText.setText(R.string.msg_connect_failed);
        } else {
            saveDevInLocalAndLogin();
        }
    }

    /*保存设备并且登录设备*/
    private void saveDevInLocalAndLogin() {
        saveDeviceInfo();
        toLivePlayPage = true;
        loginDevice();
    }

    /**
     * Builds a separate device for the cloud service with the encoded password. In IP mode the IP
     * is sent in the ddnsid slot. Editing runs the modify task and a new device runs the add task;
     * their results arrive as MSG_MODIFY_DEV_RES or MSG_ADD_ONE_DEV_RES, which close waitDialog.
     */
    private void saveOneDevInCloudService() {
        waitDialog.show();
        EyeHomeDevice dev = new EyeHomeDevice();

        dev.setDeviceName(mDeviceName);
        dev.setDeviceIP(mDeviceIP);
        dev.setDevicePort(mDevicePort);
        dev.setUsrName(mUsrName);
        String enPassword = AppUtil.encodeDevPwd(mUsrPassword);
        dev.setUsrPassword(enPassword);
        dev.setIndexid(mCurrDevice.getIndexid());
        if (isDDNSMode) {
            dev.setDdnsid(mDeviceDDNSID);
        } else {
            dev.setDdnsid(mDeviceIP);
        }
        if (isFromDevice) {
            new ModifyDevConnServerTask().execute(dev);
        } else {
            EyeHomeDevice devices[] = {dev};
            new AddDevConnServerTask().execute(devices);
        }
    }

    /**
     * mLoginModeRow is the device-id input row. With no id entered the port row is shown;
     * otherwise resetPortText decides from the id type.
     */
    private void showDDNS() {
        mLoginModeRow.setVisibility(View.VISIBLE);
        mLoginAddressRow.setVisibility(View.GONE);
        if (null == mDeviceDDNSidText || "".equals(mDeviceDDNSidText.getText().toString().trim())) {
            mLoginPortRow.setVisibility(View.VISIBLE);
        } else {
            resetPortText(mDeviceDDNSidText.getText().toString().trim());
        }
    }

    /**
     * IP mode always needs a port, so both the address and port rows are shown.
     */
    private void showDevIP() {
        mLoginModeRow.setVisibility(View.GONE);
        mLoginAddressRow.setVisibility(View.VISIBLE);
        mLoginPortRow.setVisibility(View.VISIBLE);

    }

    private void initView() {

        mDeviceNameText = (BottomLineEditText) findViewById(R.id.dev_name_text);
        // Example: a stored count of 2 gives a default name of the DVR name followed by 3.
        mDevicesCount = getSharedPreferences("devices_count", Context.MODE_PRIVATE).getInt("count", 0);
        String devName = getString(R.string.dvr_def_name) + (mDevicesCount + 1);
        mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
        mLoginModeSpinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.loginModeArray));
        mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
        mLoginModeSpinner.setSelection(0);
        mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is device-id mode and any other position is IP mode. Each branch
                // restores the stored value into its field before switching rows, so switching
                // modes back and forth does not lose an edited device's id or IP.
                if (position == 0) {

                    if (!"".equals(mCurrDevice.getDdnsid())) {
                        mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
                    }
                    showDDNS();
                    isDDNSMode = true;
                } else {
                    if (!"".equals(mCurrDevice.getDeviceIP())) {
                        mDeviceIPText.setText(mCurrDevice.getDeviceIP());
                    }
                    showDevIP();
                    isDDNSMode = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLoginModeRow = (TableRow) findViewById(R.id.login_ddns_id_row);
        mLoginAddressRow = (TableRow) findViewById(R.id.dev_ip_text_row);
        mLoginPortRow = (TableRow) findViewById(R.id.dev_port_text_row);
        mDeviceDDNSidText = (BottomLineEditText) findViewById(R.id.dev_ddns_id_text);
        // The id is set before the text watcher is attached, so this does not run resetPortText or
        // set the p2p type.
        if (isWifiLogin) {
            mDeviceDDNSidText.setText(p2pid);
        }
        mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ddnsid = s.toString();
                resetPortText(ddnsid);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            public void afterTextChanged(Editable s) {

            }
        });
        mLoginPushIDRow = (TableRow) findViewById(R.id.login_push_id_row);
        mDevicePushIdText = (BottomLineEditText) findViewById(R.id.dev_push_id_text);
        // The push-id row is always hidden, so its field is only filled by initDeviceInfo or a
        // scan. checkDataCorrect still reads it.
        mLoginPushIDRow.setVisibility(View.GONE);
        mDeviceIPText = (BottomLineEditText) findViewById(R.id.dev_ip_text);
        mDevicePortText = (BottomLineEditText) findViewById(R.id.dev_port_text);
        mUsrNameText = (BottomLineEditText) findViewById(R.id.dev_username_text);
        mUsrPasswordText = (BottomLineEditText) findViewById(R.id.dev_passwd_text);
        if (isWifiLogin) {
            mDeviceNameText.setText(devicename);
            mDevicePortText.setText(String.valueOf(port));
            mUsrNameText.setText(username);
            mUsrPasswordText.setText(userpassword);
        } else {
            mDeviceNameText.setText(devName);
            mDevicePortText.setText("9000");
            mDevicePortText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    if (!str.equals("")) {
                        // Values above 65535 only raise a toast; the text is kept and a save still
                        // uses it.
                        if (Integer.parseInt(str) > 65535) {
                            showToast(R.string.label_client_port_placeholder);
                        }
                    }

                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });
            mUsrNameText.setText("admin");
            mUsrPasswordText.setText("");
        }
        mChnumText = (BottomLineEditText) findViewById(R.id.dev_chnum_text);

        mDevConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);
        mDdnsidOpenCameraBut = (ImageButton) findViewById(R.id.ddns_id_opencamerabut);
        mDdnsidOpenCameraBut.setOnClickListener(openCameraButListener);
        mPushIdOpenCameraBut = (ImageButton) findViewById(R.id.push_id_opencamerabut);
        mPushIdOpenCameraBut.setOnClickListener(openCameraButListener);
        mIPOpenCameraBut = (ImageButton) findViewById(R.id.ip_opencamerabut);
        mIPOpenCameraBut.setOnClickListener(openCameraButListener);
        // Shown as a non-cancelable spinner. It is closed by progressLoginSuccessful and by
        // several ProcessHandler cases.
        mWaitDialog = new ProgressDialog(this);
        mWaitDialog.setMessage(getResources().getString(R.string.msg_wait_check_password));
        mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitDialog.setCancelable(false);
        mWaitDialog.setCanceledOnTouchOutside(false);
        setEditTextsWidth();
    }

    /*根据手机屏幕宽度设置EditText的宽度*/
    private void setEditTextsWidth() {
        // Called from initView and again from onConfigurationChanged, so each field follows the
        // current screen width.
        mDeviceNameText.setmWidth(mWidth);
        mDeviceDDNSidText.setmWidth(mWidth);
        mDevicePushIdText.setmWidth(mWidth);
        mDeviceIPText.setmWidth(mWidth);
        mDevicePortText.setmWidth(mWidth);
        mUsrNameText.setmWidth(mWidth);
        mUsrPasswordText.setmWidth(mWidth);
        mChnumText.setmWidth(mWidth);
    }

    /**
     * 弹出密码为6位的提示信息
     */
    private void showPasswdError() {

        // The message is built as text before, the number 6, then text after.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getString(R.string.limit_password_length_before));
        stringBuffer.append(6);
        stringBuffer.append(getString(R.string.limit_password_length_after));
        showToast(stringBuffer.toString());
    }

    private void loginDevice() {
        // The channel field is reset to its hint and placeholder colour; progressLoginSuccessful
        // fills it when the login reports a count.
        mChnumText.setHint(R.string.label_channel_num_placeholder);
        mChnumText.setText("");
        mChnumText.setTextColor(this.getResources().getColor(R.color.mainbg));
        // Device-id mode with p2p type 0 takes this branch; every other case takes the second one.
        // Both treat a login as failed and post NetMsgLoginFail with the device's dvr id, but here
        // only a result of exactly -1 counts as failure.
        if (isDDNSMode == true && mCurrDevice.getP2pType() == 0) {

            new Thread() {
                public void run() {

                    // While an earlier login on this device reports it is still running, the stop
                    // flag is set and the thread checks again every second. The flag is then
                    // cleared so the new login is not told to stop.
                    while (mCurrDevice.isLoginThreadRunning()) {
                        mCurrDevice.setLoginThreadStop(true);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    mCurrDevice.setLoginThreadStop(false);

                    Handler handler;
                    // mHandler is read once into a local, so the null check and the send use the
                    // same object even if onStop clears the field in between.
                    if (mDevManager.deviceLogin(mCurrDevice) == -1 && (handler = mHandler) != null) {

                        Message msg = handler.obtainMessage();
                        msg.what = ProcessHandler.MSG_DEVICE_CONNECT_STATE;
                        msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                        msg.arg2 = mCurrDevice.getDvrId();
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            new Thread() {
                public void run() {
                    // Same wait for a running login as above, without clearing the stop flag
                    // afterwards. Any negative result from deviceLogin counts as failure.
                    while (mCurrDevice.isLoginThreadRunning()) {
                        mCurrDevice.setLoginThreadStop(true);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    Handler handler;
                    if ((mDevManager.deviceLogin(mCurrDevice) < 0) && (handler = mHandler) != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = ProcessHandler.MSG_DEVICE_CONNECT_STATE;
                        msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                        msg.arg2 = mCurrDevice.getDvrId();
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }

        // Set at once on the main thread while the worker runs; the later handler messages
        // overwrite it.
        mDevConnStatusText.setText(R.string.msg_connect_start);
    }

    private void handleAddRes(Message msg) {
        // The result array is read from the "addresult" key. A null array means the add failed,
        // and an index id of 0 means the device already exists. Otherwise the index is kept for
        // the dvr_usr insert, and the save and login follow.
        EyeHomeDevice devices[] = (EyeHomeDevice[]) msg.getData().getSerializable("addresult");
        if (devices == null) {
            showToast(R.string.adddev_adddev_failure);
        } else {
            long indexid = devices[0].getIndexid();
            if (indexid == 0) {
                showToast(R.string.adddev_dev_exist);
            } else {
                mDeviceIndex = indexid;
                saveDevInLocalAndLogin();
                showToast(R.string.adddev_adddev_success);
            }
        }
    }

    private void handleModifyRes(Message msg) {
        // A result of 0 means the modify failed; any other value saves locally and logs in.
        long result = msg.getData().getLong("result");
        if (result == 0) {
            showToast(R.string.adddev_modifydev_failure);
        } else {
            saveDevInLocalAndLogin();
            showToast(R.string.adddev_modifydev_success);
        }
    }

    /**
     * 登录设备的逻辑处理
     *
     * @param dvrId
     */
    private void progressLoginSuccessful(int dvrId) {
        // Results for any other device are ignored. A missing LoginRsp is fetched from SCDevice by
        // mCurrDvrId, and the channel count is taken from it.
        if (mCurrDevice.getDvrId() == dvrId) {
            if (mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            mDevConnStatusText.setText(R.string.msg_device_connect);
            if (mCurrDevice.getLoginRsp() == null) {
                LoginRsp loginRsp = mSCDevice.getLoginRsp(mCurrDvrId);
                mCurrDevice.setLoginRsp(loginRsp);
            }
            if (mCurrDevice.getLoginRsp() != null) {
                mCurrDevice.setChannelNum(mCurrDevice.getLoginRsp().getChannelNum());
            }
            if (mCurrDevice.getChannelNum() > 0) {

                // Updating the baseline count to the reported one means a later save in this
                // screen does not see a channel change and rebuild the channelinfo rows. For
                // example, a new device saved with 0 channels that reports 4 has baseline 4, so
                // the next save with mChnum 4 leaves its rows alone.
                if (isFromDevice) {
                    mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
                    mOldEyeHomeDevice.setDvrId(mCurrDvrId);
                    mOldEyeHomeDevice.setDeviceName(mCurrDevice.getDeviceName());
                    mOldEyeHomeDevice.setLogined(mCurrDevice.isLogined());
                }
                mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
                mChnumText.setTextColor(this.getResources().getColor(R.color.item_text_color));
            }
            if (isPasswordChanged || onPasswordChanging) {
            }
            // Only a save-triggered login with no pending password change reaches this point. It
            // broadcasts the device name and channel count for live play through
            // LocalBroadcastManager, then finishes.
            if (!onPasswordChanging && toLivePlayPage) {
                Intent liveIntent = new Intent();
                liveIntent.setAction("com.client.rxcamviewhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
                Bundle liveBundle = new Bundle();
                liveBundle.putString("name", mCurrDevice.getDeviceName());
                liveBundle.putInt("count", mCurrDevice.getChannelNum());
                liveIntent.putExtras(liveBundle);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(liveIntent);

                if (isFromChannelSet) {
                    setResult(300);
                }
                this.finish();
            }
        }
    }

    /**
     * 检测数据是否合法
     */
    private int checkDataCorrect() {
        // Every field is read into the member fields before any check, and the duplicate check
        // runs first, on these raw values. The result is 0 when valid and -1 otherwise.
        int result = 0;
        mDeviceName = mDeviceNameText.getText().toString().trim();
        mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();
        mDeviceIP = mDeviceIPText.getText().toString().trim();
        String portText = mDevicePortText.getText().toString().trim();
        // An empty port becomes 0. For example, id type 0 with a cleared port field saves port 0.
        mDevicePort = "".equals(portText) ? 0 : Integer.parseInt(portText);
        mDevicePushID = mDevicePushIdText.getText().toString().trim();
        mUsrName = mUsrNameText.getText().toString().trim();
        mUsrPassword = mUsrPasswordText.getText().toString().trim();
        mChnum = mCurrDevice.getChannelNum();
        if (checkIsDuplicate()) {
            result = -1;
        } else {
                // Rejects an empty name and the name "ERROR" in any letter case.
                if ("".equals(mDeviceName) || "ERROR".equalsIgnoreCase(mDeviceName)) {
                    showToast(R.string.label_device_name_placeholder);
                    result = -1;
                } else {
                    if (isDDNSMode) {
                        // Device-id mode needs a non-empty id that passes
                        // AppUtil.checkStrIsNumChar. Id types 0 and 2 need no port; any other type
                        // needs a port entry.
                        if (mDeviceDDNSID.length() == 0 || !AppUtil.checkStrIsNumChar(mDeviceDDNSID)) {
                            showToast(R.string.label_ddns_id_placeholder);
                            return -1;
                        } else {
                            if (mCurrDevice.getP2pType() == 0 || mCurrDevice.getP2pType() == 2) {
                            } else {
                                if ("".equals(portText)) {
                                    showToast(R.string.label_client_port_placeholder);
                                    return -1;
                                }
                                mDevicePort = Integer.parseInt(portText);
                            }
                        }
                    } else {
                        // IP mode needs both an address and a port.
                        if (mDeviceIP.length() == 0) {
                            showToast(R.string.label_ip_address_placeholder);
                            return -1;
                        } else {
                            if ("".equals(portText)) {
                                showToast(R.string.label_client_port_placeholder);
                                return -1;
                            }
                            mDevicePort = Integer.parseInt(portText);
                        }
                    }
                    if (mDeviceDDNSID == null) {
                        mDeviceDDNSID = "";
                    }
                    // In device-id mode the push id is always replaced by the device id. In IP
                    // mode it falls back to the device id only when the push field is empty.
                    if (isDDNSMode) {
                        mDevicePushID = mDeviceDDNSID;
                    }
                    if (mDevicePushID == null || "".equals(mDevicePushID)) {
                        mDevicePushID = mDeviceDDNSID;
                    }
                    // The user name must not be empty; a blank password passes.
                    if ("".equals(mUsrName)) {
                        showToast(R.string.label_user_name_placeholder);

                        result = -1;
                    } else {
                        if (mUsrPassword == null) {
                            showPasswdError();
                            result = -1;
                        } else {
                            if ("".equals(mUsrPassword)) {
                            }
                            if (mUsrPassword.length() != 0) {
                            }
                        }
                    }
                }
        }
        return result;
    }

    private boolean checkIsDuplicate() {
        boolean result = false;
        // When editing, a value is checked only if it differs from the baseline, so keeping the
        // device's own name, id or address is not a clash. In IP mode, changing only the port is
        // enough to run the IP/port check. Each helper posts its own toast message.
        if (isFromDevice) {
            if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()) && isDeviceNameDuplicate(mDeviceName)) {
                result = true;
            } else {
                if (isDDNSMode) {
                    if (!mDeviceDDNSID.equals(mOldEyeHomeDevice.getDdnsid()) && isDevicIdDuplicate(mDeviceDDNSID)) {
                        result = true;
                    }
                } else {
                    if ((!mDeviceIP.equals(mOldEyeHomeDevice.getDeviceIP()) || mDevicePort != mOldEyeHomeDevice.getDevicePort()) && isDevicIpPortDuplicate(mDeviceIP, mDevicePort)) {
                        result = true;
                    }
                }
            }
        } else {
            // For a new device the name is checked first, then only the id or the IP/port,
            // depending on the mode.
            if (isDeviceNameDuplicate(mDeviceName)) {
                result = true;
            } else if (isDDNSMode) {
                if (isDevicIdDuplicate(mDeviceDDNSID)) {
                    result = true;
                }
            } else {
                if (isDevicIpPortDuplicate(mDeviceIP, mDevicePort)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 判断设备名称是否重复，在dvr_usr表中匹配设备名称是否重复
     */
    private boolean isDeviceNameDuplicate(String deviceName) {
        // Counts dvr_usr rows with this name. If the query throws, the cursor stays null and the
        // name counts as free. A match closes the cursor, posts MSG_ALREADY_EXIST and returns
        // true.
        boolean isDuplicated = true;
        String escapeStr = AppUtil.sqliteEscape(deviceName);
        String isNameExistStr = "select count(*) from dvr_usr where devicename='" + escapeStr + "'";
        Cursor cur = null;
        try {
            cur = mDBhelper.getSqlDB().rawQuery(isNameExistStr, null);
        } catch (Exception e) {
        }
        if (cur != null && cur.getCount() >= 1) {
            cur.moveToFirst();
            if (cur.getInt(0) >= 1) {
                cur.close();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(ProcessHandler.MSG_ALREADY_EXIST);
                }
                return isDuplicated;
            }
        }
        if (cur != null) {
            cur.close();
        }
        isDuplicated = false;
        return isDuplicated;
    }

    /**
     * 获取某一个设备的id
     *
     * @param deviceName
     * @return 返回设备的ID
     */
    private int getDeviceDBid(String deviceName) {
        String escapeStr = AppUtil.sqliteEscape(deviceName);
        // Returns -1 when no row has this name, and the first row's id when several do.
        int id = -1;
        Cursor cur = mDBhelper.getSqlDB().rawQuery("select id from dvr_usr where devicename='" + escapeStr + "'", null);
        if (cur != null && cur.getCount() >= 1) {
            cur.moveToFirst();
            id = cur.getInt(0);
        }
        if (null != cur) {
            cur.close();
        }
        return id;
    }

    /**
     * 保存设备信息，如果改变了之前之前设备，则需要更新收藏夹里的一些设备的信息
     */
    private void saveDeviceInfo() {
        String escapeDeviceName = AppUtil.sqliteEscape(mDeviceName);
        String escapeUsrName = AppUtil.sqliteEscape(mUsrName);
        // An edit updates the row by dvr id. The device id, push id and IP are bound as arguments.
        // The password is stored through AppUtil.encodeDevPwd, while mCurrDevice keeps the plain
        // text.
        if (isFromDevice) {
            String updateDVRStr;
            Object[] updateDVRArgs;
            if (isDDNSMode) {
                // The device-id update leaves the deviceip column as it was and sets useddnsid to
                // 1.
                updateDVRStr = "update dvr_usr set devicename='" + escapeDeviceName + "',deviceport=" + mDevicePort + "," +
                        "usrname='" + escapeUsrName + "',usrpwd='" + AppUtil.encodeDevPwd(mUsrPassword) + "',chnum=" + mChnum + ",ddnsid=?,pushid=?," +
                        "useddnsid=1 where id='" + mCurrDevice.getDvrId() + "'";
                updateDVRArgs = new Object[]{mDeviceDDNSID, mDevicePushID};
                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
            } else {
                // The IP update clears ddnsid and sets useddnsid to 0.
                updateDVRStr = "update dvr_usr set devicename='" + escapeDeviceName + "',deviceip=?,deviceport=" + mDevicePort + "," +
                        "usrname='" + escapeUsrName + "',usrpwd='" + AppUtil.encodeDevPwd(mUsrPassword) + "',chnum=" + mChnum + ", ddnsid='',useddnsid=0 ," +
                        "pushid=? where id='" + mCurrDevice.getDvrId() + "'";
                updateDVRArgs = new Object[]{mDeviceIP, mDevicePushID};
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseDDNSid(false);
            }
            mDBhelper.getSqlDB().execSQL(updateDVRStr, updateDVRArgs);

            if (mChnum != mOldEyeHomeDevice.getChannelNum()) {

                // Channel rows are rebuilt when the channel count changed. The old name's rows are
                // deleted and 1..mChnum are inserted under the new name. A rename alone keeps the
                // rows, which updateFavorite below moves to the new name.
                mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename='" + AppUtil.sqliteEscape(mOldEyeHomeDevice.getDeviceName()) + "';");
                for (int i = 1; i <= mChnum; i++) {
                    mDBhelper.getSqlDB().execSQL("insert into channelinfo values(null,'" + escapeDeviceName +
                            "', '" + i + "', '" + i + "', '','','','','','');");

                }
            }

            // mCurrDevice already holds the new IP or DDNS id here (its new name comes below, so
            // the new name is mDeviceName), while mOldEyeHomeDevice still holds the values from
            // before the save. If the address changed, the old favourites are deleted; otherwise
            // they are renamed to the new name. This check must run before the baseline is
            // overwritten below.
            if (!mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP()) || !mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())) {
                mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
            } else {
                mDBhelper.updateFavorite(mDeviceName, mOldEyeHomeDevice.getDeviceName());

            }

            isFromDevice = true;
            mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            mCurrDevice.setDevicePort(mDevicePort);
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            mCurrDevice.setChannelNum(mChnum);

            // Picture and video records are moved from the old name to the new one before the
            // baseline name is overwritten.
            mDBhelper.updataPictureName(mCurrDevice.getDeviceName(), mOldEyeHomeDevice.getDeviceName());
            mDBhelper.updataVideoName(mCurrDevice.getDeviceName(), mOldEyeHomeDevice.getDeviceName());

            // The baseline now matches what was saved, so the next save compares against these
            // values.
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(mChnum);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
            mOldEyeHomeDevice.setPushId(mDevicePushID);
            mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
            mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());
            mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
            mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
            mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());
        } else {

            String saveDVRStr;
            Object[] saveDVRArgs;
            if (isDDNSMode) {
                // The values are positional: a null id, then name, IP (empty here), port, user,
                // encoded password, channel count, device id, useddnsid 1, push id, two further
                // '0' columns, and mDeviceIndex.
                saveDVRStr = "insert into dvr_usr values(null,'" + escapeDeviceName + "','','" + mDevicePort + "','" +
                        escapeUsrName + "','" + AppUtil.encodeDevPwd(mUsrPassword) + "','" + mChnum + "',?,'1',?,'0','0','" + mDeviceIndex + "');";
                saveDVRArgs = new Object[]{mDeviceDDNSID, mDevicePushID};

                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
            } else {
                // The same column order with the IP bound as an argument, an empty device id and
                // useddnsid 0.
                saveDVRStr = "insert into dvr_usr values(null,'" + escapeDeviceName + "',?,'" +
                        mDevicePort + "','" + escapeUsrName + "','" + AppUtil.encodeDevPwd(mUsrPassword) + "','" +
                        mChnum + "','','0',?,'0','0','" + mDeviceIndex + "');";
                saveDVRArgs = new Object[]{mDeviceIP, mDevicePushID};
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseDDNSid(false);
            }
            // If the insert throws, AppUtil.copyDatabase(this, true) runs and the insert is tried
            // once more. A second failure is not caught and propagates.
            try {
                mDBhelper.getSqlDB().execSQL(saveDVRStr, saveDVRArgs);
            } catch (Exception e) {
                AppUtil.copyDatabase(this, true); //再保存一次
                mDBhelper.getSqlDB().execSQL(saveDVRStr, saveDVRArgs);
            }
            // Any channel rows already under this name are removed first. Then mChnum rows
            // numbered 1..mChnum are added.
            mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename='" + escapeDeviceName + "';");
            for (int i = 1; i <= mChnum; i++) {
                mDBhelper.getSqlDB().execSQL("insert into channelinfo values(null,'" + escapeDeviceName +
                        "', '" + i + "', '" + i + "', '','','','','','');");

            }
            mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            mCurrDevice.setDevicePort(mDevicePort);
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            // A new device starts with 0 channels in memory until a successful login reports the
            // real count.
            mCurrDevice.setChannelNum(0);
            mCurrDevice.setIndexid(mDeviceIndex);
            // The id is read back by name. Because the duplicate check rejected existing names,
            // this finds the row just inserted.
            mCurrDvrId = getDeviceDBid(mDeviceName);
            if (mCurrDvrId != -1) {
                mCurrDevice.setDvrId(mCurrDvrId);
            }
            mDevManager.insertDevice(mCurrDevice);
            isFromDevice = true;
            // The counter only moves when the saved name is the default for this count, with
            // either the DVR or NVR prefix. Example: with a count of 2, saving the DVR name plus 3
            // stores 3, so the next default ends in 4.
            if (mDeviceName.equals(getString(R.string.dvr_def_name) + (mDevicesCount + 1)) || mDeviceName.equals(getString(R.string.nvr_def_name) + (mDevicesCount + 1))) {
                SharedPreferences sharedPreferences = getSharedPreferences("devices_count", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("count", (mDevicesCount + 1));
                editor.commit();
            }
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(0);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
            mOldEyeHomeDevice.setPushId(mDevicePushID);
            mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
            mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());
            mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
            mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
            mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());
        }
    }

    /**
     * 将页面显示的具体信息填充到页面
     *
     * @param deviceName
     */
    private void initDeviceInfo(String deviceName) {
        if (isFromDevice) {

            // Loads the stored device and shows its values. Setting the id text runs resetPortText
            // through the watcher, so the port row follows the id type. A stored port of 0 is
            // shown as an empty field.
            mCurrDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
            mCurrDvrId = mCurrDevice.getDvrId();
            mDeviceNameText.setText(mCurrDevice.getDeviceName());
            if (mCurrDevice.isUseDDNSid()) {
                isDDNSMode = true;
                mLoginModeSpinner.setSelection(0);
                if (!"".equals(mCurrDevice.getDdnsid())) {
                    mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
                }
                showDDNS();

            } else {
                isDDNSMode = false;
                mLoginModeSpinner.setSelection(1);
                mDeviceIPText.setText(mCurrDevice.getDeviceIP());
                showDevIP();
            }
            mDevicePushIdText.setText(mCurrDevice.getPushId());
            if (mCurrDevice.getDevicePort() != 0) {
                mDevicePortText.setText(String.valueOf(mCurrDevice.getDevicePort()));
            } else {
                mDevicePortText.setText("");
            }
            mUsrNameText.setText(mCurrDevice.getUsrName());
            mUsrPasswordText.setText(mCurrDevice.getUsrPassword());
            mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
            mChnumText.setTextColor(this.getResources().getColor(R.color.item_text_color));

            // The baseline gets the stored values so checkIsDuplicate and saveDeviceInfo can tell
            // which fields the user changed.
            mOldEyeHomeDevice.setDeviceName(deviceName);
            mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
            mOldEyeHomeDevice.setDvrId(mCurrDevice.getDvrId());
            mOldEyeHomeDevice.setPushId(mCurrDevice.getPushId());
            mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
            mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());
            mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
            mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
            mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());

            if (mCurrDevice.isLogined()) {
                mDevConnStatusText.setText(R.string.msg_device_connect);

            } else {
                mDevConnStatusText.setText(R.string.msg_device_disconnect);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The screen is measured again after rotation so the fields can be resized to the new
        // width.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;
        setEditTextsWidth();
        super.onConfigurationChanged(newConfig);
    }

    View.OnClickListener openCameraButListener = new View.OnClickListener() {

        // Each scan button puts its scan_id in the intent and starts CaptureActivity with request
        // code 100. onActivityResult routes the result by scan_id.
        public void onClick(View v) {
            Intent intent = new Intent(DeviceAddActivity.this, CaptureActivity.class);

            switch (v.getId()) {
                case R.id.ddns_id_opencamerabut:
                    intent.putExtra("scan_id", Intents.SCAN_DEVICE_ID_REQ);
                    break;
                case R.id.ip_opencamerabut:
                    intent.putExtra("scan_id", Intents.SCAN_IP_REQ);
                    break;
                case R.id.push_id_opencamerabut:
                    intent.putExtra("scan_id", Intents.SCAN_PUSH_ID_REQ);
                    break;
            }
            startActivityForResult(intent, 100);
        }
    };

    @Override
    protected void onDestroy() {
        // Removes this screen from the application's activity list, matching the add made in
        // onResume.
        application.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * closed screen alive; once it is gone, messages are ignored. It runs on the main thread it
     * was created on, so view updates here do not need posting.
     */
    static class ProcessHandler extends Handler {
        static final int MSG_CHECK_OVER_MAX_DEVICE_FAILURE = 601;
        static final int MSG_DEVICE_CONNECT_STATE = 602;
        static final int MSG_ALREADY_EXIST = 603;
        static final int MSG_LOGIN_DEV_SUCCESS = 604;
        static final int MSG_MODIFY_DEV_PASSWORD = 605;
        static final int MSG_NOT_CALL_SERVICE_CANCLE = 606;
        static final int MSG_INVALID_USERNAME_OR_PWD = 611;
        static final int MSG_DEVICE_ID_DUPLICATE = 612;
        static final int MSG_DEV_IPPORT_DUPLICATE = 613;
        static final int MSG_ADD_ONE_DEV_RES = 1118;
        static final int MSG_MODIFY_DEV_RES = 1119;

        WeakReference<DeviceAddActivity> mWeakReference;

        public ProcessHandler(DeviceAddActivity deviceAddActivity) {
            mWeakReference = new WeakReference<DeviceAddActivity>(deviceAddActivity);
        }

        public void handleMessage(Message msg) {
            final DeviceAddActivity mDeviceAddActivity = mWeakReference.get();
            if (mDeviceAddActivity != null) {
                // A "close" flag in the message data decides whether some cases close mWaitDialog.
                boolean isDismiss = msg.getData().getBoolean("close", false);
                EyeHomeDevice eyeHomeDevice;
                switch (msg.what) {
                    // Maps the "res" code for the dvr id in arg2 to a follow-up message, on a new
                    // thread: 1 marks the device logged in and posts MSG_LOGIN_DEV_SUCCESS; 2 or 3
                    // post MSG_MODIFY_DEV_PASSWORD; 4 posts MSG_INVALID_USERNAME_OR_PWD; any other
                    // value posts a NetMsgLoginFail connect state.
                    case MSG_CHECK_OVER_MAX_DEVICE_FAILURE: {
                        final int dvrId2 = msg.arg2;
                        final int res2 = msg.getData().getInt("res");
                        new Thread() {
                            public void run() {
                                if (res2 == 1) {

                                    EyeHomeDevice eyeHomeDevice = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(dvrId2);
                                    if (eyeHomeDevice != null) {
                                        eyeHomeDevice.setLogined(true);
                                    }
                                    // mHandler is read again for each send, so a send is skipped
                                    // if onStop cleared the field in between.
                                    if (mDeviceAddActivity.mHandler != null) {
                                        Message message = mDeviceAddActivity.mHandler.obtainMessage();
                                        message.what = MSG_LOGIN_DEV_SUCCESS;
                                        message.arg2 = dvrId2;
                                        mDeviceAddActivity.mHandler.sendMessage(message);

                                    }
                                } else if (res2 == 2 || res2 == 3) {

                                    if (mDeviceAddActivity.mHandler != null) {
                                        Message message = mDeviceAddActivity.mHandler.obtainMessage();
                                        message.what = MSG_MODIFY_DEV_PASSWORD;
                                        message.arg2 = dvrId2;
                                        mDeviceAddActivity.mHandler.sendMessage(message);
                                    }
                                } else if (res2 == 4) {

                                    if (mDeviceAddActivity.mHandler != null) {
                                        Message message = mDeviceAddActivity.mHandler.obtainMessage();
                                        message.what = MSG_INVALID_USERNAME_OR_PWD;
                                        message.arg2 = dvrId2;
                                        mDeviceAddActivity.mHandler.sendMessage(message);
                                    }
                                } else {

                                    if (mDeviceAddActivity.mHandler != null) {
                                        Message message = mDeviceAddActivity.mHandler.obtainMessage();
                                        message.what = MSG_DEVICE_CONNECT_STATE;
                                        message.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                        message.arg2 = dvrId2;
                                        mDeviceAddActivity.mHandler.sendMessage(message);
                                    }
                                }
                                super.run();
                            }
                        }.start();
                    }
                    break;
                    // The status text changes only for the current device's id. Password errors,
                    // missing user names and too many users also log the device out. Every case,
                    // including a connect start, then marks the device not logged in and stores
                    // arg1 as its connect status.
                    case MSG_DEVICE_CONNECT_STATE:
                        if (isDismiss && mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
                            mDeviceAddActivity.mWaitDialog.dismiss();
                        }
                        eyeHomeDevice = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
                        if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()) {
                            if (eyeHomeDevice != null) {
                                mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(), eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(), eyeHomeDevice.getDdnsid(), false);
                            }
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_connect_passworderror);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue()) {
                            if (eyeHomeDevice != null) {
                                mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(), eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(), eyeHomeDevice.getDdnsid(), false);
                            }
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_connect_nousername);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()) {

                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
                            }

                        } else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()) {

                            if (eyeHomeDevice != null) {
                                mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(), eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(), eyeHomeDevice.getDdnsid(), false);
                            }
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_device_user_count);
                            }
                        } else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue()) {
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_connect_start);
                            }

                        } else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue()) {
                            if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                                mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
                            }
                        }
                        if (eyeHomeDevice != null) {
                            eyeHomeDevice.setLogined(false);
                            eyeHomeDevice.setConnectStatus(msg.arg1);
                        }
                        break;
                    case MSG_INVALID_USERNAME_OR_PWD: {
                        // Here the wait dialog is closed only when the message asks for it through
                        // the close flag.
                        if (isDismiss) {
                            if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
                                mDeviceAddActivity.mWaitDialog.dismiss();
                            }
                        }
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {

                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.invalid_login);
                        }
                    }
                    break;
                    case MSG_LOGIN_DEV_SUCCESS:
                        mDeviceAddActivity.progressLoginSuccessful(msg.arg2);
                        break;
                    // Always closes the dialog, logs the device out, sets its connect status to -1
                    // and prompts for a new password.
                    case MSG_MODIFY_DEV_PASSWORD:
                        if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
                            mDeviceAddActivity.mWaitDialog.dismiss();
                        }
                        eyeHomeDevice = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
                        if (eyeHomeDevice != null) {
                            mDeviceAddActivity.mDevManager.deviceLogout(eyeHomeDevice.getDvrId(), eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(), eyeHomeDevice.getDdnsid(), false);
                        }
                        if (eyeHomeDevice != null) {
                            eyeHomeDevice.setLogined(false);
                            eyeHomeDevice.setConnectStatus(-1);
                        }
                        if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
                            mDeviceAddActivity.mDevConnStatusText.setText(R.string.msg_set_urmet_password);
                        }
                        break;
                    case MSG_NOT_CALL_SERVICE_CANCLE:
                        if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
                            mDeviceAddActivity.mWaitDialog.dismiss();
                        }
                        break;
                    case MSG_ALREADY_EXIST:
                        mDeviceAddActivity.showToast(R.string.msg_device_name_exist);
                        break;
                    case MSG_DEVICE_ID_DUPLICATE:
                        mDeviceAddActivity.showToast(R.string.msg_device_id);
                        break;
                    case MSG_DEV_IPPORT_DUPLICATE:
                        mDeviceAddActivity.showToast(R.string.msg_dev_addr_exists);
                        break;

                    // After the result is handled, the base activity's waitDialog, shown by
                    // saveOneDevInCloudService, is closed.
                    case MSG_ADD_ONE_DEV_RES:
                        mDeviceAddActivity.handleAddRes(msg);
                        mDeviceAddActivity.waitDialog.dismiss();
                        break;
                    case MSG_MODIFY_DEV_RES:
                        mDeviceAddActivity.handleModifyRes(msg);
                        mDeviceAddActivity.waitDialog.dismiss();
                        break;
                }
            }
        }
    }

    /**
     * Sends the single device to the cloud service's ModifyDev on a background thread. Nothing is
     * returned and onPostExecute is not overridden.
     */
    private class ModifyDevConnServerTask extends AsyncTask<Object, Integer, Integer> {
        protected Integer doInBackground(Object... param) {
            mCloudServiceManager.ModifyDev((EyeHomeDevice) param[0]);
            return null;
        }
    }

    /**
     * execute received an EyeHomeDevice[], which the varargs call passes through as param itself,
     * so the cast back to EyeHomeDevice[] holds.
     */
    private class AddDevConnServerTask extends AsyncTask<Object, Integer, Integer> {
        protected Integer doInBackground(Object... param) {
            mCloudServiceManager.addDev((EyeHomeDevice[]) param);
            return null;
        }
    }

    /**
     * Compares the current field values with the baseline. Device-id mode compares the id, and IP
     * mode compares the address. Both also compare password, port, user name and device name.
     */
    private boolean isLoginMsgSame() {
        boolean result = true;
        if (isDDNSMode) {
            result = (mDeviceDDNSID.equals(mOldEyeHomeDevice.getDdnsid()) && mUsrPassword.equals(mOldEyeHomeDevice.getUsrPassword()) && mDevicePort == mOldEyeHomeDevice.getDevicePort() && mUsrName.equals(mOldEyeHomeDevice.getUsrName()) && mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()));
        } else {
            result = (mDeviceIP.equals(mOldEyeHomeDevice.getDeviceIP()) && mUsrPassword.equals(mOldEyeHomeDevice.getUsrPassword()) && mDevicePort == mOldEyeHomeDevice.getDevicePort() && mUsrName.equals(mOldEyeHomeDevice.getUsrName()) && mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()));
        }
        return result;
    }

    private boolean isDevicIdDuplicate(String deviceDDNSID) {
        // Scans the cached list, not the database. An empty id never counts as a duplicate; the
        // first match posts MSG_DEVICE_ID_DUPLICATE and returns true.
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {

            for (final EyeHomeDevice dev : mAllEyeHomeDevice) {
                if (!"".equals(deviceDDNSID) && dev.getDdnsid().equals(deviceDDNSID)) {

                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(ProcessHandler.MSG_DEVICE_ID_DUPLICATE);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDevicIpPortDuplicate(String deviceIP, int port) {
        // A duplicate needs both the same address and the same port. The same IP on port 9000 and
        // on port 9001 counts as two different devices, and an empty address never matches.
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (final EyeHomeDevice dev : mAllEyeHomeDevice) {
                if (!"".equals(deviceIP) && dev.getDeviceIP().equals(deviceIP) && port == dev.getDevicePort()) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(ProcessHandler.MSG_DEV_IPPORT_DUPLICATE);
                    }
                    return true;
                }
            }
        }
        return false;
    }

}
