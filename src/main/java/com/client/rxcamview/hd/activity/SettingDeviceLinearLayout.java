/*
 * Provides a form view for adding a new device or editing an existing one, then saving it locally
 * and logging in to it. initDeviceInfo fills the form, either from a given device (edit mode) or
 * with defaults (add mode). doSaveDevice runs the save: checkDataCorrect and checkIsDuplicate
 * validate the trimmed field text, setCurrDeviceInfo copies it into mCurrEyeHomeDevice,
 * saveDeviceInfo writes the database and DevicesManager, and loginDevice starts a background
 * login. Login outcomes come back as messages to ProcessHandler through localHandler, which update
 * the status text and the managed device. mOldEyeHomeDevice holds a snapshot used to detect
 * changes, and refreshDevices must run first for id and address duplicates to be found.
 */
package com.client.rxcamview.hd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;

/**
 * Built by its one-argument constructor. The spinner listener, the text watchers and the handler
 * all write into the same mCurrEyeHomeDevice, so the form and that object stay coupled while the
 * view is in use.
 */
public class SettingDeviceLinearLayout extends BaseLinearLayout
{
    private final static String TAG = SettingDeviceLinearLayout.class.getSimpleName();

    private static final int MODIGY_DEV_FAL = 0x0;

    private EditText mDeviceNameText;

    private EditText mDeviceDDNSidText;

    private EditText mDeviceIPText;

    private EditText mChnumText;

    private EditText mUsrNameText;

    private EditText mUsrPasswordText;

    private EditText mDevicePortText;

    private ImageButton mOpenCameraBtn; // Scan the two-dimensional code button

    private ProgressDialog mWaitDialog; // The waiting dialog is displayed when a request to the cloud.

    private ProgressDialog mPwdWaitDialog;

    private TableRow mLoginModeTableRow;

    private TableRow mLoginAddressTableRow; // IP address input box located

    private TableRow mDevicePortTableRow;

    private Handler localHandler; // Local handler on the main thread

    private DevicesManager mDevicesManager;

    private DBhelper mDBhelper;

    private Spinner mLoginModeSpinner = null; // Login Method spinner

    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null; // Login mode adapter

    /**
     * True in edit mode. saveDeviceInfo also sets it after a first insert, so a second save from
     * the same form updates the row instead of inserting a duplicate. It also stops resetPortText
     * from overwriting a stored port with 9000.
     */
    private boolean isFromDevice = false; // Whether we are from an equipment

    /**
     * Static and public, so it is shared by every instance and by other classes. It is set just
     * before the scanner activity is launched.
     */
    public static boolean isOpenCamera = false; // Whether from the scanned code open

    /**
     * Read from the "devices_count" preferences in add mode. It builds the default name suffix
     * (count + 1), and saveDeviceInfo increases it only when a device is saved under that default
     * name.
     */
    private int devices_count = 0; // read in the SharedPreferences recorded

    /**
     * Guards the DDNS type 0 login branch of loginDevice, so that at most one such login thread is
     * queued from this form at a time.
     */
    private boolean onProcessing = false;

    /**
     * Set by setAddDevHandler and cleared by setAddDevHandlerNull. Together with isSendLoginMSG,
     * it decides whether a successful login broadcasts the play-video request.
     */
    private boolean isOnLine = false;

    /**
     * Becomes true only in saveDeviceInfo and is reset by initDeviceInfo. So only a login that
     * follows a save made from this form can trigger the play-video broadcast.
     */
    private boolean isSendLoginMSG = false;

    private Context mContext;

    private EyeHomeDevice mOldEyeHomeDevice; // edit operation before the device modification

    private EyeHomeDevice mCurrEyeHomeDevice; // editing the device what is currently in the interface

    private EyeHomeDevice mSelEyeHomeDevice; // Store each record interface from the database to store the device information

    private EyeHomeDevice[] mAllEyeHomeDevice; // Equipment manager to obtain held equipment

    private SCDevice mScDevice;

    private TextView mConnStatusText;

    private long mDeviceIndex = -1;

    /**
     * devName, devIP, devID and devPort are filled by checkDataCorrect before it calls
     * checkIsDuplicate, which reads them instead of the views. checkIsDuplicate therefore must not
     * be called on its own first.
     */
    private String devName = "";

    private String devIP = "";

    private String devID = "";

    private String devPort = "";

    private CloudServiceManager mCloudServiceManager;

    /**
     * The order matters here. localHandler is created before initView, which calls
     * initDeviceInfo(null) and creates mCurrEyeHomeDevice before any text is set, because the DDNS
     * id watcher and the spinner listener write into that object. initDevice then registers the
     * handler with DevicesManager.
     */
    public SettingDeviceLinearLayout(Context context)
    {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.add_device_item, this, true); // Load the layout file

        mContext = context;
        localHandler = new ProcessHandler(this); // create a handler
        initView();
        initDevice();

