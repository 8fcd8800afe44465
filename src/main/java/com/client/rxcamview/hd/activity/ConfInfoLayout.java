/*
 * Shows the configuration details of one device: name, id, type, versions, addresses, disk status,
 * video format, ports and P2P id. onResume takes a device name from the Bundle and requires that
 * device to be logged in. It then shows a wait dialog and fetches the data by DVR id through
 * SCDevice on a background thread. The thread posts a result code to the ProcessHandler created in
 * the constructor. The handler dismisses the dialog, fills the fields from mConfInfoData, and
 * shows a toast when the fetch returned nothing.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfInfoData;

import java.lang.ref.WeakReference;

public class ConfInfoLayout extends BaseLinearLayout {
    private static final String TAG = ConfInfoLayout.class.getSimpleName();
    private EditText mDeviceNameEditText;
    private EditText mDeviceIDEditText;
    private EditText mDeviceTypeEditText;
    private EditText mHardwareVerEditText;
    private EditText mSoftwareVerEditText;
    private EditText mIEClientVerEditText;
    private EditText mIPClientVerEditText;
    private EditText mMACAddressEditText;
    private EditText mHHDCapacityEditText;
    private EditText mVideoFormatEditText;
    private EditText mClientPortEditText;
    private EditText mHTTPPortEditText;
    private EditText mP2PIDEditText;
    protected ProgressDialog waitDialog;
    /**
     * The worker thread writes this field, and resetInfo reads it after the handler message
     * arrives.
     */
    private ConfInfoData mConfInfoData;
    private Handler mHandler;
    private Handler localHandler;
    private Context mContext;
    private EyeHomeDevice mCurrEyeHomeDevice;
    private DevicesManager devManager;
    public SCDevice scDevice;

    public ConfInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfInfoLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_info, this, true);
        mContext = context;
        mHandler = handler;
        // The ProcessHandler is bound to the thread that runs this constructor, and fetch results
        // are delivered to that thread.
        localHandler = new ProcessHandler(this);
        if (devManager == null) {
            devManager = DevicesManager.getInstance(mContext);
        }
        if (scDevice == null) {
            scDevice = SCDevice.getInstance();
        }

        initView();
    }

    private void initView() {
        waitDialog = new ProgressDialog(mContext);
        // A cancelable dialog lets the user dismiss it while the fetch is still running.
        waitDialog.setCancelable(true);

        mDeviceNameEditText = (EditText) findViewById(R.id.info_device_name_edittext);
        mDeviceIDEditText = (EditText) findViewById(R.id.info_device_id_edittext);
        mDeviceTypeEditText = (EditText) findViewById(R.id.info_device_type_edittext);
        mHardwareVerEditText = (EditText) findViewById(R.id.info_hardware_ver_edittext);
        mSoftwareVerEditText = (EditText) findViewById(R.id.info_software_ver_edittext);
        mIEClientVerEditText = (EditText) findViewById(R.id.info_ie_client_ver_edittext);
        mIPClientVerEditText = (EditText) findViewById(R.id.info_ip_client_ver_edittext);
        mMACAddressEditText = (EditText) findViewById(R.id.info_mac_addr_edittext);
        mHHDCapacityEditText = (EditText) findViewById(R.id.info_hhd_capacity_edittext);
        mVideoFormatEditText = (EditText) findViewById(R.id.info_video_format_edittext);
        mClientPortEditText = (EditText) findViewById(R.id.info_client_port_edittext);
        mHTTPPortEditText = (EditText) findViewById(R.id.info_http_port_edittext);
        mP2PIDEditText = (EditText) findViewById(R.id.info_p2p_id_edittext);
    }

    /**
     * A null Bundle or a missing devicename does nothing.
     */
    public void onResume(Bundle data) {
        if (data != null) {
            String mCurrDeviceName = data.getString("devicename");
            if (mCurrDeviceName != null) {
                mCurrEyeHomeDevice = devManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
                // No fetch is tried for an unknown or offline device, and the fields keep their
                // previous values.
                if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
                    showToast(mContext, R.string.connect_fail);
                    return;
                }

                waitDialog.show();
                // The fetch runs off the calling thread; widgets are changed only later, in the
                // handler.
                new Thread() {
                    public void run() {
                        int res = initConfInfoData();
                        Message msg = localHandler.obtainMessage();
                        msg.what = Intents.ACTION_GET_CONF_INFO_DATA;
                        msg.arg1 = res;
                        localHandler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    /**
     * Returns 1 when SCDevice returned data and 0 otherwise; the handler reads this value as
     * msg.arg1.
     */
    private int initConfInfoData() {
        if (scDevice != null) {
            mConfInfoData = scDevice.getInfoParameter(mCurrEyeHomeDevice.getDvrId());
            if (mConfInfoData != null) return 1;
        }
        return 0;
    }

    private void resetInfo() {
        if (mConfInfoData != null) {
            mDeviceNameEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceName()));
            String deviceId = String.valueOf(mConfInfoData.getDeviceId());
            // Left-pad the device id with zeros to six digits
            if (deviceId.length() < 6) {
                String temp = "";
                // For example, id 42 gives "42", so size is 4 and the result is "000042"; ids of
                // six or more digits are shown unchanged.
                int size = 6 - deviceId.length();
                for (int i = 0; i < size; i++) {
                    temp = temp + "0";
                }
                deviceId = temp + deviceId;
            }
            mDeviceIDEditText.setText(deviceId);
            mDeviceTypeEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceType()));
            mHardwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getHardwareVer()));
            mSoftwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getSoftwareVer()));
            mIEClientVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getIeClientVer()));
            mIPClientVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getIpAddr()));
            mMACAddressEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getMacAddress()));
            mHHDCapacityEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getHddStatus()));
            int videoFormat = mConfInfoData.getTvSystem();
            // Any positive TV system value shows the info_video_format_nal string; zero or a
            // negative value shows PAL.
            if (videoFormat > 0) {
                mVideoFormatEditText.setText(R.string.info_video_format_nal);
            } else {
                mVideoFormatEditText.setText(R.string.info_video_format_pal);
            }
            mClientPortEditText.setText(String.valueOf(mConfInfoData.getPort()));
            mHTTPPortEditText.setText(String.valueOf(mConfInfoData.getWebPort()));
            mP2PIDEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getP2pUID()));
        }
    }

    /**
     * Holds the layout through a weak reference, and a message that arrives after the reference is
     * cleared is dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ConfInfoLayout> mWeakReference;

        public ProcessHandler(ConfInfoLayout confInfoActivity) {
            mWeakReference = new WeakReference<>(confInfoActivity);
        }

        public void handleMessage(Message msg) {
            ConfInfoLayout mConfInfoActivity = mWeakReference.get();
            if (mConfInfoActivity == null) return;
            switch (msg.what) {
                case Intents.ACTION_GET_CONF_INFO_DATA:
                    mConfInfoActivity.waitDialog.dismiss();
                    // resetInfo runs even on failure; it does nothing when mConfInfoData is null,
                    // otherwise it redraws whatever data the field holds.
                    mConfInfoActivity.resetInfo();
                    if (msg.arg1 == 0) {
                        mConfInfoActivity.showToast(mConfInfoActivity.mContext, R.string.msg_refresh_failed);
                    }
                    break;
            }
        }
    }
}
