/*
 * Shows and edits a device's network settings inside a settings layout. onResume picks the device
 * from the bundle, fills the network-type spinner and starts a refresh. refreshView loads the
 * settings on a worker thread into mConfNetworkData. ProcessHandler, on the looper of the
 * constructing thread, then dismisses the wait dialog, copies the data into the fields and shows a
 * toast. refreshStatus shows, hides or locks rows to match the selected network type.
 * saveNetworkInfo validates the fields back into that same object and sends it to the device on
 * another worker thread, whose result comes back through the same handler.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ConfNetworkData;
import com.client.rxcamview.viewdata.LoginRsp;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfNetworkLayout extends BaseLinearLayout{
	private static final String TAG = ConfNetworkLayout.class.getSimpleName();
	
	private Context mContext = null;
	private Handler mHandler = null;

	private DevicesManager mDevManager;
	/**
	 * Device chosen by onResume. It is null when the bundle's name matched no device; refresh then
	 * only shows a toast and save returns at once.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * Shared instance from SCDevice.getInstance, set in initDevice; the refresh and save worker
	 * threads both use it to read from and write to the device.
	 */
	public SCDevice mScDevice;
    
	private Spinner mNetworkTypeSpinner;
	private EditText mClientPortEditText;
	private EditText mHttpPortEditText;
	private EditText mMobilePortEditText;
	private EditText mIPAddrEditText;
	private EditText mSubnetMaskEditText;
	private EditText mGateWayEditText;
	private EditText mDNS1EditText;
	private EditText mDNS2EditText;
	private EditText mUserNameEditText;
	private EditText mPasswdEditText;
	private EditText m3GUserNameEditText;
	private EditText m3GPasswdEditText;
	private EditText mANPEditText;
	private EditText mDialCodeEditText;
	private Spinner mUPNPSpinner;
	private TableRow mUserNameTableRow;
	private TableRow mPasswdTableRow;
	private TableRow m3GUserNameTableRow;
	private TableRow m3GPasswdTableRow;
	private TableRow mIPAddrTableRow;
	private TableRow mSubnetMaskTableRow;
	private TableRow mGateWayTableRow;
	private TableRow mMobliePortTableRow;
	private TableRow mANPTableRow;
	private TableRow mDialCodeTableRow;
	private ButtonIconText mSaveBtn;
	private ButtonIconText mRefreshBtn;
	/**
	 * Settings last loaded by a refresh. onResume clears it, the refresh worker thread fills it,
	 * resetNetworkInfo reads it, and saveNetworkInfo edits it in place before sending it.
	 */
	private ConfNetworkData mConfNetworkData;
	protected ProgressDialog waitDialog;
	/**
	 * ProcessHandler that receives the results posted by the refresh and save threads.
	 */
	private Handler localHandler;
	private int mDevType;

	/**
	 * Shared by the save and refresh buttons, which are told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.conf_network_save_channels_info:
				saveNetworkInfo();
				break;
			case R.id.conf_network_ref_channels_info:
				refreshView();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only calls super: it inflates no layout and sets up no views, dialog or handler, so the
	 * other methods need the layout built by the (Context, Handler) constructor.
	 */
	public ConfNetworkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfNetworkLayout(Context context, Handler handler) {
		super(context, null);
		// Inflation must come before initView, whose findViewById calls look up the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.conf_network, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
		}
	
	/**
	 * Static and holding the layout only weakly, so queued results don't keep a discarded layout
	 * alive; a message that arrives after the layout is collected is ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfNetworkLayout> mWeakReference;

		public ProcessHandler(ConfNetworkLayout confNetworkActivity) {
			mWeakReference = new WeakReference<ConfNetworkLayout>(
					confNetworkActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfNetworkLayout mConfNetworkActivity = mWeakReference.get();
			if (mConfNetworkActivity == null) {
				return;
			}

			switch (msg.what) {
			case Intents.ACTION_GET_CONF_NETWORK_DATA:
				// Here arg1 is 1 when a refresh loaded data and 0 otherwise, as returned by
				// initConfNetwrokData.
				mConfNetworkActivity.waitDialog.dismiss();
				// Runs even on failure. It fills the fields only when mConfNetworkData is not
				// null, which can be data from an earlier load of this device.
				mConfNetworkActivity.resetNetworkInfo();
				if (0 == msg.arg1) {
					mConfNetworkActivity.showToast(
							mConfNetworkActivity.mContext,
							R.string.msg_refresh_failed);
				}
				break;
			case Intents.ACTION_SAVE_CONF_DATA:
				mConfNetworkActivity.waitDialog.dismiss();
				// arg1 is the return value of setNetworkParameter; only negative values count as
				// failure, so 0 is reported as a successful save.
				if (msg.arg1 < 0) {
					mConfNetworkActivity.showToast(
							mConfNetworkActivity.mContext,
							R.string.save_network_data_fail);
				} else {
					mConfNetworkActivity.showToast(
							mConfNetworkActivity.mContext,
							R.string.save_network_data_successful);
				}
				break;
			default:
				break;
			}
		}
	}
    private void initDevice(){
    	// Built with no Looper argument, the handler uses the looper of the thread running the
    	// constructor, so results posted from worker threads are handled on that thread.
    	localHandler = new ProcessHandler(this);
        if(mDevManager == null){
        	mDevManager = DevicesManager.getInstance(mContext);
        }
        if(mScDevice == null){
        	mScDevice = SCDevice.getInstance();
        }
    }

    private void initView(){
    	// Cancelable, so the user can close it before a result arrives; the handler dismisses it
    	// again either way.
    	waitDialog = new ProgressDialog(mContext); 
    	waitDialog.setCancelable(true);
    	mUserNameTableRow = (TableRow) this.findViewById(R.id.network_usename_tablerow);
    	mPasswdTableRow = (TableRow) this.findViewById(R.id.network_password_tablerow);
    	m3GUserNameTableRow = (TableRow) this.findViewById(R.id.network_3gusename_tablerow);
    	m3GPasswdTableRow = (TableRow) this.findViewById(R.id.network_3gpassword_tablerow);
    	mIPAddrTableRow = (TableRow) this.findViewById(R.id.network_ip_addr_tablerow);
    	mSubnetMaskTableRow = (TableRow) this.findViewById(R.id.network_subnet_mask_tablerow);
    	mGateWayTableRow = (TableRow) this.findViewById(R.id.network_gataway_tablerow);
    	mMobliePortTableRow = (TableRow) this.findViewById(R.id.network_mobile_port_tablerow);
    	mANPTableRow = (TableRow) this.findViewById(R.id.network_anp_tablerow);
    	mDialCodeTableRow = (TableRow) this.findViewById(R.id.network_dialcode_tablerow);

    	mNetworkTypeSpinner = (Spinner)this.findViewById(R.id.network_type_spinner);
    	mNetworkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Runs on every choice of network type, so row visibility and field locks follow
				// the spinner.
				refreshStatus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	mClientPortEditText = (EditText)this.findViewById(R.id.network_clieat_port_edittext);
    	mHttpPortEditText = (EditText)this.findViewById(R.id.network_http_port_edittext);
    	mMobilePortEditText = (EditText)this.findViewById(R.id.network_mobile_port_edittext);
    	mIPAddrEditText = (EditText)this.findViewById(R.id.network_ip_addr_edittext);
    	mSubnetMaskEditText = (EditText)this.findViewById(R.id.network_subnet_mask_edittext);
    	mGateWayEditText = (EditText)this.findViewById(R.id.network_gateway_edittext);
    	mDNS1EditText = (EditText)this.findViewById(R.id.network_dns1_edittext);
    	mDNS2EditText = (EditText)this.findViewById(R.id.network_dns2_edittext);
    	mUserNameEditText = (EditText)this.findViewById(R.id.network_usename_edittext);
    	mPasswdEditText = (EditText)this.findViewById(R.id.network_password_edittext);
    	m3GUserNameEditText = (EditText)this.findViewById(R.id.network_3gusename_edittext);
    	m3GPasswdEditText = (EditText)this.findViewById(R.id.network_3gpassword_edittext);
    	mANPEditText = (EditText)this.findViewById(R.id.network_anp_edittext);
    	mDialCodeEditText = (EditText)this.findViewById(R.id.network_dialcode_edittext);
    	mSaveBtn = (ButtonIconText)this.findViewById(R.id.conf_network_save_channels_info);
    	mRefreshBtn = (ButtonIconText)this.findViewById(R.id.conf_network_ref_channels_info);

    	//upnp init 
    	mUPNPSpinner = (Spinner)this.findViewById(R.id.network_upnp_spinner);
    	// The UPnP spinner position is the value written by setUseUPNP and read back through
    	// getUseUPNP.
    	ArrayAdapter<String>  mUPNPSpinnerAdapter = new ArrayAdapter<String>(
        		mContext, R.layout.custom_spinner_item, getResources().getStringArray(
								R.array.conf_use_arr_sel));
    	mUPNPSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mUPNPSpinner.setAdapter(mUPNPSpinnerAdapter);
    	mUPNPSpinner.setSelection(0);
    	mUPNPSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	
    	mSaveBtn.setOnClickListener(onClickListener);
    	mRefreshBtn.setOnClickListener(onClickListener);
    }

    
    private void refreshView(){
    	// Needs a device that is logged in; otherwise only a toast shows, and no dialog or thread
    	// starts.
    	if( mCurrEyeHomeDevice == null || mCurrEyeHomeDevice.isLogined() == false){
    		showToast(mContext, R.string.connect_fail);
    		return ;
		}
    	waitDialog.show();
		// The device read runs off this thread. Its result comes back as a message, so the UI work
		// happens on the handler's thread.
		new Thread(){
			@Override
			public void run() {
				int res = initConfNetwrokData();
				ConfNetworkLayout.this.localHandler.sendMessage(localHandler.obtainMessage(Intents.ACTION_GET_CONF_NETWORK_DATA, res, 0));
			}
			
		}.start();
    }
    
	public void onResume(Bundle data) {
		// Data loaded for an earlier device is dropped, so a failed refresh can't save it here.
		mConfNetworkData = null;
		if(data != null){
			// The device name arrives under the key devicename. With no bundle, the device from
			// the previous call stays; with a name that matches nothing, it becomes null.
			String mCurrDeviceName = data.getString("devicename");
			if( mCurrDeviceName != null ){
				 mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
				 if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getLoginRsp() != null) {
					 mDevType = AppUtil.getDeviceType(mCurrEyeHomeDevice);
				 }
			}
		}
		// The resource array gives the fixed types. The 3G type is appended after them only when
		// the login response has both 3G flags equal to 1, so its position depends on that array's
		// length, while refreshStatus treats position 3 as 3G.
		List<String> list = new ArrayList<String>();
    	String[] arr = getResources().getStringArray(R.array.network_type_arr_sel);
    	int len = arr.length;
    	for(int i = 0; i < len; i ++) {
    		list.add(arr[i]);
    	}
    	LoginRsp loginRsp = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice.getLoginRsp() : null;
    	if( loginRsp != null && loginRsp.getC3GFlagSwitch() == 1 && loginRsp.getC3GFlag() == 1 ) {
    		list.add(mContext.getString(R.string.network_type_3g));
    	}
    	ArrayAdapter<String>  mNetworkTypeAdapter = new ArrayAdapter<String>(
        		mContext, R.layout.custom_spinner_item, list);
    	mNetworkTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// A new adapter with selection 0 resets the type until the refresh fills in the device's
    	// real mode.
    	mNetworkTypeSpinner.setAdapter(mNetworkTypeAdapter);
    	mNetworkTypeSpinner.setSelection(0);
    	refreshView();
	}

    private void resetNetworkInfo(){
    	if(mConfNetworkData != null){
    		// The stored network mode is used directly as the spinner position, and
    		// saveNetworkInfo writes the position back as the mode, so the two share one
    		// numbering.
    		mNetworkTypeSpinner.setSelection(mConfNetworkData.getNetworkMode());
    		mClientPortEditText.setText(String.valueOf(mConfNetworkData.getPort()));
    		mHttpPortEditText.setText(String.valueOf(mConfNetworkData.getWebPort()));    		
    		mMobilePortEditText.setText(String.valueOf(mConfNetworkData.getMobilePort()));
    		// Address fields are stored as bytes and shown as dotted text by byteToIPStr;
    		// saveNetworkInfo reverses this with IPStrToByte.
    		mIPAddrEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getIpAddress()));
    		mSubnetMaskEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getNetMask()));
    		mGateWayEditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getGateway()));
    		mDNS1EditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getDns1()));
    		mDNS2EditText.setText(AppUtil.byteToIPStr(mConfNetworkData.getDns2()));
    		mUPNPSpinner.setSelection(mConfNetworkData.getUseUPNP());
    		mUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getpPPOEuser()));
    		mPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getPassword()));
    		mANPEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getApn()));
    		mDialCodeEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getDialCode()));
    		m3GUserNameEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getWirelessUser()));
    		m3GPasswdEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getWirelessPwd()));
    		// Called directly because the spinner sends no selection event when the mode equals
    		// the position already chosen, which would leave the rows as they were.
    		refreshStatus();
    		
    	}
    	
    }
    
    private void refreshStatus(){
    	// Position 1 shows the PPPoE login rows, position 3 shows the 3G rows and hides mask and
    	// gateway, and any other position shows neither set.
    	int selPos = mNetworkTypeSpinner.getSelectedItemPosition();
    	if(selPos == 1){
    		//pppoe
    		mUserNameTableRow.setVisibility(View.VISIBLE);
    		mPasswdTableRow.setVisibility(View.VISIBLE);
    		mANPTableRow.setVisibility(View.GONE);
    		mDialCodeTableRow.setVisibility(View.GONE);
    		mSubnetMaskTableRow.setVisibility(View.VISIBLE);
    		mGateWayTableRow.setVisibility(View.VISIBLE);
    		m3GUserNameTableRow.setVisibility(View.GONE);
    		m3GPasswdTableRow.setVisibility(View.GONE);
    	}else if(selPos == 3){
    		//3g
    		mANPTableRow.setVisibility(View.VISIBLE);
    		mDialCodeTableRow.setVisibility(View.VISIBLE);
    		mSubnetMaskTableRow.setVisibility(View.GONE);
    		mGateWayTableRow.setVisibility(View.GONE);
    		m3GUserNameTableRow.setVisibility(View.VISIBLE);
    		m3GPasswdTableRow.setVisibility(View.VISIBLE);
    		mUserNameTableRow.setVisibility(View.GONE);
    		mPasswdTableRow.setVisibility(View.GONE);
    	}else{
    		mUserNameTableRow.setVisibility(View.GONE);
    		mPasswdTableRow.setVisibility(View.GONE);
    		mANPTableRow.setVisibility(View.GONE);
    		mDialCodeTableRow.setVisibility(View.GONE);
    		mSubnetMaskTableRow.setVisibility(View.VISIBLE);
    		mGateWayTableRow.setVisibility(View.VISIBLE);
    		m3GUserNameTableRow.setVisibility(View.GONE);
    		m3GPasswdTableRow.setVisibility(View.GONE);
    	}
 	    // The mobile port row is hidden in every mode; saveNetworkInfo fills that port from the
 	    // HTTP port field.
 	    mMobliePortTableRow.setVisibility(View.GONE);
    	// Position 0 locks the address, mask, gateway and DNS1 fields but leaves DNS2 editable.
    	// Position 3 locks the address and both DNS fields and leaves the mask and gateway fields
    	// as they were, since their rows are hidden. Other positions unlock all five.
    	if( selPos == 0 ){
    		mIPAddrEditText.setFocusableInTouchMode(false); 
        	mIPAddrEditText.setFocusable(false);
        	mIPAddrEditText.setEnabled(false);
    		mSubnetMaskEditText.setFocusableInTouchMode(false); 
        	mSubnetMaskEditText.setFocusable(false);
        	mSubnetMaskEditText.setEnabled(false);
    		mGateWayEditText.setFocusableInTouchMode(false); 
        	mGateWayEditText.setFocusable(false);
        	mGateWayEditText.setEnabled(false);
    		mDNS1EditText.setFocusableInTouchMode(false); 
        	mDNS1EditText.setFocusable(false);
        	mDNS1EditText.setEnabled(false);
    		mDNS2EditText.setFocusableInTouchMode(true); 
        	mDNS2EditText.setFocusable(true);
        	mDNS2EditText.setEnabled(true);
    	}else if( selPos == 3 ){
    		mIPAddrEditText.setFocusableInTouchMode(false); 
        	mIPAddrEditText.setFocusable(false);
        	mIPAddrEditText.setEnabled(false);
    		mDNS1EditText.setFocusableInTouchMode(false); 
        	mDNS1EditText.setFocusable(false);
        	mDNS1EditText.setEnabled(false);
    		mDNS2EditText.setFocusableInTouchMode(false); 
        	mDNS2EditText.setFocusable(false);
        	mDNS2EditText.setEnabled(false);
    	}else{
    		mIPAddrEditText.setFocusableInTouchMode(true); 
        	mIPAddrEditText.setFocusable(true);
        	mIPAddrEditText.setEnabled(true);
    		mSubnetMaskEditText.setFocusableInTouchMode(true); 
        	mSubnetMaskEditText.setFocusable(true);
        	mSubnetMaskEditText.setEnabled(true);
    		mGateWayEditText.setFocusableInTouchMode(true); 
        	mGateWayEditText.setFocusable(true);
        	mGateWayEditText.setEnabled(true);
    		mDNS1EditText.setFocusableInTouchMode(true); 
        	mDNS1EditText.setFocusable(true);
        	mDNS1EditText.setEnabled(true);
    		mDNS2EditText.setFocusableInTouchMode(true); 
        	mDNS2EditText.setFocusable(true);
        	mDNS2EditText.setEnabled(true);
    	}
    }
    
    /**
     * Runs on the refresh worker thread. It loads the device's settings, then reads them, and
     * returns 1 only when the load returned zero or more and a non-null object came back;
     * otherwise it returns 0. A failed load keeps the earlier value, and a null read after a good
     * load sets it to null.
     */
    private int initConfNetwrokData(){
    	if(mScDevice != null){
    		// mCurrEyeHomeDevice must be non-null here; refreshView checks this before starting
    		// the thread.
    		int ret = mScDevice.initNetworkParameter(mCurrEyeHomeDevice.getDvrId());
    		if(ret >= 0){
    			mConfNetworkData = mScDevice.getNetworkParameter(mCurrEyeHomeDevice.getDvrId());
    			if(mConfNetworkData != null){
    				return 1;
    			}
    		}
    	}
    	return 0;
    }
    
    private void saveNetworkInfo(){ 
    	// Nothing can be saved until a refresh has loaded data to edit, nor once the device is gone.
    	if(mConfNetworkData != null && mCurrEyeHomeDevice != null){
    		String temp = "";
    		// Read once; it decides below which credential fields are written.
    		int selPos = mNetworkTypeSpinner.getSelectedItemPosition();
    		mConfNetworkData.setNetworkMode(mNetworkTypeSpinner.getSelectedItemPosition());
    		// Each field is written into mConfNetworkData as soon as it passes. When a later field
    		// fails, the earlier ones stay changed in that object until a refresh or onResume
    		// replaces it.
    		temp = mClientPortEditText.getText().toString().trim();
    		// An empty port is named in the toast; one too long for a number fails the save.
    		if("".equals(temp)){
    			showToast(mContext, R.string.save_network_client_port_null);
    			return;
    		}
    		try {
    			// Example: " 8000 " is trimmed and stored as 8000, while "80a" throws and shows
    			// only the save-failed toast.
    			mConfNetworkData.setPort(Integer.valueOf(temp));
    		} catch (NumberFormatException e) {
    			showToast(mContext, R.string.msg_save_failed);
    			return;
    		}
    		temp = mHttpPortEditText.getText().toString().trim();
    		if("".equals(temp)){
    			showToast(mContext, R.string.save_network_http_port_null);
    			return;
    		}
    		try {
    			mConfNetworkData.setWebPort(Integer.valueOf(temp));
    			// The mobile port takes the same value as the HTTP port, since its own row is
    			// always hidden.
    			mConfNetworkData.setMobilePort(Integer.valueOf(temp));
    		} catch (NumberFormatException e) {
    			showToast(mContext, R.string.msg_save_failed);
    			return;
    		}
    		temp = mIPAddrEditText.getText().toString().trim();
    		// Fields that are locked in the current mode are still required, as IPv4 addresses. They
    		// carry the values loaded from the device.
    		if(!AppUtil.checkStrIsIP(temp)){
    			showToast(mContext, R.string.save_network_ip_addr_null);
    			return;
    		}
    		mConfNetworkData.setIpAddress(AppUtil.IPStrToByte(temp));
    		temp = mSubnetMaskEditText.getText().toString().trim();
    		if(!AppUtil.checkStrIsIP(temp)){
    			showToast(mContext, R.string.save_network_subnet_mask_null);
    			return;
    		}
    		mConfNetworkData.setNetMask(AppUtil.IPStrToByte(temp));
    		temp = mGateWayEditText.getText().toString().trim();
    		if(!AppUtil.checkStrIsIP(temp)){
    			showToast(mContext, R.string.save_network_gateway_null);
    			return;
    		}
    		mConfNetworkData.setGateway(AppUtil.IPStrToByte(temp));
    		temp = mDNS1EditText.getText().toString().trim();
    		if(!AppUtil.checkStrIsIP(temp)){
    			showToast(mContext, R.string.save_network_dns1_null);
    			return;
    		}
    		mConfNetworkData.setDns1(AppUtil.IPStrToByte(temp));   		
    		temp = mDNS2EditText.getText().toString().trim();
    		if(!AppUtil.checkStrIsIP(temp)){
    			showToast(mContext, R.string.save_network_dns2_null);
    			return;
    		}
    		mConfNetworkData.setDns2(AppUtil.IPStrToByte(temp));
    		mConfNetworkData.setUseUPNP(mUPNPSpinner.getSelectedItemPosition());
    		// PPPoE credentials are written only at position 1, and 3G settings only at position
    		// 3; in other modes those fields keep the values loaded from the device.
    		if(selPos == 1){
        		// getBytes uses the platform default charset, UTF-8 on Android, which matches the
        		// byteToUTF8Str decoding used when loading.
        		mConfNetworkData.setpPPOEuser(mUserNameEditText.getText().toString().trim().getBytes());
        		mConfNetworkData.setPassword(mPasswdEditText.getText().toString().trim().getBytes());
    		}else if(selPos == 3){
        		mConfNetworkData.setApn(mANPEditText.getText().toString().trim().getBytes());
        		mConfNetworkData.setDialCode(mDialCodeEditText.getText().toString().trim().getBytes());
        		mConfNetworkData.setWirelessPwd(m3GPasswdEditText.getText().toString().trim().getBytes());
        		mConfNetworkData.setWirelessUser(m3GUserNameEditText.getText().toString().trim().getBytes());
    		}
    		
    		//Start Save dialog
    		waitDialog.show();
    		// The write runs on a worker thread with the edited object, and its result reaches
    		// ProcessHandler as ACTION_SAVE_CONF_DATA.
    		new Thread(){
    			@Override
    			public void run() {
    				int ret = mScDevice.setNetworkParameter(mCurrEyeHomeDevice.getDvrId(), mConfNetworkData);
    				ConfNetworkLayout.this.localHandler.sendMessage(localHandler.obtainMessage(Intents.ACTION_SAVE_CONF_DATA, ret, 0));
    			}
    			
    		}.start();
    	}
    }
}