        // When the Wi-Fi add flow flagged this entry, the prefilled values are saved and a login
        // starts right away, with the same validation as a manual save.
        if (SettingDeviceWifiAddLinearLayout.isIntentSettingDevice)
        {
            doSaveDevice();
        }
    }

    /**
     * This constructor does no inflation, creates no handler and creates no device objects, so
     * none of the views or manager fields are set on an instance built this way.
     */
    public SettingDeviceLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Each manager is fetched once per instance. SCDevice.init runs only when this instance first
     * obtains the SCDevice. The handler registration always runs, so the manager's add-device
     * messages reach this form.
     */
    private void initDevice()
    {
        if (mDevicesManager == null)
        {
            mDevicesManager = DevicesManager.getInstance(mContext);
        }

        // Register Handler
        mDevicesManager.setAddDevHandler(localHandler);

        if (mDBhelper == null)
        {
            mDBhelper = DBhelper.getInstance(mContext);
        }

        if (mScDevice == null)
        {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
    }


    /**
     * Switches to DDNS mode by showing the id row and hiding the IP row. If an id is already
     * typed, resetPortText decides whether the port row is visible. With no id, the port row is
     * shown.
     */
    private void showDDNS()
    {
        mLoginModeTableRow.setVisibility(VISIBLE);
        mLoginAddressTableRow.setVisibility(GONE);

        if (mDeviceDDNSidText != null && !"".equals(mDeviceDDNSidText.getText().toString().trim()))
        {
            resetPortText(mDeviceDDNSidText.getText().toString().trim());
        }
        else
        {
            mDevicePortTableRow.setVisibility(VISIBLE);
        }
    }

    /**
     * IP mode always needs an address and a port, so both rows are shown and the DDNS id row is
     * hidden.
     */
    private void showDevIP()
    {
        mLoginModeTableRow.setVisibility(GONE);
        mLoginAddressTableRow.setVisibility(VISIBLE);
        mDevicePortTableRow.setVisibility(VISIBLE);
    }


    /**
     * Interface components get
     */
    private void initView()
    {
        mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);
        mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
        mLoginModeSpinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.loginModeArray));
        mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
        // Position 0 selects DDNS id login and position 1 selects IP login. The flag goes straight
        // into mCurrEyeHomeDevice, which in edit mode is the caller's own object.
        // recoverOldDeviceInfo undoes this when the user cancels.
        mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
            {
                if (position == 1)
                {
                    showDevIP();
                    mCurrEyeHomeDevice.setUseDDNSid(false);
                }
                else if (position == 0)
                {
                    showDDNS();
                    mCurrEyeHomeDevice.setUseDDNSid(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        mLoginModeTableRow = (TableRow) findViewById(R.id.login_ddns_id_row);
        mLoginAddressTableRow = (TableRow) findViewById(R.id.dev_ip_text_row);
        mDevicePortTableRow = (TableRow) findViewById(R.id.dev_port_text_row);

        mDeviceDDNSidText = (EditText) findViewById(R.id.dev_ddns_id_text);
        // Every keystroke in the id box reruns resetPortText. That call may change port
        // visibility, clear the port text and update the device's P2P type.
        mDeviceDDNSidText.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String ddnsid = s.toString();
                resetPortText(ddnsid);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void afterTextChanged(Editable s)
            {

            }
        });

        mDeviceIPText = (EditText) findViewById(R.id.dev_ip_text);

        mDevicePortText = (EditText) findViewById(R.id.dev_port_text);
        // This is the default port for a fresh form. initDeviceInfo later overwrites it with the
        // stored port in edit mode, or with the Wi-Fi flow's port.
        mDevicePortText.setText("9000");
        mDevicePortText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String portText = s.toString();
                // An out-of-range value only produces a toast. The text stays as typed, and
                // checkDataCorrect does not check the range. For example, "70000" shows the port
                // hint but can still be saved.
                if (!portText.equals("") && Integer.parseInt(portText) > 65535)
                {
                    showToast(R.string.label_client_port_placeholder);
                }
            }

            public void afterTextChanged(Editable s)
            {
            }
        });

        mUsrNameText = (EditText) findViewById(R.id.dev_username_text);
        mUsrNameText.setText("admin");

        mUsrPasswordText = (EditText) findViewById(R.id.dev_passwd_text);
        mUsrPasswordText.setText("");

        mChnumText = (EditText) findViewById(R.id.dev_chnum_text);

        mConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);
        // Puts the form into add mode with default values, so mCurrEyeHomeDevice exists before any
        // listener can fire.
        initDeviceInfo(null);

        mOpenCameraBtn = (ImageButton) findViewById(R.id.openCameraBut);
        mOpenCameraBtn.setOnClickListener(openCameraButListener);

        // Two dialogs are kept. mPwdWaitDialog is dismissed by several handler messages, and
        // mWaitDialog is dismissed when the add or modify results arrive. Neither can be cancelled
        // by the user.
        mPwdWaitDialog = new ProgressDialog(mContext);
        mPwdWaitDialog.setMsgText(R.string.msg_wait_check_password);
        mPwdWaitDialog.setCancelable(false);
        mPwdWaitDialog.setCanceledOnTouchOutside(false);

        mWaitDialog = new ProgressDialog(mContext);
        mWaitDialog.setMsgText(0);
        mWaitDialog.setCancelable(false);
        mWaitDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * View interface, based on the entry ddnsid the port number reset
     *
     * @param ddnsid String
     */
    private void resetPortText(String ddnsid)
    {
        // Ids shorter than two characters are treated like an empty id: the port row is shown and
        // the P2P type is left unchanged. For longer ids, types 0 and 2 hide and clear the port,
        // and other types show it. The text changes only when visibility actually flips, so a port
        // the user typed survives further edits of the id.
        if (!ddnsid.equals("") && ddnsid.length() >= 2)
        {
            int type = AppUtil.checkDDNSIDType(ddnsid);
            if (type != 0 && type != 2)
            { // this id type needs a port number
                if (mDevicePortTableRow.getVisibility() == View.GONE)
                {
                    // In edit mode the stored port is kept instead of being reset to 9000 when the
                    // row reappears.
                    if (!isFromDevice)
                    {
                        mDevicePortText.setText("9000");
                    }
                    mDevicePortTableRow.setVisibility(View.VISIBLE);
                }
            }
            else
            { // the port number string is empty,
                if (mDevicePortTableRow.getVisibility() == View.VISIBLE)
                {
                    mDevicePortText.setText("");
                    mDevicePortTableRow.setVisibility(View.GONE);
                }
            }
            mCurrEyeHomeDevice.setP2pType(type);
        }
        else
        {
            if (mDevicePortTableRow.getVisibility() == View.GONE)
            {
                if (!isFromDevice)
                {
                    mDevicePortText.setText("9000");
                }
                mDevicePortTableRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares the snapshot against the raw field text, not against mCurrEyeHomeDevice. The port
     * counts only in IP mode, and the device name is ignored, so a rename alone does not force a
     * logout. saveDeviceInfo calls this before it refreshes mOldEyeHomeDevice, so the snapshot
     * still holds the pre-save values.
     */
    private boolean checkCurrDeviceLoginDataChanged()
    {
        boolean isModify = false;
        if (!mOldEyeHomeDevice.getDeviceIP().equals(mDeviceIPText.getText().toString().trim())
                || (!mCurrEyeHomeDevice.isUseDDNSid()
                && (mOldEyeHomeDevice.getDevicePort() != Integer.valueOf(mDevicePortText.getText().toString()
                .trim())))
                || !mOldEyeHomeDevice.getDdnsid().equals(mDeviceDDNSidText.getText().toString().trim())
                || !mOldEyeHomeDevice.getUsrName().equals(mUsrNameText.getText().toString().trim())
                || !mOldEyeHomeDevice.getUsrPassword().equals(mUsrPasswordText.getText().toString().trim()))
        {
            isModify = true;
        }
        return isModify;
    }

    /**
     * Copies only the listed fields into the target. Channel count, push id and index id are not
     * copied, so the target keeps its own values for those.
     */
    private void saveDevice(EyeHomeDevice oldEyeHomeDevice, EyeHomeDevice currEyeHomeDevice)
    {
        oldEyeHomeDevice.setConnectStatus(currEyeHomeDevice.getConnectStatus());
        oldEyeHomeDevice.setDdnsid(currEyeHomeDevice.getDdnsid());
        oldEyeHomeDevice.setDeviceIP(currEyeHomeDevice.getDeviceIP());
        oldEyeHomeDevice.setDeviceName(currEyeHomeDevice.getDeviceName());
        oldEyeHomeDevice.setDevicePort(currEyeHomeDevice.getDevicePort());
        oldEyeHomeDevice.setDvrId(currEyeHomeDevice.getDvrId());
        oldEyeHomeDevice.setLogined(currEyeHomeDevice.isLogined());
        oldEyeHomeDevice.setLoginType(currEyeHomeDevice.getLoginType());
        oldEyeHomeDevice.setP2pType(currEyeHomeDevice.getP2pType());
        oldEyeHomeDevice.setUseDDNSid(currEyeHomeDevice.isUseDDNSid());
        oldEyeHomeDevice.setUsrName(currEyeHomeDevice.getUsrName());
        oldEyeHomeDevice.setUsrPassword(currEyeHomeDevice.getUsrPassword());
        oldEyeHomeDevice.setUsrRight(currEyeHomeDevice.getUsrRight());
    }

    /**
     * Marks the scan as the source, then starts the capture activity with request code 100. The
     * result goes to the hosting Activity's onActivityResult, which requires mContext to be an
     * Activity for the cast.
     */
    OnClickListener openCameraButListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SettingDeviceLinearLayout.isOpenCamera = true;
            Intent intent = new Intent(mContext, CaptureActivity.class);
            ((Activity) mContext).startActivityForResult(intent, 100);
        }
    };

    /**
     * Determine the correctness of the device information input
     *
     * @return int
     */
    private int checkDataCorrect()
    {
        int result = -1;
        // All values are trimmed and stored in fields, because checkIsDuplicate reads these fields
        // rather than the views.
        devName = mDeviceNameText.getText().toString().trim();
        devIP = mDeviceIPText.getText().toString().trim();
        devID = mDeviceDDNSidText.getText().toString().trim();
        devPort = mDevicePortText.getText().toString().trim();
        String userName = mUsrNameText.getText().toString().trim();
        String passwd = mUsrPasswordText.getText().toString().trim();

        if (checkIsDuplicate())
        {
            return result;
        }

        // An empty name is rejected, and so is "ERROR" in any letter case.
        if (!"".equals(devName) && !"ERROR".equalsIgnoreCase(devName))
        {
            // In IP mode only presence is checked: the IP text needs any content and the port must
            // not be empty. The address format is not validated.
            if (!mCurrEyeHomeDevice.isUseDDNSid())
            {
                if (devIP.length() == 0)
                {
                    showToast(R.string.label_ip_address_placeholder);
                    return result;
                }

                if ("".equals(devPort))
                {
                    showToast(R.string.label_client_port_placeholder);
                    return result;
                }
            }
            else
            {
                // A DDNS id must be non-empty and pass AppUtil.checkStrIsNumChar.
                if (devID.length() == 0 || !AppUtil.checkStrIsNumChar(devID))
                {
                    showToast(R.string.device_ddnsid_incorrect);
                    return result;
                }

                // In DDNS mode the port is required only when the P2P type, as last computed by
                // resetPortText, is neither 0 nor 2.
                if ("".equals(devPort) && (mCurrEyeHomeDevice.getP2pType() != 0)
                        && (mCurrEyeHomeDevice.getP2pType() != 2))
                {
                    showToast(R.string.label_client_port_placeholder);
                    return result;
                }
            }

            // The password is accepted whether or not it is empty. Only the user name decides the
            // result at this point.
            if ("".equals(userName))
            { // User name cannot be empty
                showToast(R.string.label_user_name_placeholder);
            }
            else
            {
                if ("".equals(passwd))
                {
                }
                if (passwd.length() != 0)
                {
                }
                result = 0;
            }
        }
        else
        {
            showToast(R.string.label_device_name_placeholder);
        }

        return result;
    }

    private void showPasswdError()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(mContext.getString(R.string.limit_password_length_before));
        stringBuffer.append(6);
        stringBuffer.append(mContext.getString(R.string.limit_password_length_after));
        CustomToast.makeText(mContext, stringBuffer.toString(), 2000, 0).show();
    }

    /**
     * Setting the current device information to the device properties
     */
    private void setCurrDeviceInfo()
    {
        // Only the mode-specific port rule below is conditional. Every other field is copied from
        // the trimmed text, including the IP in DDNS mode and the id in IP mode.
        mCurrEyeHomeDevice.setDeviceName(mDeviceNameText.getText().toString().trim());
        mCurrEyeHomeDevice.setDeviceIP(mDeviceIPText.getText().toString().trim());
        // The port is parsed in IP mode and for types other than 0 and 2. In DDNS mode with those
        // types the device keeps its previous port. This runs only after checkDataCorrect
        // succeeded, which guarantees non-empty port text in these cases.
        if (!mCurrEyeHomeDevice.isUseDDNSid()
                || (mCurrEyeHomeDevice.getP2pType() != 2 && mCurrEyeHomeDevice.getP2pType() != 0))
        {
            mCurrEyeHomeDevice.setDevicePort(Integer.valueOf(mDevicePortText.getText().toString().trim()));
        }

        mCurrEyeHomeDevice.setDdnsid(mDeviceDDNSidText.getText().toString().trim());
        // The push id always takes the same trimmed value as the DDNS id, even in IP mode.
        mCurrEyeHomeDevice.setPushId(mDeviceDDNSidText.getText().toString().trim());
        mCurrEyeHomeDevice.setUsrName(mUsrNameText.getText().toString().trim());
        mCurrEyeHomeDevice.setUsrPassword(mUsrPasswordText.getText().toString().trim());
    }

    /**
     * Log out the current device, then save the device settings
     */
    public void saveDeviceDBInfo()
    {
        mConnStatusText.setText(R.string.msg_device_disconnect);

        new Thread()
        {
            @Override
            public void run()
            {
                if (mDevicesManager != null && mCurrEyeHomeDevice != null)
                {
                    // Looks up the managed instance by dvr id so that the logout uses that
                    // instance's own mode, P2P type and id. If the current device was never
                    // registered with the manager, this step is skipped.
                    EyeHomeDevice eyeHomeDevice = mDevicesManager
                            .getEyeHomeDeviceByDvrID(mCurrEyeHomeDevice.getDvrId());
                    if (eyeHomeDevice != null)
                    {
                        mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(), eyeHomeDevice.isUseDDNSid(),
                                eyeHomeDevice.getP2pType(), eyeHomeDevice.getDdnsid(), false);
                    }
                }

                // If setAddDevHandlerNull has cleared the handler, the save request is dropped.
                if (localHandler != null)
                {
                    localHandler.sendEmptyMessage(Intents.SAVE_DEVICE_ACTION);
                }
                // This anonymous Thread has no Runnable target, so super.run() returns without
                // doing anything.
                super.run();
            }
        }.start();
    }

    /**
     * Save device information
     */
    public void doSaveDevice()
    {
        // Validation errors were already shown as toasts, so a result of -1 just stops here.
        // setCurrDeviceInfo must run before the save, because the save and the login read only
        // mCurrEyeHomeDevice.
        int res = checkDataCorrect();
        if (res != -1)
        { // check ok
            setCurrDeviceInfo(); // Save current device information to the object
            saveDevInLocalAndLogin();
        }
    }

    /**
     * Sign on the device
     */
    private void loginDevice()
    {
        // Clears the channel count shown for the previous connection. progressLoginSuccessful
        // writes the new count once login succeeds.
        mChnumText.setHint(R.string.label_channel_num_placeholder);
        mChnumText.setText("");
        mChnumText.setTextColor(getResources().getColor(R.color.mainbg));// Channel text color change

        // DDNS mode with P2P type 0 uses the guarded branch. Any other combination goes to the
        // unguarded branch below, which polls every 5 seconds instead of every 1 second.
        if (mCurrEyeHomeDevice.isUseDDNSid() && mCurrEyeHomeDevice.getP2pType() == 0)
        {
            // If a guarded login thread is already waiting, this request is not started. The
            // waiting thread's login reads mCurrEyeHomeDevice when it runs, so it uses the newest
            // values.
            if (!onProcessing)
            {
                onProcessing = true;
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        SettingDeviceLinearLayout.this.onProcessing = true;

                        // Each pass asks the device's current login thread to stop, then sleeps
                        // before checking again. This ensures two login threads never run at once
                        // for the same device object.
                        while (mCurrEyeHomeDevice.isLoginThreadRunning())
                        {
                            mCurrEyeHomeDevice.setLoginThreadStop(true);
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {

                            }
                        }
                        // A request that came while this one waited is covered by the login
                        // below. One that comes while it runs stops it and logs in again.
                        SettingDeviceLinearLayout.this.onProcessing = false;

                        // Only an explicit -1 from deviceLogin is reported here. It is posted as a
                        // NetMsgLoginFail for this dvr id, which the handler shows as
                        // connect_fail.
                        if (mDevicesManager.deviceLogin(mCurrEyeHomeDevice) == -1)
                        {
                            if (localHandler != null)
                            {
                                Message msg = localHandler.obtainMessage();
                                msg.what = Intents.ADD_DEV_CON_FAIL;
                                msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                msg.arg2 = mCurrEyeHomeDevice.getDvrId();
                                localHandler.sendMessage(msg);
                            }
                        }
                    }
                }.start();
            }
        }
        else
        {
            // This branch has no onProcessing guard, so each call starts a new thread. Each of
            // those threads waits for the previous login to stop before logging in.
            new Thread()
            {
                @Override
                public void run()
                {
                    while (mCurrEyeHomeDevice.isLoginThreadRunning())
                    {
                        mCurrEyeHomeDevice.setLoginThreadStop(true);
                        try
                        {
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }

                    // The return value is ignored. Results for this branch reach the form only
                    // through messages from DevicesManager.
                    mDevicesManager.deviceLogin(mCurrEyeHomeDevice);
                }
            }.start();
        }

        // Set right away on the caller's thread, before either login thread runs. Later handler
        // messages overwrite it with the real outcome.
        mConnStatusText.setText(R.string.msg_connect_start);
    }

    /**
     * Modify the live page listview devicename
     */
    private void updateLiveStatus(String oldName, String newName)
    {
        // String.replace swaps every literal occurrence of oldName anywhere in the stored
        // "datalist" text. An empty stored value is left unwritten, and commit writes
        // synchronously.
        SharedPreferences saveLiveContent = mContext.getSharedPreferences("live", 0);
        String data = saveLiveContent.getString("datalist", "").trim();
        if (!data.equalsIgnoreCase(""))
        {
            data = data.replace(oldName, newName);
            SharedPreferences.Editor editor = saveLiveContent.edit();
            editor.putString("datalist", data);
            editor.commit();
        }
    }


    /**
     * Forward the User instance of the registered Handler DeviceManager, convenient inform the UI display
     */
    public void setAddDevHandler()
    {
        // Each call creates a new handler and registers it with DevicesManager, replacing the
        // previous one. It also enables the play-video broadcast.
        isOnLine = true;
        localHandler = new ProcessHandler(SettingDeviceLinearLayout.this);
        mDevicesManager.setAddDevHandler(localHandler);
    }

    public void setAddDevHandlerNull()
    {
        // Only the local reference is cleared, and DevicesManager is not told. Worker threads here
        // check localHandler for null and stop posting, and the broadcast is disabled.
        isOnLine = false;
        localHandler = null;
    }


    /**
     * Setting the current equipment is initialized with the information
     *
     * @param deviceInfo device information
     */
    public void initDeviceInfo(EyeHomeDevice deviceInfo)
    {
        // Resetting this flag means that opening a device without saving it never triggers the
        // play-video broadcast.
        isSendLoginMSG = false;
        if (deviceInfo != null)
        { // Edit the original device. Fill the contents of the device information, and then open the interface
            isFromDevice = true;

            // The caller's object is kept rather than a copy. The spinner and id watcher therefore
            // change it directly, while the remaining fields change only on save.
            mCurrEyeHomeDevice = deviceInfo;// Record the editing device instance
            mSelEyeHomeDevice = new EyeHomeDevice();// select the instance of the device. record select devices database information
            mOldEyeHomeDevice = new EyeHomeDevice();// the old equipment, editing devices, such as the original data

            mDeviceNameText.setText(deviceInfo.getDeviceName());
            // Places the cursor at the end of the existing name.
            mDeviceNameText.setSelection(deviceInfo.getDeviceName().length());

            if (!deviceInfo.isUseDDNSid())
            {// use IP address to login
                showDevIP();
                mLoginModeSpinner.setSelection(1);
            }
            else
            {// use DDNS_ID to login
                showDDNS();
                mLoginModeSpinner.setSelection(0);
                if (!"".equals(deviceInfo.getDdnsid()))
                {
                }
            }
            mDeviceIPText.setText(deviceInfo.getDeviceIP());
            // Setting the id fires resetPortText. For types 0 and 2 that can hide and clear the
            // port row, and it updates deviceInfo's P2P type before the snapshots below are taken.
            mDeviceDDNSidText.setText(deviceInfo.getDdnsid());
            // Written after the id, so the stored port ends up in the text even when the watcher
            // has just cleared it and hidden the row.
            mDevicePortText.setText(String.valueOf(deviceInfo.getDevicePort()));

            mUsrNameText.setText(deviceInfo.getUsrName());
            mUsrPasswordText.setText(deviceInfo.getUsrPassword());
            mChnumText.setText(String.valueOf(deviceInfo.getChannelNum()));
            mChnumText.setTextColor(getResources().getColor(R.color.black));
            if (deviceInfo.isLogined())
            {
                mConnStatusText.setText(R.string.msg_device_connect);
            }
            else
            {
                mConnStatusText.setText(R.string.msg_device_disconnect);
            }
            // mOldEyeHomeDevice is copied from mCurrEyeHomeDevice, which here is deviceInfo
            // including any P2P type the watcher just recomputed. Channel count, push id and index
            // id stay at the new objects' defaults.
            saveDevice(mSelEyeHomeDevice, deviceInfo);
            saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
        }
        else
        { // Click the: Add Device button. Then display an empty form information, Automatically generated devicename
            // Add mode starts from a fresh device in DDNS mode, which matches spinner position 0.
            isFromDevice = false;
            mCurrEyeHomeDevice = new EyeHomeDevice();// Edit the device information, to add new equipment properties
            mCurrEyeHomeDevice.setUseDDNSid(true);
            mSelEyeHomeDevice = new EyeHomeDevice();
            mOldEyeHomeDevice = new EyeHomeDevice();

            SharedPreferences sp = mContext.getSharedPreferences("devices_count", 0);
            devices_count = sp.getInt("count", 0);

            // The default name is the resource prefix plus the stored count plus one. For example,
            // a stored count of 2 gives the prefix followed by 3.
            String devName = mContext.getString(R.string.dvr_def_name) + (devices_count + 1);

            // The Wi-Fi add flow supplies the name, port, credentials and P2P id through static
            // fields of that layout. The IP, channel text and status text keep their current
            // values in this branch.
            if (SettingDeviceWifiAddLinearLayout.isIntentSettingDevice)
            {
                mDeviceNameText.setText(SettingDeviceWifiAddLinearLayout.devname);
                mDeviceNameText.setSelection(0);
                mLoginModeSpinner.setSelection(0);
                mDevicePortText.setText(String.valueOf(SettingDeviceWifiAddLinearLayout.port));
                mUsrNameText.setText(SettingDeviceWifiAddLinearLayout.username);
                mUsrPasswordText.setText(SettingDeviceWifiAddLinearLayout.userpassword);
                mDeviceDDNSidText.setText(SettingDeviceWifiAddLinearLayout.p2pid);
            }
            else
            {
                mDeviceNameText.setText(devName);
                mDeviceNameText.setSelection(0);
                mLoginModeSpinner.setSelection(0);
                mDeviceIPText.setText("");
                mUsrPasswordText.setText("");
                mDeviceDDNSidText.setText("");
                mChnumText.setText(R.string.label_channel_num_placeholder);
                mChnumText.setTextColor(getResources().getColor(R.color.mainbg));// Channel text color change
                // A fresh form falls back to port 9000 and the default user name resource.
                mDevicePortText.setText("9000");
                mUsrNameText.setText(R.string.user_admin_text);

                mConnStatusText.setText(R.string.msg_device_disconnect);
            }
        }
    }

    /**
     * Update information on the device when the password has been successfully modified
     */
    private void updatePasswdSuccessful(Bundle data)
    {
        // The bundle must carry "passwd" and "deviceName". The success toast is shown before the
        // database is touched.
        showToast(R.string.msg_change_password_success);

        String passwd = data.getString("passwd");
        String deviceName = data.getString("deviceName");
        // Escape to prevent invalid characters in the SQL statement
        String escapePasswd = AppUtil.sqliteEscape(AppUtil.encodeDevPwd(passwd));
        String escapeDeviceName = AppUtil.sqliteEscape(deviceName);
        mDBhelper.getSqlDB().execSQL(
                "update dvr_usr set usrpwd='" + escapePasswd
                        + "' where devicename='" + escapeDeviceName + "'");

        // The form, the edited object and the new login all use the plain password. Only the
        // database copy is encoded.
        mUsrPasswordText.setText(passwd);
        mCurrEyeHomeDevice.setUsrPassword(passwd);
        // login to this device
        loginDevice();
    }

    /**
     * After the device is successful login to display
     */
    private void progressLoginSuccessful(int dvrId)
    {
        // Messages for other devices are ignored, because the manager's handler can report on any
        // dvr id.
        if (mCurrEyeHomeDevice.getDvrId() == dvrId)
        {
            mConnStatusText.setText(R.string.msg_device_connect);
            int chnum = mCurrEyeHomeDevice.getChannelNum();
            // The count is taken from the current device as already stored on it. A count of 0 or
            // less leaves the channel text as the placeholder.
            if (chnum > 0)
            {
                mCurrEyeHomeDevice.setChannelNum(chnum);

                // In edit mode the snapshot is kept in step, so that a later save compares against
                // the logged-in values.
                if (isFromDevice)
                {
                    mOldEyeHomeDevice.setChannelNum(chnum);
                    mOldEyeHomeDevice.setDvrId(dvrId);
                    mOldEyeHomeDevice.setDeviceName(mCurrEyeHomeDevice.getDeviceName());
                    mOldEyeHomeDevice.setLogined(mCurrEyeHomeDevice.isLogined());
                }

                mChnumText.setText(String.valueOf(chnum));
                mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));// Channel text color change
            }

            // Requests live playback of every channel (channel -1) for this device, but only when
            // the form is online and a save has happened since the form was filled.
            if (isOnLine && isSendLoginMSG)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
                bundle.putInt("channel", -1);
                bundle.putBoolean("push", false);
                bundle.putBoolean("isPlayLive", true);
                intent.putExtras(bundle);
                intent.setAction("com.client.rxcamviewhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }

    /**
     * execute receives the EyeHomeDevice[] itself as the varargs array, because the caller casts
     * it to Object[]. That is why params can be cast back to EyeHomeDevice[] here. The result is
     * always null.
     */
    private class AddDevConnServerTask extends AsyncTask<Object, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Object... params)
        {
            mCloudServiceManager.addDev((EyeHomeDevice[]) params);
            return null;
        }
    }

    /**
     * Only the first parameter is used.
     */
    private class ModifyDevConnServerTask extends AsyncTask<Object, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Object... params)
        {
            mCloudServiceManager.ModifyDev((EyeHomeDevice) params[0]);
            return null;
        }
    }

    /**
     * A static class holding a WeakReference, so queued messages do not keep the layout alive.
     * Messages that arrive after the layout has been collected are dropped. The no-argument
     * Handler constructor binds it to the Looper of the thread that creates it.
     */
    static class ProcessHandler extends Handler
    {
        WeakReference<SettingDeviceLinearLayout> mWeakReference;

        public ProcessHandler(SettingDeviceLinearLayout settingDeviceLinearLayout)
        {
            mWeakReference = new WeakReference<SettingDeviceLinearLayout>(settingDeviceLinearLayout);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final SettingDeviceLinearLayout mSettingDeviceLinearLayout = mWeakReference.get();
            if (mSettingDeviceLinearLayout != null)
            {
                final Bundle data = msg.getData();
                // Senders can set "close" to ask that the password wait dialog be dismissed along
                // with the failure. A missing key means false.
                boolean isDismiss = data.getBoolean("close", false);
                EyeHomeDevice eyeHomeDevice = null;

                switch (msg.what)
                {
                    case Intents.ACTION_UPDATE_PASSWD_SUCCESSFUL:
                        mSettingDeviceLinearLayout.updatePasswdSuccessful(data);
                        break;
                    // arg1 carries a PlayInfo code and arg2 the dvr id. Password errors, a missing
                    // user name and too many users log the device out. Plain login or connect
                    // failures do not. Status text changes only for the device being edited.
                    case Intents.ADD_DEV_CON_FAIL:
                        if (isDismiss)
                        {
                            if (mSettingDeviceLinearLayout.mPwdWaitDialog != null
                                    && mSettingDeviceLinearLayout.mPwdWaitDialog.isShowing())
                            {
                                mSettingDeviceLinearLayout.mPwdWaitDialog.dismiss();
                            }
                        }
                        eyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
                        if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue())
                        {
                            if (eyeHomeDevice != null)
                            {
                                mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                        eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                        eyeHomeDevice.getDdnsid(), false);
                            }
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                            {
                                mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.msg_connect_passworderror);
                            }
                        }
                        else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue())
                        {
                            if (eyeHomeDevice != null)
                            {
                                mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                        eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                        eyeHomeDevice.getDdnsid(), false);
                            }
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                            {
                                mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.msg_connect_nousername);
                            }
                        }
                        else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue())
                        {
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                            {
                                mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_fail);
                            }
                        }
                        else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue())
                        {
                            if (eyeHomeDevice != null)
                            {
                                mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                        eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(),
                                        eyeHomeDevice.getDdnsid(), false);
                            }
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                            {
                                mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.msg_device_user_count);
                            }
                        }
                        else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue())
                        {
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                            {
                                mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.msg_connect_start);
                            }
                        }
                        else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue())
                        {
                            if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                            {
                                mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_fail);
                            }
                        }
                        // After any code, including NetMsgConnectStart, the managed device is
                        // marked as not logged in and its connect status is set to arg1.
                        if (eyeHomeDevice != null)
                        {
                            eyeHomeDevice.setLogined(false);
                            eyeHomeDevice.setConnectStatus(msg.arg1);
                        }
                        break;
                    case Intents.ADD_DEV_DUPLICATE_NAME:
                        CustomToast.makeText(mSettingDeviceLinearLayout.mContext, R.string.msg_device_name_exist,
                                2000, 0).show();
                        break;
                    case Intents.ADD_DEV_LOGIN_SUCCESSFUL:
                        mSettingDeviceLinearLayout.progressLoginSuccessful(msg.arg2);
                        break;
                    case Intents.ACTION_USER_NO_RIGHT:
                        mSettingDeviceLinearLayout.showToast(R.string.msg_no_authority);
                        break;
                    // Reached from the res 2 or 3 branch below. The device is logged out, marked
                    // as not logged in, and its connect status is set to -1.
                    case Intents.ADD_DEV_LOGIN_NORIGHT:
                        eyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
                        if (eyeHomeDevice != null)
                        {
                            mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(eyeHomeDevice.getDvrId(),
                                    eyeHomeDevice.isUseDDNSid(), eyeHomeDevice.getP2pType(), eyeHomeDevice.getDdnsid(),
                                    false);
                        }
                        if (eyeHomeDevice != null)
                        {
                            eyeHomeDevice.setLogined(false);
                            eyeHomeDevice.setConnectStatus(-1);
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                        {
                            mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.msg_set_urmet_password);
                        }
                        break;
                    case Intents.ADD_DEV_DISMISS_WAITDIALOG:
                        if (mSettingDeviceLinearLayout.mPwdWaitDialog != null
                                && mSettingDeviceLinearLayout.mPwdWaitDialog.isShowing())
                        {
                            mSettingDeviceLinearLayout.mPwdWaitDialog.dismiss();
                        }
                        break;
                    // Reached from the res 4 branch below. It shows the invalid-login text for the
                    // edited device, and dismisses the dialog only when "close" is set.
                    case Intents.ADD_DEV_NO_PRODUCT_NAME:
                        if (isDismiss
                                && mSettingDeviceLinearLayout.mPwdWaitDialog != null
                                && mSettingDeviceLinearLayout.mPwdWaitDialog.isShowing())
                        {
                            mSettingDeviceLinearLayout.mPwdWaitDialog.dismiss();
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
                        {
                            mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.invalid_login);
                        }

                        break;
                    case Intents.ADD_DEV_CON_SUCCESSFUL:
                        final int dvrId = msg.arg2;
                        // res comes from the "res" extra and is decoded after a 1-second pause on
                        // a worker thread. 1 leads to login successful, 2 or 3 to no-right, 4 to
                        // no-product-name, and any other value, including a missing key's 0, to a
                        // login failure.
                        final int result = msg.getData().getInt("res");
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                int res = result;
                                try
                                {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e1)
                                {
                                }
                                EyeHomeDevice eyeHomeDevice = null;
                                if (mSettingDeviceLinearLayout.mPwdWaitDialog != null
                                        && mSettingDeviceLinearLayout.mPwdWaitDialog.isShowing())
                                {
                                    mSettingDeviceLinearLayout.mPwdWaitDialog.dismiss();
                                }
                                if (res == 1)
                                { // Landing device succeeded.
                                    eyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                                            .getEyeHomeDeviceByDvrID(dvrId);
                                    if (eyeHomeDevice != null)
                                    {
                                        eyeHomeDevice.setLogined(true);
                                    }
                                    // Each outcome is re-posted to this handler, so its UI work
                                    // runs on the handler's thread and not on this worker thread.
                                    if (mSettingDeviceLinearLayout.localHandler != null)
                                    {
                                        Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                        message.what = Intents.ADD_DEV_LOGIN_SUCCESSFUL;
                                        message.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                    }
                                }
                                else if (res == 2 || res == 3)
                                {
                                    if (mSettingDeviceLinearLayout.localHandler != null)
                                    {
                                        Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                        message.what = Intents.ADD_DEV_LOGIN_NORIGHT;
                                        message.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                    }
                                }
                                else if (res == 4)
                                {
                                    if (mSettingDeviceLinearLayout.localHandler != null)
                                    {
                                        Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                        message.what = Intents.ADD_DEV_NO_PRODUCT_NAME;
                                        message.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                    }
                                }
                                else
                                {
                                    if (mSettingDeviceLinearLayout.localHandler != null)
                                    {
                                        Message message = mSettingDeviceLinearLayout.localHandler.obtainMessage();
                                        message.what = Intents.ADD_DEV_CON_FAIL;
                                        message.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                        message.arg2 = dvrId;
                                        mSettingDeviceLinearLayout.localHandler.sendMessage(message);
                                    }
                                }
                                super.run();
                            }
                        }.start();
                        break;

                    // Sent by saveDeviceDBInfo once the logout has finished.
                    case Intents.SAVE_DEVICE_ACTION:
                        mSettingDeviceLinearLayout.doSaveDevice();
                        break;
                    // The cloud result is processed first, and the wait dialog is dismissed
                    // whatever the outcome.
                    case Intents.ACTION_RETURN_ADDDEV_RES: {// The result of adding equipment comments
                        mSettingDeviceLinearLayout.handleAddRes(msg);
                        mSettingDeviceLinearLayout.mWaitDialog.dismiss();
                        break;
                    }
                    case Intents.ACTION_RETURN_MODIFY_RES: {
                        mSettingDeviceLinearLayout.handleModifyRes(msg);
                        mSettingDeviceLinearLayout.mWaitDialog.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Every toast in this form goes through here with the same duration and mode arguments, except
     * the duplicate-name toast in the handler.
     */
    private void showToast(int resId)
    {
        CustomToast.makeText(mContext, resId, 2000, 0).show();
    }

    /**
     * Setting the text fires the id watcher, so the port row and the P2P type update exactly as if
     * the id had been typed.
     */
    public void setDDNSID(String ddnsid)
    {
        mDeviceDDNSidText.setText(ddnsid);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * When the user interface into a device setting, and then rocked the return key, cancel the operation, this function needs to call
     */
    public void recoverOldDeviceInfo()
    {
        // Only useDDNSid and the P2P type need restoring, because the spinner listener and the
        // DDNS id watcher write them straight into mCurrEyeHomeDevice. In edit mode that is the
        // caller's own object. All other fields change only on save.
        if (mCurrEyeHomeDevice != null && mOldEyeHomeDevice != null)
        {
            mCurrEyeHomeDevice.setUseDDNSid(mOldEyeHomeDevice.isUseDDNSid());
            mCurrEyeHomeDevice.setP2pType(mOldEyeHomeDevice.getP2pType());
        }
    }

    /**
     * Determine editing device information required is consistent with the original device, that is, does not have to re-login
     * 
     * @return
     */
    private boolean isLoginMsgSame()
    {
        return mCurrEyeHomeDevice.isUseDDNSid() ? mCurrEyeHomeDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())
                && mCurrEyeHomeDevice.getUsrPassword().equals(mOldEyeHomeDevice.getUsrPassword())
                && mCurrEyeHomeDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
                && mCurrEyeHomeDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName())
                && mCurrEyeHomeDevice.getDeviceName().equals(mOldEyeHomeDevice.getDeviceName()) : mCurrEyeHomeDevice
                .getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
                && mCurrEyeHomeDevice.getUsrPassword().equals(mOldEyeHomeDevice.getUsrPassword())
                && mCurrEyeHomeDevice.getDevicePort() == mOldEyeHomeDevice.getDevicePort()
                && mCurrEyeHomeDevice.getUsrName().equals(mOldEyeHomeDevice.getUsrName())
                && mCurrEyeHomeDevice.getDeviceName().equals(mOldEyeHomeDevice.getDeviceName());
    }

    /**
     * When saving device information into the device database, after save this device. Start to log in
     */
    private void saveDevInLocalAndLogin()
    {
        // Saving first matters: in add mode it gives the device its dvr id and registers it with
        // the manager before loginDevice uses it.
        saveDeviceInfo(); // Save to the device manager and database
        loginDevice();
    }

    /**
     * Save device information to send to the cloud service request device to modify(or Device), cloud feedback processing
     */
    private void saveOneDevInCloudService()
    {
        mWaitDialog.show();
        EyeHomeDevice dev = new EyeHomeDevice();
        dev.setDeviceName(mCurrEyeHomeDevice.getDeviceName());
        dev.setDeviceIP(mCurrEyeHomeDevice.getDeviceIP());
        dev.setDevicePort(mCurrEyeHomeDevice.getDevicePort());
        dev.setUsrName(mCurrEyeHomeDevice.getUsrName());

        String enPassword = AppUtil.encodeDevPwd(mCurrEyeHomeDevice.getUsrPassword());
        dev.setUsrPassword(enPassword);
        dev.setIndexid(mCurrEyeHomeDevice.getIndexid());
        if (mCurrEyeHomeDevice.isUseDDNSid())
        {
            dev.setDdnsid(mCurrEyeHomeDevice.getDdnsid());
        }
        else
        {
            dev.setDdnsid(mCurrEyeHomeDevice.getDeviceIP());
        }

        if (isFromDevice)
        {
            new ModifyDevConnServerTask().execute(dev);
        }
        else
        {
            EyeHomeDevice[] eyeHomeDevices = new EyeHomeDevice[1];
            eyeHomeDevices[0] = dev;
            new AddDevConnServerTask().execute((Object[]) eyeHomeDevices);
        }
    }

    /**
     * Save device information to the DeviceManager and database
     */
    private void saveDeviceInfo()
    {
        // The database stores the mode as 1 for DDNS id and 0 for IP.
        int useddnsid = 0;
        if (mCurrEyeHomeDevice.isUseDDNSid())
            useddnsid = 1;

        if (isFromDevice)
        { // Click the: Edit Device button. Edit device information that already exists
            // The row is matched by dvr id, so a rename updates the same record.
            mDBhelper.updateEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(), mCurrEyeHomeDevice.getDeviceIP(),
                    mCurrEyeHomeDevice.getDevicePort(), mCurrEyeHomeDevice.getDdnsid(),
                    mCurrEyeHomeDevice.getUsrName(), mCurrEyeHomeDevice.getUsrPassword(),
                    mCurrEyeHomeDevice.getChannelNum(), useddnsid, mCurrEyeHomeDevice.getPushId(),
                    mCurrEyeHomeDevice.getDvrId());

            // Arguments are the new name first and the old name second, as typed: the update
            // binds them.
            mDBhelper.updataPictureName(
                    mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName());

            mDBhelper.updataVideoName(
                    mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName());

            // Favorites are renamed only when both the IP and the id are unchanged. Otherwise all
            // favorites under the old name are deleted.
            if (mCurrEyeHomeDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
                    && mCurrEyeHomeDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid()))
            {
                mDBhelper.updateFavorite(mCurrEyeHomeDevice.getDeviceName(), mOldEyeHomeDevice.getDeviceName()); // modify device list display
            }
            else
            {
                mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());// Delete list all of the devices in the display
            }

            if (!mOldEyeHomeDevice.getDeviceName().equals(mCurrEyeHomeDevice.getDeviceName()))
            { // Changed Device Name
                updateLiveStatus(mOldEyeHomeDevice.getDeviceName(), mCurrEyeHomeDevice.getDeviceName());
            }

            // The logout uses the snapshot's id, mode and P2P type, meaning the old connection.
            // loginDevice then connects with the new values.
            if (checkCurrDeviceLoginDataChanged())
            { // Login information has been changed, and needs to log off

                mDevicesManager.deviceLogout(mOldEyeHomeDevice.getDvrId(), mOldEyeHomeDevice.isUseDDNSid(),
                        mOldEyeHomeDevice.getP2pType(), mOldEyeHomeDevice.getDdnsid(), false);

                mCurrEyeHomeDevice.setLogined(false);
            }
        }
        else
        { // Click the:Add Device button. Links to the Standard Device Settings tab,
            mDBhelper.insertEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(), mCurrEyeHomeDevice.getDeviceIP(),
                    mCurrEyeHomeDevice.getDevicePort(), mCurrEyeHomeDevice.getDdnsid(),
                    mCurrEyeHomeDevice.getUsrName(), mCurrEyeHomeDevice.getUsrPassword(),
                    mCurrEyeHomeDevice.getChannelNum(), useddnsid, mCurrEyeHomeDevice.getPushId(),
                    mCurrEyeHomeDevice.getIndexid());

            // The new row's id is looked up by name, which relies on checkIsDuplicate having
            // rejected an existing name.
            int dbId = mDBhelper.getDBid(mCurrEyeHomeDevice.getDeviceName());// Access to recently added device ID
            mCurrEyeHomeDevice.setDvrId(dbId);

            mDevicesManager.insertDevice(mCurrEyeHomeDevice);

            isFromDevice = true; // Add Devices will become modifying the device, convenient management
        }

        // The counter grows only when the saved name equals the default for the current count. For
        // example, with a count of 2 and the prefix followed by 3, the count becomes 3. A renamed
        // device leaves the count unchanged.
        if (mCurrEyeHomeDevice.getDeviceName().equals(mContext.getString(R.string.dvr_def_name) + (devices_count + 1)))
        { // sign in the name is automatically generated.
            SharedPreferences sp = mContext.getSharedPreferences("devices_count", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("count", devices_count + 1);
            editor.commit(); // blocks the current thread while writing the SharedPreferences
        }

        // Both snapshots are refreshed after the change check above, so the next save compares
        // against what was just stored.
        isSendLoginMSG = true;
        saveDevice(mSelEyeHomeDevice, mCurrEyeHomeDevice);
        saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
    }

    /**
     * Echo dispose to add a device configuration request
     *
     * @param msg message
     */
    private void handleAddRes(Message msg)
    {
        // The result array comes from the "addresult" extra, and only its first element is read. A
        // null array means failure, and an index id of 0 means the device already exists.
        EyeHomeDevice[] eyeHomeDevices = (EyeHomeDevice[]) msg.getData().getSerializable("addresult");
        if (eyeHomeDevices == null)
        {
            showToast(R.string.adddev_adddev_failure);
        }
        else
        {
            long indexid = eyeHomeDevices[0].getIndexid();
            if (indexid == 0L)
            {
                showToast(R.string.adddev_dev_exist);
            }
            else
            {
                // The index id is stored before the local save, so the inserted row carries it.
                mCurrEyeHomeDevice.setIndexid(indexid);
                saveDevInLocalAndLogin();
                showToast(R.string.adddev_adddev_success);
            }
        }

    }

    /**
     * Echo a dispose to modify device configuration request
     *
     * @param msg message
     */
    private void handleModifyRes(Message msg)
    {
        // Bundle.getLong returns 0 for a missing key, so an absent "result" also counts as a
        // failure.
        long result = msg.getData().getLong("result");
        if (result == 0L)
        {
            showToast(R.string.adddev_modifydev_failure);
        }
        else
        {
            saveDevInLocalAndLogin();
            showToast(R.string.adddev_modifydev_success);
        }
    }

    /**
     * Determine whether the same device exists
     *
     * @param ddnsid device id
     * @return boolean
     */
    private boolean isDevicIdDuplicate(String ddnsid)
    {
        // Checks the cached list from refreshDevices, which is null until that method runs, so it
        // returns false before then. An empty id never matches, and the comparison is
        // case-sensitive.
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0)
        {
            for (EyeHomeDevice dev : mAllEyeHomeDevice)
            {
                if (!"".equals(ddnsid) && dev.getDdnsid().equals(ddnsid))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDevicIpPortDuplicate(String ip, int port)
    {
        // A duplicate needs both an equal IP string and an equal port. An empty IP never matches.
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0)
        {
            for (EyeHomeDevice dev : mAllEyeHomeDevice)
            {
                if (!"".equals(ip) && dev.getDeviceIP().equals(ip) && port == dev.getDevicePort())
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkIsDuplicate()
    {
        // In edit mode each value is checked only if it differs from the snapshot, so a device
        // never conflicts with itself. For example, changing only the port from 9000 to 9001
        // checks whether any other device has the same IP with port 9001.
        if (isFromDevice)
        {
            // Names are checked against the database. Ids and addresses are checked against the
            // cached device list.
            if (!mOldEyeHomeDevice.getDeviceName().equals(devName) && mDBhelper.isDeviceNameDuplicate(devName))
            {// Devices already exist
                showToast(R.string.msg_device_name_exist);
                return true;
            }
            else
            {// Determine whether the device ID has been added
                if (mCurrEyeHomeDevice.isUseDDNSid())
                {
                    if (!devID.equals(mOldEyeHomeDevice.getDdnsid()) && isDevicIdDuplicate(devID))
                    {// Devices already exist
                        showToast(R.string.msg_device_id);
                        return true;
                    }
                }
                else
                {
                    // An empty port is reported by checkDataCorrect
                    if (!"".equals(devPort)
                            && (!devIP.equals(mOldEyeHomeDevice.getDeviceIP()) || (Integer.parseInt(devPort) != mOldEyeHomeDevice
                            .getDevicePort()))
                            && isDevicIpPortDuplicate(devIP, Integer.parseInt(devPort)))
                    {// Devices already exist
                        showToast(R.string.msg_dev_addr_exists);
                        return true;
                    }
                }
            }
        }
        else
        {
            // In add mode every value is checked, whether or not it matches anything else in the
            // form.
            if (mDBhelper.isDeviceNameDuplicate(devName))
            { // Devices already exist
                showToast(R.string.msg_device_name_exist);
                return true;
            }
            else
            {// Determine whether the same device ID has been added
                if (mCurrEyeHomeDevice.isUseDDNSid())
                {
                    if (isDevicIdDuplicate(devID))
                    {
                        showToast(R.string.msg_device_id);
                        return true;
                    }
                }
                else
                {
                    if (!"".equals(devPort) && isDevicIpPortDuplicate(devIP, Integer.parseInt(devPort)))
                    {
                        showToast(R.string.msg_dev_addr_exists);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Refresh login device
     */
    public void refreshDevices()
    {
        // Takes the current device list from DevicesManager for the id and address duplicate
        // checks. Devices added after this call are not seen until it runs again.
        mAllEyeHomeDevice = mDevicesManager.getAllDevices();
    }
}
