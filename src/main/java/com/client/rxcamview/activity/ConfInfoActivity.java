/*
 * Shows read-only system details for one logged-in device. Each onResume looks up the device named
 * by the "devicename" extra. If that device is logged in, the wait dialog is shown and
 * ConfInfoData is fetched through SCDevice on a background thread. The outcome is posted to
 * ProcessHandler on the main thread, with arg1 set to 1 for data and 0 for none. The handler
 * closes the dialog, fills the fields through resetInfo and shows a toast on failure. initView
 * must bind the EditText fields in onCreate before any result arrives, because resetInfo writes
 * into them.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfInfoData;

import java.lang.ref.WeakReference;

public class ConfInfoActivity extends AppBaseActivity {
    private static final String TAG = ConfInfoActivity.class.getSimpleName();
    
    private EditText mDeviceNameEditText, mDeviceIDEditText, mDeviceTypeEditText, mHardwareVerEditText, mSoftwareVerEditText,
        mIEClientVerEditText, mIPClientVerEditText, mMACAddressEditText, mHHDCapacityEditText, mVideoFormatEditText,
        mClientPortEditText, mHTTPPortEditText, mP2PIDEditText;
    
    private DevicesManager devManager;
    private ConfInfoData mConfInfoData;
    /**
     * Built in onCreate on the main thread, so messages sent from the fetch thread in onResume are
     * handled on the main thread, where views may be touched.
     */
    private Handler mHandler;
    private EyeHomeDevice mCurrEyeHomeDevice;
    public SCDevice scDevice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conf_info);
        
        mHandler = new ProcessHandler(this);
        
        if (devManager == null)
        	devManager = DevicesManager.getInstance(this);
        
        if (scDevice == null)
            scDevice = SCDevice.getInstance();
        
        setHeadListener();
        initView();
    }

    private void setHeadListener() {
        mHead = (HeadLayout) this.findViewById(R.id.conf_info_head);
        mHead.setTitle(R.string.undo, R.string.lable_system_info, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
    }

    private void initView() {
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
    
    @Override
    protected void onResume() {
        application.addActivity(this);
        initBroadcastReceiver();

        // Runs on every resume, so the details are fetched again each time the screen comes back
        // to the front.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
            	String mCurrDeviceName = data.getString("devicename");
                // Without a device name nothing is fetched and no toast appears; the fields stay
                // as they were.
                if (mCurrDeviceName != null) {
                	mCurrEyeHomeDevice = devManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
                	// An unknown device name or a device that is not logged in gives a
                	// connect-failure toast, and no fetch is started.
                	if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
                		waitDialog.show();
                        // The device query runs off the main thread; only the handler message
                        // touches the UI afterwards.
                        new Thread() {
                            @Override
                            public void run() {
                            	int res = initConfInfoData();
                                mHandler.sendMessage(mHandler.obtainMessage(Intents.ACTION_GET_CONF_INFO_DATA, res, 0)); 
                            }
                        }.start();
                	} else {
                		showToast(R.string.connect_fail);
                	}
                } 
            }
        }
        
        super.onResume();
    }
    
    private int initConfInfoData() {
    	// 1 means SCDevice returned data; 0 covers both a missing SCDevice and a null result from
    	// getInfoParameter.
    	int result = 0;
    	if (scDevice != null) {
    		mConfInfoData = scDevice.getInfoParameter(mCurrEyeHomeDevice.getDvrId());
    		if (mConfInfoData != null) {
    			result = 1;
    		}
    	}
    	return result;
    }
    
    private void resetInfo() {
        // A failed fetch sets mConfInfoData to null, so the fields keep whatever text they already
        // had.
        if (mConfInfoData != null) {
        	mDeviceNameEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceName()));
        	
        	// 设备ID不足6位时左侧补0
        	String deviceId = String.valueOf(mConfInfoData.getDeviceId());
        	// Pads on the left to six digits, for example 42 becomes "000042", while an id of six
        	// or more digits is shown as it is.
        	if (deviceId.length() < 6) {
        	    String temp = "";
        	    int size = 6-deviceId.length();
                for(int i=0;i<size;i++) {
                    temp += "0";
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
           	// Any positive tvSystem value selects the NAL label; zero or a negative value selects
           	// PAL.
           	if (videoFormat > 0) {
           		mVideoFormatEditText.setText(R.string.info_video_format_nal);
           	} else {
           		mVideoFormatEditText.setText(R.string.info_video_format_pal);
           	}
	    	
         	// The two ports are numbers and are shown as decimal text, unlike the byte fields
         	// above, which pass through byteToUTF8Str.
         	mClientPortEditText.setText(String.valueOf(mConfInfoData.getPort()));
         	mHTTPPortEditText.setText(String.valueOf(mConfInfoData.getWebPort()));
         	mP2PIDEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getP2pUID()));
        }
    }
    
    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
	public void onBackPressed() {
    	this.finish();
		super.onBackPressed();
	}
    
    /**
     * Static, and holding the activity only weakly, so a fetch that finishes after the screen is
     * gone and collected is ignored.
     */
    static class ProcessHandler extends Handler {
    	WeakReference<ConfInfoActivity> mWeakReference;
    	
    	public ProcessHandler(ConfInfoActivity confInfoActivity) {
    		mWeakReference = new WeakReference<ConfInfoActivity>(confInfoActivity);
    	}
    	
		@Override
		public void handleMessage(Message msg) {
			ConfInfoActivity mConfInfoActivity = mWeakReference.get();
			if (mConfInfoActivity != null) {
				switch(msg.what) {
				case Intents.ACTION_GET_CONF_INFO_DATA:{
					// The dialog is dismissed before arg1 is checked, so it closes on success and
					// on failure alike.
					mConfInfoActivity.waitDialog.dismiss();
					mConfInfoActivity.resetInfo();
					// arg1 carries initConfInfoData's result; 0 only adds a toast, since resetInfo
					// has already skipped filling the fields.
					if (msg.arg1 == 0) {
						mConfInfoActivity.showToast(R.string.msg_refresh_failed);
					}
					break;
				}
				}
			}
		}
    }
}
