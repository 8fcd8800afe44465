/*
 * Runs a two-pane settings screen. Each menu row on the left swaps exactly one page into the
 * content area: the device list, add and edit forms, QR export and import, online search,
 * favorites, alarm messages, alarm manager, about, and the per-device configuration pages. The
 * head bar's action and back buttons branch on the current title string id to decide what a tap
 * means. ProcessHandler turns messages from child layouts, adapters and dialogs into page
 * switches. State shared across pages includes the static selection flags, the DeviceDataAdapter's
 * deviceIDList selection, and mCurrDevName, mCurrLayoutIndex and mCurrStreamType, which let the
 * copy page and the back button return to the right configuration page. initDevice must run before
 * initView, and onResume must run before anything that shows mProgressDialog.
 */
package com.client.rxcamview.hd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.client.rxcamview.R;
import com.client.rxcamview.cloudservice.CloudServiceManager;
import com.client.rxcamview.customwidget.AddDevicePopupWindow;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.hd.customadapter.AlarmMsgAdapter;
import com.client.rxcamview.hd.customadapter.DeviceDataAdapter;
import com.client.rxcamview.hd.customadapter.FavoriteChannelExpandableAdapter;
import com.client.rxcamview.hd.customadapter.SettingItemInfoAdapter;
import com.client.rxcamview.hd.customwigdet.FavriteExpandableListView;
import com.client.rxcamview.hd.customwigdet.PromptDialog;
import com.client.rxcamview.hd.customwigdet.SettingHeadLayout;
import com.client.rxcamview.hd.customwigdet.UpdatePasswdDialog;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.service.PushRegisterIntentService;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.AlarmInfo;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.ConfUserData;
import com.client.rxcamview.viewdata.GroupInfo;
import com.gc.materialdesign.views.ButtonIconText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
	private static final String TAG = SettingFragment.class.getSimpleName();

	/**
	 * Created in initView. initDevice runs first in onActivityCreated, so the manager is first
	 * given a null handler; the initDevice call from onResume then hands it this one.
	 */
	private ProcessHandler mHandler;
	private DevicesManager mDevicesManager;
	private ListView mItemList;

	private SettingItemInfoAdapter mSettingItemInfoAdapter;
	
	
	private SwipeMenuListView mDevsListView;
	private LinearLayout mSettingContentLayout;
	private LinearLayout btn_layout;
	private SettingHeadLayout mSettingHeadbar;
	private SettingDeviceLinearLayout mSettingDeviceLinearLayout;
	private SettingDeviceShowQRcodeLinearLayout mDeviceShowQRcodeLinearLayout;
	private SettingShowQRcodeDeviceListLinearLayout mDeviceListLinearLayout;
	private SettingOnlineDeviceListLinearLayout mOnlineDeviceListLinearLayout;
	private SettingOnlineDeviceDetailsLinearLayout mOnlineDeviceDetailsLinearLayout;
	private SettingDeviceWifiAddLinearLayout mSettingDeviceWifiLinearLayout;
	/**
	 * These flags are static, so they outlive this instance and any class can read or set them.
	 * The device adapter and the action button both depend on them being current.
	 */
	public static boolean isSelect = false;//在设备列表中批量选择的时候
	public static boolean isClickCreateQR = false;//在点击批量生成二维码的时候
	public static boolean AllSelect = false;//在点击全选的时候
	public static boolean AllListSelect = false;//在点击扫描二维码导入的全选
	public static boolean AllOnlineSelect = false;//在点击在线设备搜索的全选

	private DeviceDataAdapter mDeviceDataAdapter;
	private AlarmMsgAdapter mAlarmMsgAdapter;
	private SwipeMenuListView mAlarmListView;
	private LinearLayout mAboutLinearLayout;
	private LinearLayout mHelpLinearLayout;
	private ProgressDialog mProgressDialog;

	private ConfSelDeviceLayout mConfSelDeviceLayout;
	private ConfigurationLayout mConfigurationLayout;
	private ConfInfoLayout mConfInfoLayout;
	private ConfLiveLayout mConfLiveLayout;
	private ConfNVRLiveLayout mConfNVRLiveLayout;
	private ConfCopyChannelLayout mConfCopyChannelLayout;
	private ConfSubStreamLayout mConfSubStreamLayout;
	private ConfMainStreamLayout mConfMainStreamLayout;
	private ConfScheduleLayout mConfScheduleLayout;
	private ConfScheduleHalfHourLayout mConfScheduleHalfHourLayout;
	private ConfNetworkLayout mConfNetworkLayout;
	private ConfUserLayout mConfUserLayout;
	private ConfUserEditLayout mConfUserEditLayout;
	private ConfUserBrowseLayout mConfUserBrowseLayout;
	private ConfNVRStreamLayout mConfNVRStreamLayout;
	private ConfIPCStreamLayout mConfIPCStreamLayout;

	private AlarmManagerLayout mAlarmManagerLayout;
	private FavriteExpandableListView mFavoriteListView;
	private FavoriteChannelExpandableAdapter mChannelListAdapter;
	private View mFavoriteListViewLayout;
	/**
	 * Index id that saveDeviceInfo writes into the last column of the next dvr_usr row. The QR
	 * import loop recomputes it before each save.
	 */
	private int devicesIndex;
	
	private CloudServiceManager mCloudServiceManager;
	private ProgressDialog mWaitDialog;

	private PromptDialog mPromptDialog;
	private DBhelper mDBhelper;
	private SCDevice mScDevice;
	/**
	 * Holds msg.what of the last configuration page ProcessHandler opened (908-924 but 911 and
	 * 912, the copy page and its result), so the copy page's result and back button can return
	 * to it.
	 */
	private int mCurrLayoutIndex;
	/**
	 * Makes onResume's setup run once per start. onStop clears it again, so the next resume after
	 * a stop repeats the setup.
	 */
	private boolean isRegist = false;
	/**
	 * Row chosen by the swipe delete menu. handleDeleteDevRes reads it to compare against the
	 * device that the cloud reply returns.
	 */
	private int delPos = -1;
	private String mCurrDevName;			//当前选中的设备名称
	private EyeHomeDevice mCurrDevice;
	private int mCurrStreamType; 			//当前配置码流类型
	private int mIsAdmin;

	private LinearLayout bt_clear_layout;
	private LinearLayout bt_ok_layout;	
    private LinearLayout bt_creat_qrcode;
    private LinearLayout bt_addqr_layout;
    private ButtonIconText ok_btn,creat_btn,device_clear,addqr_btn;
	/**
	 * Emptied together with the shared alarm list in delDevice.
	 */
	private List<AlarmInfo> selList = new ArrayList<AlarmInfo>();
	
	private String devname;
	/**
	 * Snapshot of the stored devices. The duplicate checks compare against it, so it must be
	 * re-read after each insert for later checks to see the new row.
	 */
	public EyeHomeDevice[] mAllEyeHomeDevice;
	/**
	 * Last value read from the "devicescount" preference. The duplicate checks use it to build a
	 * "(n)" suffix.
	 */
	private int mDevicesCount = 0;
	/**
	 * Time of the last accepted save on the device form. Further taps within three seconds are
	 * ignored.
	 */
	private long mBeforeClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Binds the activity's views and wires the buttons. It needs mDevicesManager and mDBhelper
	 * from initDevice already in place, because the button listeners call them directly.
	 */
	private void initView() {	
		// The adapters, dialogs and child layouts built below all post to this handler, so it must
		// exist before any of them is created.
		mHandler = new ProcessHandler(this);

		mItemList = (ListView) getActivity().findViewById(R.id.setting_itemlist);
		mSettingContentLayout = (LinearLayout) getActivity().findViewById(R.id.setting_items_content);
		mSettingHeadbar = (SettingHeadLayout) getActivity().findViewById(R.id.setting_head_bar);
		
		bt_clear_layout = (LinearLayout) getActivity().findViewById(R.id.bt_clear_layout);
		bt_clear_layout.setVisibility(View.GONE);
           
		bt_creat_qrcode = (LinearLayout) getActivity().findViewById(R.id.bt_creat_qrcode);
		bt_creat_qrcode.setVisibility(View.VISIBLE);
		
		bt_ok_layout = (LinearLayout) getActivity().findViewById(R.id.bt_ok_layout);
		
		bt_addqr_layout = (LinearLayout) getActivity().findViewById(R.id.bt_adddevice_layout);
		
		btn_layout = (LinearLayout) getActivity().findViewById(R.id.btn_layout);
		

		mPromptDialog = new PromptDialog(getActivity());

		mSettingHeadbar.setHeadTitle(R.string.title_menu_device);

		mSettingItemInfoAdapter = new SettingItemInfoAdapter(getActivity());
		mItemList.setAdapter(mSettingItemInfoAdapter);
		mItemList.setOnItemClickListener(mItemListListener);

		mDeviceDataAdapter = new DeviceDataAdapter(getActivity(), mHandler);
		mDevsListView = new SwipeMenuListView(getActivity());

		// A list view built in code has no layout params yet, so the first branch normally runs
		// and fills the parent in both directions.
		if (mDevsListView.getLayoutParams() == null) {
			mDevsListView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mDevsListView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			mDevsListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		mDevsListView.setAdapter(mDeviceDataAdapter);
		mDevsListView.setOnItemClickListener(mDevsListViewItemClickListener);
		initSwipeMenuListView();

		mSettingHeadbar.actionBtn.setOnClickListener(actionBtnOnClickListener);
		mSettingHeadbar.gobackDeviceBtn.setOnClickListener(gobackDeviceBtnOnClickListener);

		device_clear = (ButtonIconText) getActivity().findViewById(R.id.device_clear_btn);
		creat_btn = (ButtonIconText) getActivity().findViewById(R.id.creat_btn);
		ok_btn = (ButtonIconText) getActivity().findViewById(R.id.ok_btn);
		addqr_btn = (ButtonIconText) getActivity().findViewById(R.id.adddevice_btn);

		// Enters multi-select for QR export. It hides the create button, shows the OK bar, and
		// sets isClickCreateQR so that the head bar's action button becomes select-all. When the
		// manager reports no devices, the tap does nothing.
		creat_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDevicesManager.getAllDevices()!=null)
				{
				bt_creat_qrcode.setVisibility(View.GONE);
				bt_ok_layout.setVisibility(View.VISIBLE);
				// Flips isSelect; the expression is the same as !isSelect.
				isSelect = !isSelect ? true : false;
				isClickCreateQR = true;
				mSettingHeadbar.setHeadTitle(R.string.title_menu_device);
				mDeviceDataAdapter.notifyDataSetInvalidated();
				}
			}
		});
		
		// Builds a QR code from the rows currently in deviceIDList; createQRCode shows nothing if
		// no selected device is found.
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createQRCode();
			}
		});
		
		// Asks for confirmation before clearing all alarm messages. The dialog is given the code
		// 502 and mHandler so it can report the answer.
		device_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.device_clear_btn) {
					mPromptDialog.setDialogInfo(R.string.del_alarm_title, R.string.push_clearall, R.string.confirm,
							R.string.bt_cancel, 502, false, mHandler);
					mPromptDialog.show();
				}
			}
		});
		
		
		// Imports the devices ticked on the QR import list. Each one is checked for a duplicate
		// against the stored devices, saved, and logged in; afterwards the device list returns.
		// With nothing ticked, the tap does nothing and the import page stays.
		addqr_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               int size  = mDeviceListLinearLayout.deviceIDList.size();
               
               if(size>0){
            	 int[] pos = new int[size];
     			 int i = 0;
     			  // Unboxes the selected positions into an array; the loop below walks them from
     			  // the last to the first.
     			  for (Integer it : mDeviceListLinearLayout.deviceIDList) {
     				  pos[i] = it;
                     i++;
     				}
     			    for (int k=pos.length-1;k>=0;k--) 
     				{
     				int selectedLocation = pos[k];
     				// devname is a field rather than a local because the duplicate checks may
     				// rewrite it with a "(n)" suffix, which setDeviceName then applies to the
     				// device.
     				devname = mDeviceListLinearLayout.groupList.get(selectedLocation);
     				EyeHomeDevice dev = mDeviceListLinearLayout.devices[selectedLocation];
     				// Null entries in the scanned device array are skipped without any message.
     				if(dev!=null)
     				{
     				// Re-read for every device. devicesIndex becomes the current device count plus
     				// one, or 1 when there are none, and saveDeviceInfo stores it as the row's index
     				// id; the dvrId is the new row's id.
     				mAllEyeHomeDevice = mDevicesManager.getAllDevices();
     				if(mAllEyeHomeDevice==null)
     					{
     					devicesIndex = 1;
     				    }else{
     				    devicesIndex = mAllEyeHomeDevice.length + 1;
     				    }
     				int port = dev.getDevicePort();
     				// DDNS devices are matched on their id and port, IP devices on their address
     				// and port. A match skips that device entirely.
     				if (dev.isUseDDNSid()) {
					 String IporId = dev.getDdnsid();
    				 if(isDevicIdDuplicate(IporId, port,devname)==false)
    	    		  {
    	    			  dev.setDeviceName(devname);
    	    			  saveDeviceInfo(dev);
    	                  // Logs in mCurrDevice, the copy saveDeviceInfo just built and
    	                  // registered, not the scanned object dev.
    	                  mDevicesManager.loginDev(mCurrDevice);
	        		  } 
        			}else{
        			 String IporId = dev.getDeviceIP();
        			 if(isDevicIpPortDuplicate(IporId, port,devname)==false)
        		 	  {
          			  dev.setDeviceName(devname);
          			  saveDeviceInfo(dev);
          	          mDevicesManager.loginDev(mCurrDevice);
       		 		  }
        		     }
     			    
     			    }
     				}
     			// Runs once after every ticked device is handled, whether or not some were skipped
     			// as duplicates.
     			showDevicesView();
     			bt_addqr_layout.setVisibility(View.GONE);
        	    bt_creat_qrcode.setVisibility(View.VISIBLE);
               }
			}
		});

		// Shown by deleteDevInCloudSevice and dismissed when ACTION_RETURN_DELETE_RES arrives.
		// Because it can't be cancelled, only that message closes it.
		mWaitDialog = new ProgressDialog(getActivity());
		mWaitDialog.setMsgText(0);
		mWaitDialog.setCancelable(false);
		mWaitDialog.setCanceledOnTouchOutside(false);
	}

		/**
		 * Clears all alarm messages and refreshes the views; the message argument is not used. The
		 * empty message 0 is queued behind this call, so the progress dialog that delDevice shows
		 * is dismissed only after the clearing has returned.
		 */
		private void progressDialogOperation(int message) {
		  // delDevice shows mProgressDialog, which onResume creates, so this must not run before
		  // the first resume.
		  delDevice();
		  refreshAlarmIcon();
		  changeState();	      
		  if (mHandler != null) {
			  mHandler.sendEmptyMessage(0);
		  }
		}

	/**
	 * Gives every device row a swipe menu with a single delete item, so index 0 is always that
	 * item.
	 */
	private void initSwipeMenuListView() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.color.del_btn_bg_color);
				// set item width
				deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
				// set a icon
				deleteItem.setIcon(R.drawable.common_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		mDevsListView.setMenuCreator(creator);

		// step 2. listener item click event
		mDevsListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					delPos = position;
					// The prompt dialog receives the position, mHandler and the code 143, and
					// reports the user's answer to the handler. delPos above keeps the same row
					// for handleDeleteDevRes.
					int pos = position;
					new PromptDialog(getActivity(), pos, mHandler, R.string.bt_delete, R.string.msg_confirm_delete_devices, 143)
					.show();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Converts density-independent pixels to pixels using the display metrics; at a density of
	 * 2.0, for example, 20 dp gives 40 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * 显示设备详情布局
	 */
	public void showDeviceInfo() {
		// Opens the device form empty, for adding a new device. initDeviceInfo(null) clears the
		// form, and setAddDevHandler reconnects it to add results that other pages had detached.
		mSettingHeadbar.setHeadTitle(R.string.title_config_new_devices);
		bt_creat_qrcode.setVisibility(View.GONE);
		bt_ok_layout.setVisibility(View.GONE);


		// Clearing the content area and the view's old parent detaches the view, so the check
		// below normally finds no parent and reuses the existing instance. A new one is built only
		// when the field is still null. Every show method here follows this pattern.
		mSettingContentLayout.removeAllViews();
		if (mSettingDeviceLinearLayout != null
				&& mSettingDeviceLinearLayout.getParent() != null) {
			((ViewGroup) mSettingDeviceLinearLayout.getParent())
					.removeAllViews();
		}

		if (mSettingDeviceLinearLayout == null
				|| mSettingDeviceLinearLayout.getParent() != null) {
			mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
		}		
		
		mSettingDeviceLinearLayout.refreshDevices();
		mSettingDeviceLinearLayout.setAddDevHandler();
		mSettingDeviceLinearLayout.initDeviceInfo(null);
		mSettingContentLayout.addView(mSettingDeviceLinearLayout);
	}
	
	/**
	 * Always builds a new search list, so each visit starts a fresh search. onResume is called
	 * before the list is attached.
	 */
	public void showOnlineDevice() {

		mSettingHeadbar.setHeadTitle(R.string.btn_adddevice_online);
		btn_layout.setVisibility(View.GONE);
		bt_creat_qrcode.setVisibility(View.GONE);
		bt_ok_layout.setVisibility(View.GONE);

		mSettingContentLayout.removeAllViews();
		if (mOnlineDeviceListLinearLayout != null
				&& mOnlineDeviceListLinearLayout.getParent() != null) {
			((ViewGroup) mOnlineDeviceListLinearLayout.getParent())
					.removeAllViews();
		}

		mOnlineDeviceListLinearLayout = new SettingOnlineDeviceListLinearLayout(getActivity(),mHandler);
		mOnlineDeviceListLinearLayout.onResume();
		mSettingContentLayout.addView(mOnlineDeviceListLinearLayout);
	}
	
	public void showOnlineDeviceDetails(Bundle data) {

		// Builds a new details page from the bundle sent with SHOW_ONLINE_DEVICE_DETAILS; the page
		// posts back through mHandler.
		mSettingHeadbar.setHeadTitle(R.string.online_device_details);
		bt_creat_qrcode.setVisibility(View.GONE);
		bt_ok_layout.setVisibility(View.GONE);

		mSettingContentLayout.removeAllViews();
		if (mOnlineDeviceDetailsLinearLayout != null
				&& mOnlineDeviceDetailsLinearLayout.getParent() != null) {
			((ViewGroup) mOnlineDeviceDetailsLinearLayout.getParent())
					.removeAllViews();
		}

		mOnlineDeviceDetailsLinearLayout = new SettingOnlineDeviceDetailsLinearLayout(getActivity(),data,mHandler);
		mSettingContentLayout.addView(mOnlineDeviceDetailsLinearLayout);
	}

	/**
	 * 显示设备详情布局
	 */
	@SuppressLint("InlinedApi")
	public void showDeviceInfo(Intent intent) {
		// Unlike the overload without arguments, this version does not call initDeviceInfo, so a
		// reused form keeps whatever it already holds. A fresh form is forced only when the Wi-Fi
		// add flow raised isIntentSettingDevice. The intent argument is not read.
		mSettingHeadbar.setHeadTitle(R.string.title_config_new_devices);

		mSettingContentLayout.removeAllViews();
		if (mSettingDeviceLinearLayout != null
				&& mSettingDeviceLinearLayout.getParent() != null) {
			((ViewGroup) mSettingDeviceLinearLayout.getParent())
					.removeAllViews();
		}

		if (mSettingDeviceLinearLayout == null
				|| mSettingDeviceLinearLayout.getParent() != null
				|| SettingDeviceWifiAddLinearLayout.isIntentSettingDevice) {
			mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
		}		
		mSettingDeviceLinearLayout.setAddDevHandler();
		mSettingDeviceLinearLayout.refreshDevices();
		// The Wi-Fi add's form has been used: later adds start from an empty form.
		SettingDeviceWifiAddLinearLayout.isIntentSettingDevice = false;
		mSettingContentLayout.addView(mSettingDeviceLinearLayout);
	}
	
	public void showDeviceQRcode(String content) {

		// Always builds a new QR page from the encoded content. The action button on this title
		// saves that page's bitmap to the gallery.
		mSettingHeadbar.setHeadTitle(R.string.btn_creatqrcode);
		bt_creat_qrcode.setVisibility(View.GONE);
		bt_ok_layout.setVisibility(View.GONE);

		mSettingContentLayout.removeAllViews();
		if (mDeviceShowQRcodeLinearLayout != null
				&& mDeviceShowQRcodeLinearLayout.getParent() != null) {
			((ViewGroup) mDeviceShowQRcodeLinearLayout.getParent())
					.removeAllViews();
		}

		mDeviceShowQRcodeLinearLayout = new SettingDeviceShowQRcodeLinearLayout(
				getActivity(),content);
		mSettingContentLayout.addView(mDeviceShowQRcodeLinearLayout);
	}
	
	public void showAddQRcodeDeviceList(String content) {

		// Shows the devices decoded from a scanned code. It makes the back button visible and
		// shows the import bar whose button runs the addqr_btn listener above.
		mSettingHeadbar.setHeadTitle(R.string.qrcode_adddevice);
		mSettingHeadbar.gobackDeviceBtn.setVisibility(View.VISIBLE);
		bt_ok_layout.setVisibility(View.GONE);
		bt_creat_qrcode.setVisibility(View.GONE);

		mSettingContentLayout.removeAllViews();
		if (mDeviceListLinearLayout != null
				&& mDeviceListLinearLayout.getParent() != null) {
			((ViewGroup) mDeviceListLinearLayout.getParent())
					.removeAllViews();
		}

		mDeviceListLinearLayout =  new SettingShowQRcodeDeviceListLinearLayout(getActivity(),content,mHandler);			
		mDeviceListLinearLayout.onResume();
		bt_addqr_layout.setVisibility(View.VISIBLE);
		mSettingContentLayout.addView(mDeviceListLinearLayout);
	}
	/**
	 * 显示设备WIFI详情布局
	 */
	@SuppressLint("InlinedApi")
	public void showDeviceWifiInfo() {

		// Hides the head bar's action button, so none of the action branches can fire while the
		// Wi-Fi add page is up.
		mSettingHeadbar.setHeadTitle(R.string.title_config_new_devices);
		mSettingHeadbar.actionBtn.setVisibility(View.GONE);
		bt_ok_layout.setVisibility(View.GONE);
		bt_creat_qrcode.setVisibility(View.GONE);
		bt_addqr_layout.setVisibility(View.GONE);

		mSettingContentLayout.removeAllViews();
		if (mSettingDeviceWifiLinearLayout != null
				&& mSettingDeviceWifiLinearLayout.getParent() != null) {
			((ViewGroup) mSettingDeviceWifiLinearLayout.getParent())
					.removeAllViews();
		}

		if (mSettingDeviceWifiLinearLayout == null
				|| mSettingDeviceWifiLinearLayout.getParent() != null) {
			mSettingDeviceWifiLinearLayout = new SettingDeviceWifiAddLinearLayout(getActivity());
		}
		mSettingContentLayout.addView(mSettingDeviceWifiLinearLayout);
	}

	/**
	 * 关于布局
	 */
	private void showAboutView() {
		// The device form stops taking add results while the about page is shown; showDeviceInfo
		// and the edit path reconnect it.
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		
		mSettingHeadbar.setHeadTitle(R.string.title_about);
		mSettingContentLayout.removeAllViews();
		if (mAboutLinearLayout != null
				&& mAboutLinearLayout.getParent() != null) {
			((ViewGroup) mAboutLinearLayout.getParent())
					.removeAllViews();
		}

		if (mAboutLinearLayout == null
				|| mAboutLinearLayout.getParent() != null) {
			mAboutLinearLayout = new AboutLinearLayout(getActivity());
		}

		mSettingContentLayout.addView(mAboutLinearLayout);
	}

	/**
	 * 帮助布局
	 */
	private void showHelpView() {
		// Same detach as on the about page. The help page is also given mHandler so it can post
		// messages such as SHOW_ABOUT_VIEW.
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		
		mSettingHeadbar.setHeadTitle(R.string.title_menu_help);
		mSettingContentLayout.removeAllViews();
		if (mHelpLinearLayout != null
				&& mHelpLinearLayout.getParent() != null) {
			((ViewGroup) mHelpLinearLayout.getParent())
					.removeAllViews();
		}

		if (mHelpLinearLayout == null
				|| mHelpLinearLayout.getParent() != null) {
			mHelpLinearLayout = new HelpLinearLayout(getActivity(),mHandler);
		}

		mSettingContentLayout.addView(mHelpLinearLayout);
	}
	
	/**
	 * Hides the soft keyboard after navigation. It returns quietly when no view has focus or the
	 * focused view has no window token.
	 */
	public void hideIME(){
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isActive()){
	    	View view = getActivity().getCurrentFocus();
	    	if (view == null)
                return;
	    	IBinder mTokenBinder = view.getApplicationWindowToken();
	    	if (mTokenBinder == null)
                return;
	    	imm.hideSoftInputFromWindow(mTokenBinder, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	/**
	 * 设备列表布局
	 */
	private void showDevicesView() {
		// Returns to the device list. The adapter reloads its list and then its per-row data, so
		// rows added or removed elsewhere appear.
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}	
		bt_creat_qrcode.setVisibility(View.VISIBLE);
      
		mSettingHeadbar.setHeadTitle(R.string.title_menu_device);
		mSettingContentLayout.removeAllViews();
		if (mDevsListView != null
				&& mDevsListView.getParent() != null) {
			((ViewGroup) mDevsListView.getParent())
					.removeAllViews();
		}

		if (mDevsListView == null
				|| mDevsListView.getParent() != null) {
			mDevsListView = new SwipeMenuListView(getActivity());
			mDevsListView.setAdapter(mDeviceDataAdapter);
			mDevsListView.setOnItemClickListener(mDevsListViewItemClickListener);
		}

		mSettingContentLayout.addView(mDevsListView);
		mDeviceDataAdapter.refreshList();
		mDeviceDataAdapter.initDate();
	}

	/**
	 * 显示收藏节目布局
	 */
	private void showFavoriteChannels() {
		// Rebuilds the favorites adapter from the database on every visit, so the list matches the
		// stored favorites at that moment.
		btn_layout.setVisibility(View.GONE);
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		List<GroupInfo> mListGroups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());

		mChannelListAdapter = new FavoriteChannelExpandableAdapter(getActivity(), mListGroups);

		mSettingContentLayout.removeAllViews();
		if (mFavoriteListViewLayout != null && mFavoriteListViewLayout.getParent() != null) {
			((ViewGroup) mFavoriteListViewLayout.getParent()).removeAllViews();
		}

		if (mFavoriteListViewLayout == null || mFavoriteListViewLayout.getParent() != null) {
			mFavoriteListViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_channels, null, true);
			mFavoriteListView = (FavriteExpandableListView)mFavoriteListViewLayout.findViewById(R.id.favorite_channel_listview);
		}
		
		mFavoriteListView.setAdapter(mChannelListAdapter);
		mFavoriteListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Each tap toggles one channel. A checked box deletes the favorite, an unchecked
				// one saves it, and the child's flag becomes 0 or 1 to match. Returning false
				// leaves the list's own click handling in place.
				ChildInfo listChild = (ChildInfo) mChannelListAdapter.getChild(groupPosition, childPosition);
				CheckBox check = (CheckBox) v.findViewById(R.id.favorite_channel_check);
				int flag = 0;
				if (check.isChecked()) {
					mDBhelper.deleteFavorite(listChild.getDeviceName(), listChild.getChannel());
					check.setChecked(false);
				} else {
					mDBhelper.saveFavorite(listChild.getDeviceName(), listChild.getChannel());
					flag = 1;
					check.setChecked(true);
				}
				listChild.setFavoriteFlag(flag);
				return false;
			}
		});
		mSettingHeadbar.setHeadTitle(R.string.title_favorites);
		mSettingContentLayout.addView(mFavoriteListViewLayout);
	}

	/**
	 * 报警消息布局
	 */
	private void showAlarmMsgView() {
		// Shows the alarm message list. The adapter is created once and then kept, and the swipe
		// delete menu is installed again on each visit.
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		
		mSettingHeadbar.setHeadTitle(R.string.title_menu_alarm);
		mSettingContentLayout.removeAllViews();
		if (mAlarmListView != null && mAlarmListView.getParent() != null) {
			((ViewGroup) mAlarmListView.getParent()).removeAllViews();
		}
		
		if(mAlarmMsgAdapter == null){
			mAlarmMsgAdapter = new AlarmMsgAdapter(getActivity());
		}

		if (mAlarmListView == null || mAlarmListView.getParent() != null) {
			mAlarmListView = new SwipeMenuListView(getActivity());
			mAlarmListView.setAdapter(mAlarmMsgAdapter);
			mAlarmListView.setOnItemClickListener(mAlarmMsgListViewItemClickListener);
		}
		
		if (mAlarmListView.getLayoutParams() == null) {
			mAlarmListView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mAlarmListView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			mAlarmListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
        
        initAlarmSwipeMenuListView();
		mSettingContentLayout.addView(mAlarmListView);
		mAlarmMsgAdapter.refreshList();
	}

	/**
	 * Installs a one-item delete menu on the alarm rows. Deleting is left to the adapter's own
	 * confirmation dialog for that position.
	 */
	private void initAlarmSwipeMenuListView() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(R.color.del_btn_bg_color);
				// set item width
				deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
				// set a icon
				deleteItem.setIcon(R.drawable.common_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		mAlarmListView.setMenuCreator(creator);

		// step 2. listener item click event
		mAlarmListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					mAlarmMsgAdapter.showDelDialog(position);
					break;
				default:
					break;
				}
			}
		});
	}

	/*************************************************************************************************/
	// 报警消息界面控制方法: 删除
	/************************************************************************************************/
	private void delDevice() {
		// Requires mProgressDialog from onResume. It empties the alarm list that
		// PNotificationService holds and the local selection; message 0 later dismisses the
		// dialog.
		mProgressDialog.show();

		PNotificationService.mAlarmInfoList.clear();
		selList.clear();
	}

	public void changeState() {
		if (mAlarmMsgAdapter != null) {
			mAlarmMsgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * What the head bar's action button does depends on the title shown: select-all or the add
	 * menu on the device list, save on the device forms, copy on the copy page, save-to-gallery on
	 * the QR page, select-all toggles on the import and online lists, and the alarm manager page
	 * for any other title.
	 */
	View.OnClickListener actionBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int titleId = mSettingHeadbar.getHeadTitleId();
			if(titleId == R.string.title_config_new_devices ||titleId == R.string.title_edit_device
					||titleId == R.string.title_menu_device)
			{
				if(titleId == R.string.title_menu_device)
				{
					if(isClickCreateQR == true)
					{
					// Select-all only while something is still unselected. For example, with 2 of
					// 5 rows ticked, AllSelect becomes true and every row is selected; with 5 of 5
					// ticked, it becomes false and all are cleared.
					AllSelect = mDeviceDataAdapter.deviceIDList.size() < mDeviceDataAdapter.getmDevicesInfoList().size();
					if(AllSelect == true)
					{
						mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allselect);
						mDeviceDataAdapter.selectAll();
					}
					else
					{
						mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allcancel);
						mDeviceDataAdapter.cancelAll();
					}
					mDeviceDataAdapter.notifyDataSetInvalidated();
					}else{	
					showPopupWindowMenu(mSettingHeadbar.actionBtn);
					}
				
					
				}else{				
					if(mSettingDeviceLinearLayout != null)
					{
						// Throttles saving. mBeforeClickTime starts at 0, so the first tap always
						// saves; with taps at 0 s, 2 s and 4 s, the first and third save and the
						// second is ignored because 2000 ms is not over 3000.
						long curTime = Calendar.getInstance().getTimeInMillis();
						if(curTime-mBeforeClickTime > 3 * 1000)
						{
							mSettingDeviceLinearLayout.saveDeviceDBInfo();
							mBeforeClickTime = curTime;
						}
					}
				}

			}else if(titleId == R.string.menu_copy_title){
				if(mConfCopyChannelLayout != null)	
					mConfCopyChannelLayout.doCopyAction();
			}else if(titleId == R.string.btn_creatqrcode)
			{
				  mDeviceShowQRcodeLinearLayout.saveQrCodePictureToGallery(mDeviceShowQRcodeLinearLayout.bitmap);
			}else if(titleId == R.string.qrcode_adddevice)
			{
				// Each tap flips the import list between all ticked and none ticked, and the icon
				// follows the new state.
				AllListSelect = AllListSelect?false:true;
				if(AllListSelect == true)
				{
					mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allselect);
					mDeviceListLinearLayout.selectAll();
				}
				else
				{
					mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allcancel);
					mDeviceListLinearLayout.cancelAll();
				}
				mDeviceListLinearLayout.changeState();
			}else if(titleId == R.string.btn_adddevice_online){
				
				AllOnlineSelect = AllOnlineSelect?false:true;
				if(AllOnlineSelect == true)
				{
					mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allselect);
					mOnlineDeviceListLinearLayout.selectAll();
				}
				else
				{
					mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allcancel);
					mOnlineDeviceListLinearLayout.cancelAll();
				}
				mOnlineDeviceListLinearLayout.changeState();
			}
			else {
				// Any title not matched above, including the alarm message list, leads to the
				// alarm manager page.
				btn_layout.setVisibility(View.GONE);
				showAlarmManagerView();
			}
			hideIME();
		}
		
		
		 private void showPopupWindowMenu(View view) {
		    // The popup is given mHandler, so its choices come back as messages that the handler
		    // turns into page switches.
		    AddDevicePopupWindow menu = new AddDevicePopupWindow(getActivity(),
		    	ViewGroup.LayoutParams.WRAP_CONTENT, 
		    	ViewGroup.LayoutParams.WRAP_CONTENT, mHandler, true);
		    menu.showPopupWindow(view);
		   }
	};
	
	/**
	 * 返回上一级布局
	 */
	View.OnClickListener gobackDeviceBtnOnClickListener = new View.OnClickListener() {
		// Maps the current title to the page one level up. Device form titles first call
		// recoverOldDeviceInfo so unsaved edits are undone.
		@Override
		public void onClick(View v) {
			int titleId = mSettingHeadbar.getHeadTitleId();
			if (titleId == R.string.title_config_new_devices||titleId == R.string.title_edit_device) {
				if (mSettingDeviceLinearLayout != null) {
					mSettingDeviceLinearLayout.recoverOldDeviceInfo();
				}
				
				showDevicesView();
				
			} else if (titleId == R.string.favorite_channel_video) 
			{
				showFavoriteChannels();
			}else if (titleId == R.string.title_menu_help) {
			} else if (titleId == R.string.title_config_view) {
				// Leaving the per-device menu returns to the device picker, which resets
				// mCurrDevName to "".
				showConfSelDeviceLayout();
			} else if (titleId == R.string.lable_system_info
					|| titleId == R.string.lable_preview_set
					|| titleId == R.string.lable_sub_stream
					|| titleId == R.string.lable_main_stream
					|| titleId == R.string.lable_record_schedule
					|| titleId == R.string.lable_network
					|| titleId == R.string.lable_users) {
				// Every configuration sub-page returns to the menu of the same device, using the
				// name the show methods stored.
				showConfigurationLayout(mCurrDevName);
			} else if (titleId == R.string.menu_copy_title) {
				if(mConfCopyChannelLayout != null){
					// The copy page reports which kind of settings it copies. Together with
					// mCurrLayoutIndex, this selects the page it came from. For example, the
					// sub-stream flag with SHOW_CONF_NVRSUBSTREAM_LAYOUT reopens the NVR stream
					// page with mCurrStreamType.
					if(mConfCopyChannelLayout.getmFlag() == R.string.lable_preview_set){
						if(mCurrLayoutIndex == Intents.SHOW_CONF_NVRLIVE_LAYOUT){
							showConfNVRLiveLayout(mCurrDevName);
						}else{
							showConfLiveLayout(mCurrDevName);
						}
					}else if(mConfCopyChannelLayout.getmFlag() == R.string.lable_sub_stream){
						if(mCurrLayoutIndex == Intents.SHOW_CONF_SUBSTREAM_LAYOUT){
							showConfSubStreamLayout(mCurrDevName);
						}else if(mCurrLayoutIndex == Intents.SHOW_CONF_NVRSUBSTREAM_LAYOUT){
							showConfNVRStreamLayout(mCurrDevName, mCurrStreamType);
						}else if(mCurrLayoutIndex == Intents.SHOW_CONF_IPCSUBSTREAM_LAYOUT){
							showConfIPCStreamLayout(mCurrDevName, mCurrStreamType);
						}
					}else if(mConfCopyChannelLayout.getmFlag() == R.string.lable_main_stream){
						if(mCurrLayoutIndex == Intents.SHOW_CONF_MAINSTREAM_LAYOUT){
							showConfMainStreamLayout(mCurrDevName);
						}else if(mCurrLayoutIndex == Intents.SHOW_CONF_NVRSTREAM_LAYOUT){
							showConfNVRStreamLayout(mCurrDevName, mCurrStreamType);
						}else if(mCurrLayoutIndex == Intents.SHOW_CONF_IPCSTREAM_LAYOUT){
							showConfIPCStreamLayout(mCurrDevName, mCurrStreamType);
						}
					}else if(mConfCopyChannelLayout.getmFlag() == R.string.lable_record_schedule){
						if(mCurrLayoutIndex == Intents.SHOW_CONF_SCHEDULE_LAYOUT){
							showConfScheduleLayout(mCurrDevName);
						}else if(mCurrLayoutIndex == Intents.SHOW_CONF_HALFHOUR_SCHEDULE_LAYOUT){
							showConfScheduleHalfHourLayout(mCurrDevName);
						}
					}
				}
			} else if (titleId == R.string.conf_menu_user_edit) {
				// mIsAdmin is the arg1 stored by SHOW_CONF_USER_LAYOUT. A positive value returns
				// to the editable user list, otherwise to the read-only one.
				if(mIsAdmin > 0){
					showConfUserLayout(mCurrDevName);
				}else{
					showConfUserBrowseLayout(mCurrDevName);
				}
			} else if (titleId == R.string.menu_alarm_title) {
				showAlarmMsgView();
				bt_clear_layout.setVisibility(View.VISIBLE);
				btn_layout.setVisibility(View.VISIBLE);
			}
			else if (titleId == R.string.btn_creatqrcode) {
				if (mSettingDeviceLinearLayout != null) {
					mSettingDeviceLinearLayout.recoverOldDeviceInfo();
				}
				// Backs out of the QR page into the device list with the selection cleared but
				// still in selection mode, which is why the OK bar stays visible.
				mDeviceDataAdapter.cancelAll();
				showDevicesView();
				bt_creat_qrcode.setVisibility(View.GONE);
				bt_ok_layout.setVisibility(View.VISIBLE);
			}
			else if (titleId == R.string.qrcode_adddevice) {
				if (mSettingDeviceLinearLayout != null) {
					mSettingDeviceLinearLayout.recoverOldDeviceInfo();
				}
				showDevicesView();
				bt_creat_qrcode.setVisibility(View.VISIBLE);  
				bt_ok_layout.setVisibility(View.GONE);
				bt_addqr_layout.setVisibility(View.GONE);
			}
			else if (titleId == R.string.title_menu_device) {
					if (mSettingDeviceLinearLayout != null) {
						mSettingDeviceLinearLayout.recoverOldDeviceInfo();
					}
					// Leaves multi-select mode completely: both flags are cleared and all ticks
					// are dropped, and the create button comes back.
					isSelect = false;
					isClickCreateQR = false;
					showDevicesView();
					mDeviceDataAdapter.cancelAll();
				    bt_creat_qrcode.setVisibility(View.VISIBLE);  
				    bt_ok_layout.setVisibility(View.GONE);
				    bt_addqr_layout.setVisibility(View.GONE);
			}
			else if (titleId == R.string.btn_adddevice_online) {
				if (mSettingDeviceLinearLayout != null) {
					mSettingDeviceLinearLayout.recoverOldDeviceInfo();
				}
				showDevicesView();
				btn_layout.setVisibility(View.VISIBLE);
				bt_creat_qrcode.setVisibility(View.VISIBLE);  
				bt_ok_layout.setVisibility(View.GONE);
				bt_addqr_layout.setVisibility(View.GONE);
			}else if (titleId == R.string.online_device_details) {
				if (mSettingDeviceLinearLayout != null) {
					mSettingDeviceLinearLayout.recoverOldDeviceInfo();
				}
				// Returns to the online list, which showOnlineDevice always rebuilds, so the
				// search runs again.
				showOnlineDevice();
				bt_creat_qrcode.setVisibility(View.GONE);
				bt_ok_layout.setVisibility(View.GONE);
				bt_addqr_layout.setVisibility(View.GONE);
			}
			hideIME();
		}
	};

	/**
	 * Id of the last menu row tapped. The menu rows carry drawable ids as their view ids, so
	 * progressReceive and refreshAlarmIcon switch on these drawable constants.
	 */
	private int currIndex = R.drawable.setting_devicemanage;

	AdapterView.OnItemClickListener mItemListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			// Recorded before the switch, so even a row with no case here changes what
			// progressReceive refreshes.
			currIndex = view.getId();
			switch (view.getId()) {
			// 关于
			case R.drawable.setting_help:
				showAboutView();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.title_about);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;

			// 收藏的频道
			case R.drawable.setting_myfavorites:
				showFavoriteChannels();
				btn_layout.setVisibility(View.GONE);
				mSettingItemInfoAdapter.setmSelectedTag(R.string.title_favorites);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;

			// 设备管理
			case R.drawable.setting_devicemanage:
				// Opening device management always leaves QR selection mode and shows the normal
				// button bar.
				isClickCreateQR = false;
				showDevicesView();
				btn_layout.setVisibility(View.VISIBLE);
				bt_clear_layout.setVisibility(View.GONE);
				bt_creat_qrcode.setVisibility(View.VISIBLE);
				bt_ok_layout.setVisibility(View.GONE);
				mSettingItemInfoAdapter.setmSelectedTag(R.string.title_menu_device);
				isSelect = false;
				mDeviceDataAdapter.notifyDataSetInvalidated();
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;

			// 参数设置
			case R.drawable.menu_settting:
				showConfSelDeviceLayout();
				mSettingItemInfoAdapter.setmSelectedTag(R.string.title_config_view);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;

			// 报警消息
			case R.drawable.config_menu_alarm:
				showAlarmMsgView();
				btn_layout.setVisibility(View.VISIBLE);
				bt_clear_layout.setVisibility(View.VISIBLE);
				bt_creat_qrcode.setVisibility(View.GONE);
				bt_ok_layout.setVisibility(View.GONE);
				mSettingItemInfoAdapter.setmSelectedTag(R.string.title_menu_alarm);
				mSettingItemInfoAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			hideIME();
		}
	};

	AdapterView.OnItemClickListener mDevsListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			// Taps are ignored while rows are being ticked. Otherwise the form opens in edit mode,
			// filled with the tapped device.
			if(!isSelect)
			{
				mSettingHeadbar.setHeadTitle(R.string.title_edit_device);
				bt_creat_qrcode.setVisibility(View.GONE);
				bt_ok_layout.setVisibility(View.GONE);
				bt_addqr_layout.setVisibility(View.GONE);

				mSettingContentLayout.removeAllViews();
				if (mSettingDeviceLinearLayout != null
						&& mSettingDeviceLinearLayout.getParent() != null) {
					((ViewGroup) mSettingDeviceLinearLayout.getParent())
					.removeAllViews();
				}

				if (mSettingDeviceLinearLayout == null
						|| mSettingDeviceLinearLayout.getParent() != null) {
					mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
				}		
				mSettingDeviceLinearLayout.refreshDevices();
				mSettingDeviceLinearLayout.setAddDevHandler();
				mSettingDeviceLinearLayout.initDeviceInfo((EyeHomeDevice) mDeviceDataAdapter.getItem(pos));
				mSettingContentLayout.addView(mSettingDeviceLinearLayout);
			}
		}
	};

	/*************************************************************************************************/
	// 报警消息
	/************************************************************************************************/
	AdapterView.OnItemClickListener mAlarmMsgListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos,	long id) {
			
			 Intent intent = new Intent(getActivity(),PNotificationService.class);
			 Bundle data = new Bundle();
			 // Marks the alarm selected and starts PNotificationService with the alarm's device,
			 // channel, time, text and push type in a play-alarm-video action. The position
			 // indexes the service's shared alarm list directly.
			 AlarmInfo alarmInfo = PNotificationService.mAlarmInfoList.get(pos);
			 alarmInfo.setSelect(true);

			 data.putString("devicename", alarmInfo.getDeviceName());
			 data.putString("channel", alarmInfo.getChannel());
			 data.putLong("play_time", alarmInfo.getPlayTime());
			 data.putString("title_str", alarmInfo.getAlarmTypeMsg());
			 data.putString("msg_str",alarmInfo.getMsg());
			 data.putBoolean("select", alarmInfo.isSelect());
			 data.putInt("pushType", alarmInfo.getPushType());
			 intent.putExtras(data);
			 intent.setAction("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");

			 getActivity().startService(intent);
		}
	};

	/**
	 * 设备添加
	 */
	public void setDDNSID(String ddnsid) {
		// Needs the device form to have been built already. It reconnects the form to add results
		// before passing it the scanned id.
		mSettingDeviceLinearLayout.setAddDevHandler();
		mSettingDeviceLinearLayout.setDDNSID(ddnsid);
	}
	
	public void setWifiP2pID(String ddnsid){
		// Needs the Wi-Fi add page to have been built already by showDeviceWifiInfo.
		mSettingDeviceWifiLinearLayout.setWifiP2pID(ddnsid);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the view to the container.
		return inflater.inflate(R.layout.setting_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView reads mDevicesManager and mDBhelper through its listeners, so the device
		// services come first.
		initDevice();
		initView();
	}

	/**
	 * Fetches the device manager, database and SCDevice singletons. SCDevice is initialised once
	 * per fragment instance, and the device snapshot is taken again on each call.
	 */
	private void initDevice() {
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		mDevicesManager.setAddDevHandler(mHandler);

		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
		
		mAllEyeHomeDevice = mDevicesManager.getAllDevices();
	}

	@Override
	public void onResume() {
		// After the first resume of a start, this only calls through to the superclass; the setup
		// below waits for onStop to clear isRegist.
		if (isRegist) {
			super.onResume();
		} else {
			if (!isRegist) {
				isRegist = true;
			}
			// isOpenCamera is set when the scanner was launched. In that case the page that
			// launched it stays, and the flag is cleared so the next resume shows the device list
			// again.
			if (!SettingDeviceLinearLayout.isOpenCamera) {
				showDevicesView();
			} else {
				SettingDeviceLinearLayout.isOpenCamera = false;
			}
			
			mSettingItemInfoAdapter.setmSelectedTag(R.string.title_menu_device);
			mSettingItemInfoAdapter.notifyDataSetChanged();

			initDevice();
			// A device form kept through the scanner takes its results again, as onStop detached
			// them, whether or not a code came back.
			if (mSettingDeviceLinearLayout != null && mSettingDeviceLinearLayout.getParent() != null) {
				mSettingDeviceLinearLayout.setAddDevHandler();
			}
			// A new dialog on each start. delDevice and message 0 use this instance.
			mProgressDialog = new ProgressDialog(getActivity());
			super.onResume();
		}
	}

	@Override
	public void onStop() {
		// Detaches the device form and the manager from this handler, so no add results arrive
		// while the fragment is stopped.
		if (isRegist) {
			isRegist = false;
		}
		if (mSettingDeviceLinearLayout != null){
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		// While the scanner is open, the content is kept so the form is still there when the user
		// returns.
		if (!SettingDeviceLinearLayout.isOpenCamera) {
		      mSettingContentLayout.removeAllViews();	
		}
		
		mDevicesManager.setAddDevHandler(null);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mChannelListAdapter = null;
		super.onDestroy();
	}

	public void progressReceive(Intent intent) {
		// Refreshes only the page that belongs to the current menu row, and only when that page is
		// on screen. The alarm manager branch also needs a "dvrId" extra in the intent.
		switch (currIndex) {
		// 设备管理
		case R.drawable.setting_devicemanage:
			if (mDevsListView != null && mDevsListView.isShown()) {
				mDeviceDataAdapter.notifyDataSetChanged();
			}
			break;

		// 收藏的频道
		case R.drawable.setting_myfavorites:
			if (mFavoriteListView != null && mFavoriteListView.isShown()) {
				List<GroupInfo> mListGroups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());
				mChannelListAdapter.setmListGroups(mListGroups);
				mChannelListAdapter.notifyDataSetChanged();
			}
			break;
			//设备报警管理
		case R.drawable.config_menu_alarm:
			if(mAlarmManagerLayout != null && mAlarmManagerLayout.isShown() && intent != null && intent.getExtras() != null){
				mAlarmManagerLayout.refreshDevicesData(intent.getExtras().getInt("dvrId"));
			}
			break;
		case R.drawable.menu_settting:
			if (mConfSelDeviceLayout != null && mConfSelDeviceLayout.isShown()) {
				mSettingItemInfoAdapter.notifyDataSetChanged();
				mConfSelDeviceLayout.changeState();
			}
			break;
		default:
			break;
		}
	}
	
	public void progressReceiveInAlarmManagerLayout(Intent intent){
		// Forwarded only while the alarm menu row is current and its layout exists.
		if(currIndex == R.drawable.config_menu_alarm && mAlarmManagerLayout != null){
			mAlarmManagerLayout.progressReceive(intent);
		}
	}

	/**
	 * 删除设备
	 *
	 * @param pos
	 */
	private void delDev(int pos) {
		// Deletes from local storage only; the cloud path goes through deleteDevInCloudSevice and
		// handleDeleteDevRes.
		delDevInLocalDb(pos);
	}

	/**
	 *通过云服务器删除设备
	 *
	 * @param eyeHomeDevices
	 */
	private void deleteDevInCloudSevice(EyeHomeDevice[] eyeHomeDevices) {
		// The dialog stays up until the cloud result arrives as ACTION_RETURN_DELETE_RES.
		mWaitDialog.show();
		new DeleteDevConnServerTask().execute((Object[]) eyeHomeDevices);
	}

	/**
	 * Passing the array cast to Object[] makes it the varargs array itself, so params is the
	 * original EyeHomeDevice[] and the cast back succeeds. The return value is always null; the
	 * result is handled in handleDeleteDevRes.
	 */
	private class DeleteDevConnServerTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			mCloudServiceManager.deleteDev((EyeHomeDevice[])params);
			return null;
		}
	}

	private void handleDeleteDevRes(Message msg) {
		Bundle data = msg.getData();
		data.getString("user");
		EyeHomeDevice[] cloudEyeHomeDevices = (EyeHomeDevice[])data.getSerializable("delresult");
		// A null result counts as failure. Otherwise, the deletion counts only if the first
		// returned device has the same index id as the row at delPos.
		if(cloudEyeHomeDevices == null){
			showToast(R.string.devmanager_deldev_failure);
		}else{
			EyeHomeDevice eyeHomeDevice = mDeviceDataAdapter.getmDevicesInfoList().get(delPos);
			if(eyeHomeDevice.getIndexid() == cloudEyeHomeDevices[0].getIndexid()){
				showToast(R.string.devmanager_deldev_success);
				delDevInLocalDb(delPos);
			}else{
				showToast(R.string.devmanager_deldev_failure);
			}
		}
	}

	private void delDevInLocalDb(int pos) {
		final EyeHomeDevice deviceInfo = mDeviceDataAdapter.getmDevicesInfoList().get(pos);
		// Push is turned off only when the push id is set, is not empty and not the text "null",
		// and push is in use. The disable request then goes to PushRegisterIntentService with
		// del_flag set.
		if(deviceInfo.getPushId() != null && !deviceInfo.getPushId().equals("")
				&& !deviceInfo.getPushId().equals("null") && deviceInfo.isUsedPush()){
			Intent intent = new Intent(getActivity(),PushRegisterIntentService.class);
			intent.setAction("com.raysharp.intent.action.DISABLE_DEVICE_PUSH");
			Bundle data = new Bundle();
			data.putString("pushid", deviceInfo.getPushId());
			data.putInt("dvrId", deviceInfo.getDvrId());
			// A device that is not logged in has no login response: push type -1, as on the phone.
			data.putInt("pushtype", deviceInfo.getLoginRsp() != null ? deviceInfo.getLoginRsp().getPushType() : -1);
			data.putString("devicename", deviceInfo.getDeviceName());
			data.putBoolean("del_flag", true);
			intent.putExtras(data);
			getActivity().startService(intent);
			deviceInfo.setUsedPush(false);
		}	
         // Database cleanup and logout run on a separate thread. The row is removed from the
         // adapter list right away on the calling thread, without waiting for them. The thread
         // keeps the application's context, as the fragment may have left its activity by then.
         final Context context = getActivity().getApplicationContext();
         new Thread(){

			@Override
			public void run() {
				delAndLogout(context, deviceInfo);
				super.run();
			}
        	 
         }.start();

		// The adapter drops the row at once, so the list updates before the background cleanup
		// finishes.
		mDeviceDataAdapter.getmDevicesInfoList().remove(deviceInfo);
		// The selection for a QR code keeps its devices: the rows below the deleted one move up.
		List<Integer> selected = mDeviceDataAdapter.deviceIDList;
		// Example: deleting row 1 with rows [0, 2, 3] selected. Removing 1 finds nothing, and the
		// rows above it shift down, giving [0, 1, 2].
		selected.remove(Integer.valueOf(pos));
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i) > pos) {
				selected.set(i, selected.get(i) - 1);
			}
		}
		// The per-row tick map shifts the same way. With 4 rows ticked {0:T, 1:F, 2:T, 3:T},
		// deleting row 1 gives {0:T, 1:T, 2:T} once the key equal to the new count is removed.
		// getCount is read after the removal above.
		for (int i = pos; i < mDeviceDataAdapter.getCount(); i++) {
			mDeviceDataAdapter.getIsSelected().put(i, Boolean.TRUE.equals(mDeviceDataAdapter.getIsSelected().get(i + 1)));
		}
		mDeviceDataAdapter.getIsSelected().remove(mDeviceDataAdapter.getCount());
		// 刷新界面
		mDeviceDataAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the worker thread. It renames the device's media, deletes its row and channel data,
	 * logs the device out, clears its saved live entries, and removes it from the manager.
	 */
	private void delAndLogout(Context context, EyeHomeDevice deviceInfo) {
		if (mDBhelper != null) {
			// Persistent counter of deletions. Each deletion takes the next value, zero-padded to
			// eight digits: a stored 6 becomes "00000007". A value of eight or more digits is used
			// as it is.
			SharedPreferences sharedPreferences = context.getSharedPreferences("del_dvr_name_count", 0);
			int count = sharedPreferences.getInt("count", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("count", count+1);
			editor.commit();
			String countStr = String.valueOf(count+1);
			for(int i=countStr.length();i<8;i++){
				countStr = "0"+countStr;
			}
			String devName = context.getString(R.string.dvr_def_name)+countStr;
			// Pictures and videos filed under the deleted name move to the default device name
			// plus this counter before the device row is deleted.
			mDBhelper.updataPictureName(devName, deviceInfo.getDeviceName());
			mDBhelper.updataVideoName(devName, deviceInfo.getDeviceName());
			mDBhelper.delDevice(deviceInfo.getDeviceName());
		}

		mDevicesManager.deviceLogout(deviceInfo);
		deleteLiveStatus(context, deviceInfo.getDeviceName());
		mDevicesManager.deleteDevices(deviceInfo);
	}
	
	private void deleteLiveStatus(Context context, String name){
		// Rewrites the saved "datalist" string without the deleted device's entries; an empty or
		// missing list is left untouched.
		SharedPreferences saveLiveContent = context.getSharedPreferences("live",0);
        String data = saveLiveContent.getString("datalist", "").trim();
        if(!data.equalsIgnoreCase("")){
    		String[] dataArray = data.split(";");
    		int size = dataArray.length;
    		StringBuffer newData = new StringBuffer();
    		for(int i=0;i<size;i++){
    			// Each entry is channel:device:played:position, and only the device's own entries
    			// go; the name lies between the first ':' and the last two fields. Kept entries are
    			// rewritten each with a trailing ';'.
    			String entry = dataArray[i];
    			// Example: for "3:Garage:1:0", the first ':' is at 1 and the second-to-last is at
    			// 8, so the name is "Garage". Because the name is taken between those two
    			// positions, a name that itself contains ':' is still matched.
    			if(!entry.substring(entry.indexOf(':') + 1, entry.lastIndexOf(':', entry.lastIndexOf(':') - 1)).equals(name)){
    				newData.append(dataArray[i]);
    				newData.append(";");
    			}
    		}
    		SharedPreferences.Editor editor = saveLiveContent.edit();
    		editor.putString("datalist",newData.toString());
    		editor.commit();
    	}
	}

	/*************************************************************************************************/
	// 参数设置界面控制方法
	/************************************************************************************************/

	/**
	 * 显示参数设置界面: 参数设置
	 */
	private void showConfSelDeviceLayout() {
		// Clearing the name marks that no device is chosen yet; the configuration pages set it
		// again.
		mCurrDevName = "";
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		
		mSettingHeadbar.setHeadTitle(R.string.title_config_device);
		mSettingContentLayout.removeAllViews();
		if (mConfSelDeviceLayout != null
				&& mConfSelDeviceLayout.getParent() != null) {
			((ViewGroup) mConfSelDeviceLayout.getParent())
			.removeAllViews();
		}

		if (mConfSelDeviceLayout == null
				|| mConfSelDeviceLayout.getParent() != null) {
			mConfSelDeviceLayout = new ConfSelDeviceLayout(getActivity(), mHandler);
		}
		mConfSelDeviceLayout.onResume();
		mSettingContentLayout.addView(mConfSelDeviceLayout);
	}

	private void showConfigurationLayout(String devName) {
		// Stops the device picker before leaving it. The chosen name goes to the configuration
		// menu in a bundle and is kept for the back button.
		mCurrDevName = devName;
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		if (mConfSelDeviceLayout != null){
			mConfSelDeviceLayout.onStop();
		}
		
		mSettingHeadbar.setHeadTitle(R.string.title_config_view);
		mSettingContentLayout.removeAllViews();
		if (mConfigurationLayout != null
				&& mConfigurationLayout.getParent() != null) {
			((ViewGroup) mConfigurationLayout.getParent())
			.removeAllViews();
		}

		if (mConfigurationLayout == null
				|| mConfigurationLayout.getParent() != null) {
			mConfigurationLayout = new ConfigurationLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		mConfigurationLayout.onResume(data);
		mSettingContentLayout.addView(mConfigurationLayout);
	}

	private void showConfInfoLayout(String devName) {
		mCurrDevName = devName;
		mSettingHeadbar.setHeadTitle(R.string.lable_system_info);
		mSettingContentLayout.removeAllViews();
		if (mConfInfoLayout != null
				&& mConfInfoLayout.getParent() != null) {
			((ViewGroup) mConfInfoLayout.getParent())
			.removeAllViews();
		}

		if (mConfInfoLayout == null
				|| mConfInfoLayout.getParent() != null) {
			mConfInfoLayout = new ConfInfoLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		mConfInfoLayout.onResume(data);
		mSettingContentLayout.addView(mConfInfoLayout);
	}

	private void showConfLiveLayout(String devName) {
		mCurrDevName = devName;
		mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);
		mSettingContentLayout.removeAllViews();
		if (mConfLiveLayout != null
				&& mConfLiveLayout.getParent() != null) {
			((ViewGroup) mConfLiveLayout.getParent())
			.removeAllViews();
		}

		if (mConfLiveLayout == null
				|| mConfLiveLayout.getParent() != null) {
			mConfLiveLayout = new ConfLiveLayout(getActivity(), mHandler);
		}
		mConfLiveLayout.onResume(devName);
		mSettingContentLayout.addView(mConfLiveLayout);
	}

	private void showConfNVRLiveLayout(String devName) {
		mCurrDevName = devName;
		mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);
		mSettingContentLayout.removeAllViews();
		if (mConfNVRLiveLayout != null
				&& mConfNVRLiveLayout.getParent() != null) {
			((ViewGroup) mConfNVRLiveLayout.getParent())
			.removeAllViews();
		}

		if (mConfNVRLiveLayout == null
				|| mConfNVRLiveLayout.getParent() != null) {
			mConfNVRLiveLayout = new ConfNVRLiveLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		mConfNVRLiveLayout.onResume(data);
		mSettingContentLayout.addView(mConfNVRLiveLayout);
	}

	/**
	 * Forwards the copy parameters that arrived with SHOW_CONF_COPY_LAYOUT: arg1 as type, arg2 as
	 * channel count, the flag and the selected channels.
	 */
	private void showConfCopyChannelLayout(int type,int channelNum,int flag,ArrayList<Integer> selList) {
		mSettingHeadbar.setHeadTitle(R.string.menu_copy_title);
		mSettingContentLayout.removeAllViews();
		if (mConfCopyChannelLayout != null
				&& mConfCopyChannelLayout.getParent() != null) {
			((ViewGroup) mConfCopyChannelLayout.getParent())
			.removeAllViews();
		}

		if (mConfCopyChannelLayout == null
				|| mConfCopyChannelLayout.getParent() != null) {
			mConfCopyChannelLayout = new ConfCopyChannelLayout(
					getActivity(), mHandler);
		}
		mConfCopyChannelLayout.onResume(type,channelNum,flag,selList);
		mSettingContentLayout.addView(mConfCopyChannelLayout);
	}
	
	/**
	 * Unlike the show methods, this reuses the instance recorded in mCurrLayoutIndex without
	 * rebuilding it, so edits made before opening the copy page survive. setResult delivers the
	 * copy outcome, and then the page is re-attached.
	 */
	private void progressConfCopyChannelLayoutResult(int resultCode,int flag,ArrayList<Integer> selList) {
		if(flag == R.string.lable_preview_set){
			if (mCurrLayoutIndex == Intents.SHOW_CONF_LIVE_LAYOUT) {
				if(mConfLiveLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);
					mSettingContentLayout.removeAllViews();
					mConfLiveLayout.setResult(resultCode,selList);
					if (mConfLiveLayout.getParent() != null) {
						((ViewGroup) mConfLiveLayout.getParent()).removeAllViews();
					}
					mSettingContentLayout.addView(mConfLiveLayout);
				}
			}else if (mCurrLayoutIndex == Intents.SHOW_CONF_NVRLIVE_LAYOUT) {
				if(mConfNVRLiveLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);
					mSettingContentLayout.removeAllViews();
					mConfNVRLiveLayout.setResult(resultCode,selList);
					if (mConfNVRLiveLayout.getParent() != null) {
						((ViewGroup) mConfNVRLiveLayout.getParent())
						.removeAllViews();
					}
					mSettingContentLayout.addView(mConfNVRLiveLayout);
				}
			}
		}else if(flag == R.string.lable_sub_stream){
			if (mCurrLayoutIndex == Intents.SHOW_CONF_SUBSTREAM_LAYOUT) {
				if(mConfSubStreamLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
					mSettingContentLayout.removeAllViews();
					mConfSubStreamLayout.setResult(resultCode,selList);
					if (mConfSubStreamLayout.getParent() != null) {
						((ViewGroup) mConfSubStreamLayout.getParent())
						.removeAllViews();
					}
					mSettingContentLayout.addView(mConfSubStreamLayout);
				}
			}else if (mCurrLayoutIndex == Intents.SHOW_CONF_NVRSUBSTREAM_LAYOUT) {
				if(mConfNVRStreamLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
					mSettingContentLayout.removeAllViews();
					mConfNVRStreamLayout.setResult(resultCode,selList);
					if (mConfNVRStreamLayout.getParent() != null) {
						((ViewGroup) mConfNVRStreamLayout.getParent())
						.removeAllViews();
					}
					mSettingContentLayout.addView(mConfNVRStreamLayout);
				}
			}
		}else if(flag == R.string.lable_main_stream){
			if (mCurrLayoutIndex == Intents.SHOW_CONF_MAINSTREAM_LAYOUT) {
				if(mConfMainStreamLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_main_stream);
					mSettingContentLayout.removeAllViews();
					mConfMainStreamLayout.setResult(resultCode,selList);
					if (mConfMainStreamLayout.getParent() != null) {
						((ViewGroup) mConfMainStreamLayout.getParent())
						.removeAllViews();
					}
					mSettingContentLayout.addView(mConfMainStreamLayout);
				}
			}else if (mCurrLayoutIndex == Intents.SHOW_CONF_NVRSTREAM_LAYOUT) {
				if(mConfNVRStreamLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
					mSettingContentLayout.removeAllViews();
					mConfNVRStreamLayout.setResult(resultCode,selList);
					if (mConfNVRStreamLayout.getParent() != null) {
						((ViewGroup) mConfNVRStreamLayout.getParent())
						.removeAllViews();
					}
					mSettingContentLayout.addView(mConfNVRStreamLayout);
				}
			}
		}else if(flag == R.string.lable_record_schedule){
			if (mCurrLayoutIndex == Intents.SHOW_CONF_SCHEDULE_LAYOUT) {
				if(mConfScheduleLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);
					mSettingContentLayout.removeAllViews();
					mConfScheduleLayout.setResult(resultCode,selList);
					if (mConfScheduleLayout.getParent() != null) {
						((ViewGroup) mConfScheduleLayout.getParent())
						.removeAllViews();
					}
					mSettingContentLayout.addView(mConfScheduleLayout);
				}
			}else if (mCurrLayoutIndex == Intents.SHOW_CONF_HALFHOUR_SCHEDULE_LAYOUT) {
				if(mConfScheduleHalfHourLayout != null){
					mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);
					mSettingContentLayout.removeAllViews();
					mConfScheduleHalfHourLayout.setResult(resultCode,selList);
					if (mConfScheduleHalfHourLayout.getParent() != null) {
						((ViewGroup) mConfScheduleHalfHourLayout.getParent())
						.removeAllViews();
					}
					mSettingContentLayout.addView(mConfScheduleHalfHourLayout);
				}
			}
		}
		
	}

	private void showConfSubStreamLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
		mSettingContentLayout.removeAllViews();
		if (mConfSubStreamLayout != null
				&& mConfSubStreamLayout.getParent() != null) {
			((ViewGroup) mConfSubStreamLayout.getParent())
			.removeAllViews();
		}

		if (mConfSubStreamLayout == null
				|| mConfSubStreamLayout.getParent() != null) {
			mConfSubStreamLayout = new ConfSubStreamLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		// The device must be known to the manager by this name, because its login response is
		// passed to the page.
		EyeHomeDevice mCurrEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devName);
		data.putString("devicename", devName);
		data.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
		mConfSubStreamLayout.onResume(data);
		mSettingContentLayout.addView(mConfSubStreamLayout);
	}

	/**
	 * Serves both the main and sub stream messages for NVR devices; streamType tells the page
	 * which stream to edit. The title is always the sub-stream label.
	 */
	private void showConfNVRStreamLayout(String devName,int streamType) {
		mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
		mSettingContentLayout.removeAllViews();
		if (mConfNVRStreamLayout != null
				&& mConfNVRStreamLayout.getParent() != null) {
			((ViewGroup) mConfNVRStreamLayout.getParent())
			.removeAllViews();
		}

		if (mConfNVRStreamLayout == null
				|| mConfNVRStreamLayout.getParent() != null) {
			mConfNVRStreamLayout = new ConfNVRStreamLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		data.putInt("stream_type", streamType);
		mConfNVRStreamLayout.onResume(data);
		mSettingContentLayout.addView(mConfNVRStreamLayout);
	}

	private void showConfIPCStreamLayout(String devName,int streamType) {
		mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
		mSettingContentLayout.removeAllViews();
		if (mConfIPCStreamLayout != null
				&& mConfIPCStreamLayout.getParent() != null) {
			((ViewGroup) mConfIPCStreamLayout.getParent())
			.removeAllViews();
		}

		if (mConfIPCStreamLayout == null
				|| mConfIPCStreamLayout.getParent() != null) {
			mConfIPCStreamLayout = new ConfIPCStreamLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		data.putInt("stream_type", streamType);
		mConfIPCStreamLayout.onResume(data);
		mSettingContentLayout.addView(mConfIPCStreamLayout);
	}
	
	private void showConfMainStreamLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.lable_main_stream);
		mSettingContentLayout.removeAllViews();
		if (mConfMainStreamLayout != null
				&& mConfMainStreamLayout.getParent() != null) {
			((ViewGroup) mConfMainStreamLayout.getParent())
			.removeAllViews();
		}

		if (mConfMainStreamLayout == null
				|| mConfMainStreamLayout.getParent() != null) {
			mConfMainStreamLayout = new ConfMainStreamLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		EyeHomeDevice mCurrEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devName);
		data.putString("devicename", devName);
		data.putSerializable("LoginRsp", mCurrEyeHomeDevice.getLoginRsp());
		mConfMainStreamLayout.onResume(data);
		mSettingContentLayout.addView(mConfMainStreamLayout);
	}
	
	private void showConfScheduleLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);
		mSettingContentLayout.removeAllViews();
		if (mConfScheduleLayout != null
				&& mConfScheduleLayout.getParent() != null) {
			((ViewGroup) mConfScheduleLayout.getParent())
			.removeAllViews();
		}

		if (mConfScheduleLayout == null
				|| mConfScheduleLayout.getParent() != null) {
			mConfScheduleLayout = new ConfScheduleLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		mConfScheduleLayout.onResume(data);
		mSettingContentLayout.addView(mConfScheduleLayout);
	}
	
	private void showConfScheduleHalfHourLayout(String devName){
		mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);
		mSettingContentLayout.removeAllViews();
		if (mConfScheduleHalfHourLayout != null
				&& mConfScheduleHalfHourLayout.getParent() != null) {
			((ViewGroup) mConfScheduleHalfHourLayout.getParent())
			.removeAllViews();
		}

		if (mConfScheduleHalfHourLayout == null
				|| mConfScheduleHalfHourLayout.getParent() != null) {
			mConfScheduleHalfHourLayout = new ConfScheduleHalfHourLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		mConfScheduleHalfHourLayout.onResume(data);
		mSettingContentLayout.addView(mConfScheduleHalfHourLayout);
	}

	private void showConfNetworkLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.lable_network);
		mSettingContentLayout.removeAllViews();
		if (mConfNetworkLayout != null
				&& mConfNetworkLayout.getParent() != null) {
			((ViewGroup) mConfNetworkLayout.getParent())
			.removeAllViews();
		}

		if (mConfNetworkLayout == null
				|| mConfNetworkLayout.getParent() != null) {
			mConfNetworkLayout = new ConfNetworkLayout(getActivity(), mHandler);
		}
		Bundle data = new Bundle();
		data.putString("devicename", devName);
		mConfNetworkLayout.onResume(data);
		mSettingContentLayout.addView(mConfNetworkLayout);
	}
	
	private void showConfUserLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.lable_users);
		mSettingContentLayout.removeAllViews();
		if (mConfUserLayout != null
				&& mConfUserLayout.getParent() != null) {
			((ViewGroup) mConfUserLayout.getParent())
			.removeAllViews();
		}

		if (mConfUserLayout == null
				|| mConfUserLayout.getParent() != null) {
			mConfUserLayout = new ConfUserLayout(getActivity(), mHandler);
		}
		mConfUserLayout.onResume(devName);
		mSettingContentLayout.addView(mConfUserLayout);
	}
	
	private void showConfUserBrowseLayout(String devName) {
		mSettingHeadbar.setHeadTitle(R.string.lable_users);
		mSettingContentLayout.removeAllViews();
		if (mConfUserBrowseLayout != null
				&& mConfUserBrowseLayout.getParent() != null) {
			((ViewGroup) mConfUserBrowseLayout.getParent())
			.removeAllViews();
		}

		if (mConfUserBrowseLayout == null
				|| mConfUserBrowseLayout.getParent() != null) {
			mConfUserBrowseLayout = new ConfUserBrowseLayout(getActivity(), mHandler);
		}
		mConfUserBrowseLayout.onResume(devName);
		mSettingContentLayout.addView(mConfUserBrowseLayout);
	}
	
	private void showConfUserEditLayout(Bundle data) {
		// The bundle carries the tapped position and the whole user list. The title shows that
		// user's name, decoded from bytes as UTF-8.
		int mCurrPosition = data.getInt("position");
		@SuppressWarnings("unchecked")
		ArrayList<ConfUserData> mConfUserDatas = (ArrayList<ConfUserData>)data.getSerializable("user_list");
		ConfUserData mConfUserData = mConfUserDatas.get(mCurrPosition);
		String userName = AppUtil.byteToUTF8Str(mConfUserData.getUserName());
		mSettingHeadbar.setHeadTitle(R.string.conf_menu_user_edit, userName);
		mSettingContentLayout.removeAllViews();
		if (mConfUserEditLayout != null&& mConfUserEditLayout.getParent() != null) {
			((ViewGroup) mConfUserEditLayout.getParent()).removeAllViews();
		}

		if (mConfUserEditLayout == null|| mConfUserEditLayout.getParent() != null) {
			mConfUserEditLayout = new ConfUserEditLayout(getActivity(), mHandler);
		}
		mConfUserEditLayout.onResume(data);
		mSettingContentLayout.addView(mConfUserEditLayout);
	}
	
	private void changePasswordInConfUserEditLayout(String passwd) {
		if (mConfUserEditLayout != null){
			// Passes the dialog's password as both arguments.
			mConfUserEditLayout.changePassword(passwd, passwd);
		}
	}

	/**
	 * Redraws the side menu every time. The alarm list is redrawn only when the alarm row is the
	 * current menu row.
	 */
	public void refreshAlarmIcon() {
		if (mSettingItemInfoAdapter != null) {
			mSettingItemInfoAdapter.notifyDataSetChanged();
		}

		if (currIndex == R.drawable.config_menu_alarm && mAlarmMsgAdapter != null) {
			mAlarmMsgAdapter.notifyDataSetChanged();
		}
	}

	private void showToast(int stringId) {
		// Shows a custom toast for 2000 with a last argument of 0.
		CustomToast.makeText(getActivity(), stringId,
				2000, 0).show();
	}

	/**
	 * Handles every message that the adapters, dialogs and child layouts post. Each case acts
	 * through the fragment held in the weak reference, and messages that arrive after that
	 * fragment is collected are dropped.
	 */
	class ProcessHandler extends Handler {
		WeakReference<SettingFragment> mWeakReference;

		public ProcessHandler(SettingFragment settingFragment) {
			mWeakReference = new WeakReference<SettingFragment>(settingFragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			SettingFragment settingFragment = mWeakReference.get();
			if (settingFragment != null) {
				if (msg.what >= Intents.SHOW_CONF_DEV_LAYOUT && msg.what <= Intents.SHOW_CONF_HALFHOUR_SCHEDULE_LAYOUT
						&& msg.what != Intents.SHOW_CONF_COPY_LAYOUT && msg.what != Intents.SHOW_CONF_COPY_LAYOUT_RESULT) {
					mCurrLayoutIndex = msg.what;
				}
				String devName;
				Bundle data;
				switch (msg.what) {
				// Message 0 comes from progressDialogOperation. It closes the progress dialog if
				// it is still up and redraws the menu and the alarm list.
				case 0:
					if(settingFragment.mProgressDialog.isShowing())
						settingFragment.mProgressDialog.dismiss();
					settingFragment.refreshAlarmIcon();
					break;

				case UpdatePasswdDialog.MSG_UPDATE_PASSWD:{
					String passwd = msg.getData().getString("passwd");
					// An empty or missing password is ignored.
					if(passwd != null&&!passwd.equals("")){
						settingFragment.changePasswordInConfUserEditLayout(passwd);
					}
				}
				break;

				case Intents.ACTION_DELETE_DEVICE:
					settingFragment.delDev(msg.arg1);
					break;

				case Intents.ACTION_REFRESH_TITLE_ICON:
					// Sent by the device adapter when ticks change. With fewer rows ticked than
					// listed, AllSelect is false and the icon shows cancel in selection mode or
					// add outside it. With all rows ticked, it shows the select-all icon.
					if(mDeviceDataAdapter.deviceIDList.size() < mDeviceDataAdapter.getmDevicesInfoList().size())
					{
						AllSelect = false;
						if(isSelect)
						{
							mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allcancel);
						}
						else
						{
							mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.devices_add);
						}
					}
					else
					{
						AllSelect = true;
						mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allselect);
					}
					break;

				case Intents.ACTION_REFRESH_ADDQRLIST_TITLE_ICON:
					// Compares the ticked count with the number of scanned devices; only a full
					// selection shows the select-all icon.
					if(mDeviceListLinearLayout.deviceIDList.size() < mDeviceListLinearLayout.devices.length)
					{
						mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allcancel);
					}
					else
					{
						mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allselect);
					}
					break;

				case Intents.ACTION_REFRESH_TABVIEW:
					settingFragment.showDeviceInfo();
					break;

				case Intents.ACTION_REFRESH_TABSCANVIEW:
				{
					Intent intent2 = new Intent();
				    intent2.putExtra("tab_QR_code", true);
				    // isOpenCamera makes onStop keep the current page and onResume skip the device
				    // list, so the scanner returns to the same form. The request code is 100.
				    SettingDeviceLinearLayout.isOpenCamera = true;
					intent2.setClass(getActivity(), CaptureActivity.class);
			        startActivityForResult(intent2, 100);	
				    break;
				}

				case Intents.REFRESH_ONLINE_DEVICE_LIST:
					settingFragment.showOnlineDevice();
					break;

				case Intents.ACTION_REFRESH_ONLINEDEVICE_TITLE_ICON:
				{
					boolean isAllSelect = msg.getData().getBoolean("isAllSelect");
					if(isAllSelect == true)
					{ 
						mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allselect);
					}
					else
					{
						mSettingHeadbar.actionBtn.getIcon().setImageResource(R.drawable.allcancel);
					}
				}
				break;

				case Intents.SHOW_ONLINE_DEVICE_DETAILS:
					data = msg.getData();
					settingFragment.showOnlineDeviceDetails(data);
					break;

				case Intents.ACTION_REFRESH_TABWIFIVIEW:
				{
					Intent wifiintent = new Intent();
					wifiintent.putExtra("wifitab", true);
					SettingDeviceLinearLayout.isOpenCamera = true;
					wifiintent.setClass(getActivity(), CaptureActivity.class);
			        startActivityForResult(wifiintent, 100);	
			        break;
				}

				// After clearing, the local broadcast tells other listeners in the app to reload
				// their alarm messages.
				case Intents.ACTION_OPERATION_BTN:{
				    settingFragment.progressDialogOperation(msg.arg1);
				    Intent intent = new Intent();
					intent.setAction("com.raysharp.intent.action.REFRESH_ALARM_MSG");
					LocalBroadcastManager.getInstance(settingFragment.getActivity()).sendBroadcast(intent);
				}
				break;

				case Intents.SHOW_ABOUT_VIEW:
					settingFragment.showAboutView();
					settingFragment.mSettingItemInfoAdapter.setmSelectedTag(R.string.title_about);
					settingFragment.mSettingItemInfoAdapter.notifyDataSetChanged();
					break;

				case Intents.SHOW_CONF_SEL_DEV_LAYOUT:
					settingFragment.showConfSelDeviceLayout();
					// 继续执行下一个分支: 有设备名称时显示参数设置界面
				case Intents.SHOW_CONF_DEV_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals(""))
						settingFragment.showConfigurationLayout(devName);
					break;

				case Intents.SHOW_CONF_INFO_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals(""))
						settingFragment.showConfInfoLayout(devName);
					break;

				case Intents.SHOW_CONF_LIVE_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals(""))
						settingFragment.showConfLiveLayout(devName);
					break;

				case Intents.SHOW_CONF_COPY_LAYOUT:{
					int flag = msg.getData().getInt("flag");
					settingFragment.showConfCopyChannelLayout(msg.arg1,msg.arg2,flag,(ArrayList<Integer>)msg.obj);
				}
				break;

				case Intents.SHOW_CONF_COPY_LAYOUT_RESULT:
					settingFragment.progressConfCopyChannelLayoutResult(msg.arg1,msg.arg2,(ArrayList<Integer>)msg.obj);
					break;

				case Intents.SHOW_CONF_SUBSTREAM_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals("")){
						settingFragment.showConfSubStreamLayout(devName);
					}
					break;

				case Intents.SHOW_CONF_MAINSTREAM_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals(""))
						settingFragment.showConfMainStreamLayout(devName);
					break;

				case Intents.SHOW_CONF_SCHEDULE_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals("")){
						settingFragment.showConfScheduleLayout(devName);
					}
					break;

				case Intents.SHOW_CONF_NETWORK_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals("")){
						settingFragment.showConfNetworkLayout(devName);
					}
					break;

				case Intents.SHOW_CONF_USER_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals("")){
						// Saved so that the back button on the user edit page returns to the
						// matching list.
						mIsAdmin = msg.arg1;
						if(mIsAdmin > 0){
							settingFragment.showConfUserLayout(devName);
						}else{
							settingFragment.showConfUserBrowseLayout(devName);
						}
					}
					break;

				case Intents.SHOW_CONF_USER_EDIT_LAYOUT:
					data = msg.getData();
					if(data != null){
						settingFragment.showConfUserEditLayout(data);
					}
					break;

				case Intents.SHOW_CONF_NVRLIVE_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals(""))
						settingFragment.showConfNVRLiveLayout(devName);
					break;

				case Intents.SHOW_CONF_NVRSTREAM_LAYOUT:
					data = msg.getData();
					devName = data.getString("devicename");
					if(devName != null&&!devName.equals("")){
						// The stream type is kept so that returning from the copy page reopens the
						// same stream page.
						mCurrStreamType = data.getInt("stream_type");
						settingFragment.showConfNVRStreamLayout(devName, mCurrStreamType);
					}
					break;

				case Intents.SHOW_CONF_IPCSTREAM_LAYOUT:
					data = msg.getData();
					devName = data.getString("devicename");
					if(devName != null&&!devName.equals("")){
						mCurrStreamType = data.getInt("stream_type");
						settingFragment.showConfIPCStreamLayout(devName, mCurrStreamType);
					}
					break;

				case Intents.SHOW_CONF_NVRSUBSTREAM_LAYOUT:
					data = msg.getData();
					devName = data.getString("devicename");
					if(devName != null&&!devName.equals("")){
						mCurrStreamType = data.getInt("stream_type");
						settingFragment.showConfNVRStreamLayout(devName, mCurrStreamType);
					}
					break;

				case Intents.SHOW_CONF_IPCSUBSTREAM_LAYOUT:
					data = msg.getData();
					devName = data.getString("devicename");
					if(devName != null&&!devName.equals("")){
						mCurrStreamType = data.getInt("stream_type");
						settingFragment.showConfIPCStreamLayout(devName, mCurrStreamType);
					}
					break;
					
				case Intents.SHOW_CONF_HALFHOUR_SCHEDULE_LAYOUT:
					devName = msg.getData().getString("devicename");
					if(devName != null&&!devName.equals(""))
						settingFragment.showConfScheduleHalfHourLayout(devName);
					break;

				case Intents.ACTION_GET_CHANNELS_STATUS:{
					// arg1 picks between one channel's status and all channels' statuses; arg2 is
					// passed on as the argument.
					if(msg.arg1 == PlayInfo.MsgDevStatReport.getValue()){
						settingFragment.mDevicesManager.getOneChannelStatus(msg.arg2);
					}else{
						settingFragment.mDevicesManager.getChanneslStatus(msg.arg2);
					}
				}
				break;

				case Intents.ACTION_RETURN_DELETE_RES:
					settingFragment.handleDeleteDevRes(msg);
					// Dismissed after the result is handled, whether the deletion succeeded or
					// failed.
					settingFragment.mWaitDialog.dismiss();
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Returns true only when a DDNS device already has the same non-empty id and the same port.
	 * Otherwise, a clash with any device on a non-empty name renames the field devname instead of
	 * rejecting the device.
	 */
	private boolean isDevicIdDuplicate(String id,int port,String name) {
		// The loop keeps going after a rename, and each name clash bumps the shared counter again.
		// Example: with devicecount unset (read as 1) and one clash on "Cam", devname becomes
		// "Cam(2)" and 2 is stored; two clashes give "Cam(3)".
		boolean result = false;
		if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
			for (EyeHomeDevice dev : mAllEyeHomeDevice) {
					if(dev.isUseDDNSid() && !"".equals(id) && dev.getDdnsid().equals(id) ){
						if(port == dev.getDevicePort()){
						    result = true;
						    return result;
						}else{
						  if(!"".equals(name) && dev.getDeviceName().equals(name)) {
							  SharedPreferences sharedPreferences = getActivity().getSharedPreferences("devicescount", 0);
							  mDevicesCount = sharedPreferences.getInt("devicecount", 1);
							  // Builds the new name from the original argument, not from an
							  // already suffixed devname.
							  devname = name+"("+(mDevicesCount+1)+")";
							  SharedPreferences.Editor editor = sharedPreferences.edit();
							  editor.putInt("devicecount", mDevicesCount+1);
							  editor.commit();
						  }
					}
				 }else{
					  if(!"".equals(name) && dev.getDeviceName().equals(name)) {
						  SharedPreferences sharedPreferences = getActivity().getSharedPreferences("devicescount", 0);
						  mDevicesCount = sharedPreferences.getInt("devicecount", 1);
						  devname = name+"("+(mDevicesCount+1)+")";
						  SharedPreferences.Editor editor = sharedPreferences.edit();
						  editor.putInt("devicecount", mDevicesCount+1);
						  editor.commit();
					  }
				}
			}
		}
		return result;
	}
	
	/**
	 * Mirror of isDevicIdDuplicate for IP devices: same non-empty IP and same port counts as a
	 * duplicate, and name clashes with any device rename devname through the same shared counter.
	 */
	private boolean isDevicIpPortDuplicate(String ip,int port,String name) {
		// The result is true only for an IP device with the same non-empty address and port; DDNS
		// devices never match here, but their names can still trigger a rename.
		boolean result = false;
		if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
			for (EyeHomeDevice dev : mAllEyeHomeDevice) {
					if(!dev.isUseDDNSid() && !"".equals(ip) && dev.getDeviceIP().equals(ip) ){
						if(port == dev.getDevicePort()){
						    result = true;
						    return result;
						}else{
						  if(!"".equals(name) && dev.getDeviceName().equals(name)) {
							  SharedPreferences sharedPreferences = getActivity().getSharedPreferences("devicescount", 0);
							  mDevicesCount = sharedPreferences.getInt("devicecount", 1);
							  devname = name+"("+(mDevicesCount+1)+")";
							  SharedPreferences.Editor editor = sharedPreferences.edit();
							  editor.putInt("devicecount", mDevicesCount+1);
							  editor.commit();
						  }
					}
				 }else{
					  if(!"".equals(name) && dev.getDeviceName().equals(name)) {
						  SharedPreferences sharedPreferences = getActivity().getSharedPreferences("devicescount", 0);
						  mDevicesCount = sharedPreferences.getInt("devicecount", 1);
						  devname = name+"("+(mDevicesCount+1)+")";
						  SharedPreferences.Editor editor = sharedPreferences.edit();
						  editor.putInt("devicecount", mDevicesCount+1);
						  editor.commit();
					  }
				}
			}
		}
		return result;
	}
	/**
	 * Writes one dvr_usr row by string concatenation, then registers an in-memory copy with the
	 * device manager. Text values go through AppUtil.sqliteEscape; the password is encoded as
	 * typed, as DBhelper stores it.
	 */
	private void saveDeviceInfo(EyeHomeDevice dev) {
  
	  // Text values are escaped before they are joined into the SQL; the port and the index id are
	  // written as they are.
	  String escapeDeviceName = AppUtil.sqliteEscape(dev.getDeviceName());
	  String escapeUsrName = AppUtil.sqliteEscape(dev.getUsrName());
	  // 二维码导入的地址和ID需转义单引号后才能拼入SQL
	  String escapeDdnsid = dev.getDdnsid() == null ? null : dev.getDdnsid().replace("'", "''");
	  String escapeDeviceIP = dev.getDeviceIP() == null ? null : dev.getDeviceIP().replace("'", "''");
	  mCurrDevice = new EyeHomeDevice();
	  String saveDVRStr = null;
	
	  // The DDNS row leaves the IP column empty, stores the id in two columns and writes '1' as a
	  // flag. The IP row stores the address, leaves that column empty and writes '0'. Joining Java
	  // null into the string gives the text "null" in that column.
	  if(dev.isUseDDNSid()){
	  saveDVRStr = "insert into dvr_usr values(null,'"
	  + escapeDeviceName + "','','"	+ dev.getDevicePort() + "','" 
	  + escapeUsrName + "','"
	  + AppUtil.encodeDevPwd(dev.getUsrPassword()) + "','"
	  + null + "','"
	  + escapeDdnsid + "','"
	  + "1" + "','"
	  + escapeDdnsid + "','"
	  + 0 + "','"
      + 0 + "','"
	  + devicesIndex + "');";
	  
	  mCurrDevice.setDdnsid(dev.getDdnsid());
	  mCurrDevice.setUseDDNSid(true);
    }else{
	  saveDVRStr = "insert into dvr_usr values(null,'"
      + escapeDeviceName + "','"
      + escapeDeviceIP + "','"
      + dev.getDevicePort() + "','"
      + escapeUsrName + "','"
      + AppUtil.encodeDevPwd(dev.getUsrPassword()) + "','"
      + null + "','','"
      + 0 + "','"
      + escapeDdnsid + "','"
      + 0 + "','"
      + 0 + "','"
      + devicesIndex + "');";
	  
	  mCurrDevice.setDeviceIP(dev.getDeviceIP());
	  mCurrDevice.setUseDDNSid(false);
    }
	
	// 写入设备信息
	try{
		// On failure, the database is copied again by AppUtil and the insert is retried once; a
		// second failure is thrown to the caller.
		mDBhelper.getSqlDB().execSQL(saveDVRStr);
	}catch(Exception e){
		AppUtil.copyDatabase(getActivity(), true);
		mDBhelper.getSqlDB().execSQL(saveDVRStr);
	}
	// Removes any channel rows already stored under this name, so a reused name starts without old
	// channel data.
	mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename='"+ escapeDeviceName + "';");
	
	// The push id is the DDNS id for either kind of device, so an IP device with no DDNS id gets
	// whatever getDdnsid returns.
	mCurrDevice.setPushId(dev.getDdnsid());
	mCurrDevice.setDeviceName(dev.getDeviceName());
	mCurrDevice.setDevicePort(dev.getDevicePort());
	mCurrDevice.setUsrName(dev.getUsrName());
	mCurrDevice.setUsrPassword(dev.getUsrPassword());
	// The database id is looked up by name after the insert, so it is the id of the row just
	// written when names are unique.
	mCurrDevice.setDvrId(mDBhelper.getDBid(dev.getDeviceName()));
	
	mDevicesManager.insertDevice(mCurrDevice);
   
}
	/**
	 * Unlike most pages, this one is attached before its onResume runs.
	 */
	private void showAlarmManagerView() {
		if (mSettingDeviceLinearLayout != null) {
			mSettingDeviceLinearLayout.setAddDevHandlerNull();
		}
		
		mSettingHeadbar.setHeadTitle(R.string.menu_alarm_title);
		mSettingContentLayout.removeAllViews();
		if (mAlarmManagerLayout != null
				&& mAlarmManagerLayout.getParent() != null) {
			((ViewGroup) mAlarmManagerLayout.getParent())
			.removeAllViews();
		}

		if (mAlarmManagerLayout == null
				|| mAlarmManagerLayout.getParent() != null) {
			mAlarmManagerLayout = new AlarmManagerLayout(getActivity());
		}
		mSettingContentLayout.addView(mAlarmManagerLayout);
		mAlarmManagerLayout.onResume();
	}
	
	/**
	 * Builds {"name":"DevList","data":[...]} with one array per selected device: name, address or
	 * id, port, user, password, and type 1 for DDNS or 0 for IP. The JSON is encoded with
	 * AppUtil.encodeDevQRcode and shown as a QR page.
	 */
	private void createQRCode(){
		String content;
		JSONObject json = new JSONObject();
		JSONArray jsonarr = new JSONArray();
		try {
			json.put("name", "DevList");
			JSONArray data;
			int size  = mDeviceDataAdapter.deviceIDList.size();
            
           if(size>0){
            	 int[] pos = new int[size];
     			 int i = 0;
     			  for (Integer it : mDeviceDataAdapter.deviceIDList) {
     				  pos[i] = it;
                     i++;
     				}
     			    // Walks the selection from the last entry to the first, so the QR list is in
     			    // reverse selection order.
     			    for (int k=pos.length-1;k>=0;k--) 
     				{
     				int selectedLocation = pos[k];
     				data = new JSONArray();
     				String devname = mDeviceDataAdapter.getmDevicesInfoList().get(selectedLocation).getDeviceName();
     				// Looks the device up again by its listed name. Rows whose name the manager
     				// does not know are left out of the code.
     				EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(devname);
     				if(dev!=null)
     				{
     				String IporId;
     				int type;
     				if (dev.isUseDDNSid()) {
     					IporId = dev.getDdnsid();
     					type = 1;
     				}else{
     					IporId = dev.getDeviceIP();
     					type = 0;
     				}
                    data.put(0, dev.getDeviceName());
                    data.put(1, IporId);
                    data.put(2, dev.getDevicePort());
                    data.put(3, dev.getUsrName());
                    data.put(4, dev.getUsrPassword());
                    data.put(5, type);
                    jsonarr.put(data);
     				}
     				}
            }                   	
			json.put("data", jsonarr);
			
		} catch (JSONException e) {
			// On a JSON error, whatever was added to jsonarr before it is still used below.
			e.printStackTrace();
		}
		
		// With no device added, nothing is shown and the page stays as it was.
		if(jsonarr.length()!= 0)
		{
		 content = AppUtil.encodeDevQRcode(json.toString());
		 showDeviceQRcode(content);
		}
		
	}

	
	
	
}
