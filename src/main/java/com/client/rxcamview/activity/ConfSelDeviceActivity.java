package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Device picker of the settings section: lists every device with its login state. A logged-in
 * device opens ConfigurationActivity with its name in "devicename"; any other device only shows
 * the connect-failure toast, as ConfigurationActivity does for its rows.
 */
public class ConfSelDeviceActivity extends AppBaseFragment {
	private static final String TAG = ConfSelDeviceActivity.class.getSimpleName();
	private View parentView;
	private ResideMenu resideMenu;
	private ListView listView = null;
	private DeviceAdapter deviceAdapter = null;
	private DevicesManager mDevManager = null;
	private Handler mHandler = null;
	/**
	 * Device names in DevicesManager order. Rows look the device up by name on every bind, so a
	 * login state change shows after changeState.
	 */
	private List<String> groupList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.devicemanager, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setHeadListener assigns mHead, which the base class uses in onResume.
		initManagers();
		initView();
		setHeadListener();
	}

	private void setHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.devicemanager_head);
		mHead.setTitle(R.string.home, R.string.title_config_view, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.menu_settting);
			}
		});
	}

	private void initView() {
		listView = (ListView) parentView.findViewById(R.id.devicelistview);
		deviceAdapter = new DeviceAdapter(getActivity());
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= groupList.size()) {
					return;
				}
				String devName = groupList.get(position);
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(devName);
				if (dev != null && dev.isLogined()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", devName);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), ConfigurationActivity.class);
					startActivity(intent);
				} else {
					showToast(R.string.connect_fail);
				}
			}
		});
	}

	private void getDevices() {
		// Rebuilt from scratch each time; a null device array leaves the list empty.
		groupList.clear();
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
				groupList.add(devices[i].getDeviceName());
			}
		}
	}

	private void changeState() {
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the handler, which ConfigurationActivity replaces with its own while shown.
		initManagers();
		getDevices();
		changeState();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		mHandler = null;
		resideMenu = null;
		super.onDestroy();
	}

	private void initManagers() {
		if (mHandler == null) {
			mHandler = new ProcessHandler(this);
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
		}
		// Login results (601) and losses (602) are reported to this handler.
		mDevManager.setAddDevHandler(mHandler);
	}

	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
				holder = new ViewHolder();
				holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
				holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
				holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
				// Only picking is offered here, so the selection boxes stay hidden.
				((CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox)).setVisibility(View.GONE);
				((CheckBox) convertView.findViewById(R.id.createqr_listview_checkbox)).setVisibility(View.GONE);
				holder.arrowImage.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String devName = groupList.get(position);
			holder.deviceText.setText(devName);
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(devName);
			if (dev == null) {
				holder.deviceipText.setText("");
				holder.deviceportText.setText("");
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
				return convertView;
			}
			if (dev.isUseDDNSid()) {
				holder.deviceipText.setText(getString(R.string.label_device_id) + ":" + dev.getDdnsid());
				holder.deviceportText.setText("");
			} else {
				holder.deviceipText.setText(dev.getDeviceIP());
				holder.deviceportText.setText(String.valueOf(dev.getDevicePort()));
			}
			if (dev.isLogined()) {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
			} else {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			TextView deviceportText;
			ImageView arrowImage;
		}
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive. Messages that arrive
	 * after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfSelDeviceActivity> mWeakReference;

		public ProcessHandler(ConfSelDeviceActivity confSelDeviceFragment) {
			mWeakReference = new WeakReference<ConfSelDeviceActivity>(confSelDeviceFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfSelDeviceActivity mConfSelDeviceActivity = mWeakReference.get();
			if (mConfSelDeviceActivity != null) {
				switch (msg.what) {
					// A device logged in or was lost: redraw its status icon.
					case 601:
					case 602:
						mConfSelDeviceActivity.changeState();
						break;
				}
			}
		}
	}
}
