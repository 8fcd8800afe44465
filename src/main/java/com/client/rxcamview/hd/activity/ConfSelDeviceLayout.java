/*
 * The list is read from DevicesManager on each onResume and emptied on onStop; the adapter reads
 * mDevicesList directly, so each change to it is followed by changeState. A tap checks the
 * device's login state and, for a logged-in device, hands its name to the host's handler in a
 * Bundle, where the handler decides what opens next. Only the two-argument constructor inflates
 * the layout and sets up the list, the manager and the handler.
 */
package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved devices for configuration. Tapping a logged-in device sends message 908 with its
 * "devicename", which opens its configuration menu; any other device only shows connect_fail.
 */
public class ConfSelDeviceLayout extends BaseLinearLayout {
	private static final String TAG = ConfSelDeviceLayout.class.getSimpleName();

	private Context mContext;
	private Handler mHandler;
	private DevicesManager mDevManager;
	private ListView mDeviceListView;
	private DeviceAdapter mDeviceAdapter;
	/**
	 * Shared with DeviceAdapter, which reads it by position; it changes only in step with a notify
	 * through changeState.
	 */
	private List<EyeHomeDevice> mDevicesList = new ArrayList<EyeHomeDevice>();

	public ConfSelDeviceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfSelDeviceLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_sel_device, this, true);
		mContext = context;
		mHandler = handler;
		mDevManager = DevicesManager.getInstance(mContext);
		initView();
	}

	private void initView() {
		mDeviceListView = (ListView) findViewById(R.id.conf_sel_device_listview);
		mDeviceAdapter = new DeviceAdapter(mContext);
		mDeviceListView.setAdapter(mDeviceAdapter);
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips a tap on a row the list no longer holds, e.g. after onStop has emptied it.
				if (position >= mDevicesList.size()) {
					return;
				}
				EyeHomeDevice dev = mDevicesList.get(position);
				// The configuration pages read the device's login response, so only a logged-in
				// device is passed on.
				if (!dev.isLogined()) {
					showToast(mContext, R.string.connect_fail);
					return;
				}
				// Without a handler a tap on a logged-in device does nothing.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = Intents.SHOW_CONF_DEV_LAYOUT;
					Bundle data = new Bundle();
					data.putString("devicename", dev.getDeviceName());
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Reloads the device list from the device manager.
	 */
	public void onResume() {
		mDevicesList.clear();
		// A null array leaves the list empty, so no rows are shown.
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice dev : devices) {
				mDevicesList.add(dev);
			}
		}
		changeState();
	}

	/**
	 * The list is left: the devices are dropped until the next onResume.
	 */
	public void onStop() {
		mDevicesList.clear();
		changeState();
	}

	/**
	 * Redraws the rows, for a change in the devices' login state.
	 */
	public void changeState() {
		if (mDeviceAdapter != null) {
			mDeviceAdapter.notifyDataSetChanged();
		}
	}

	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDevicesList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevicesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, so the same device can get another id after a reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the ViewHolder in the tag spares the findViewById
			// lookups on every bind. Inflating with a null parent drops the root layout params of
			// device_item_info.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_item_info, null);
				holder = new ViewHolder();
				holder.statusImg = (ImageView) convertView.findViewById(R.id.item_img);
				holder.nameText = (TextView) convertView.findViewById(R.id.item_device_name);
				holder.infoText = (TextView) convertView.findViewById(R.id.item_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is set on each bind, since a reused row still shows the previous
			// device's values.
			EyeHomeDevice dev = mDevicesList.get(position);
			holder.nameText.setText(dev.getDeviceName());
			// DDNS devices show their id, the others their address.
			String infoText;
			if (!dev.isUseDDNSid()) {
				infoText = mContext.getString(R.string.label_ip_address) + ":" + dev.getDeviceIP() + ":" + dev.getDevicePort();
			} else {
				infoText = mContext.getString(R.string.label_device_id) + ":" + dev.getDdnsid();
			}
			holder.infoText.setText(infoText);
			// The icon follows isLogined, the same test the click uses, so a row with the off icon
			// only shows connect_fail when tapped.
			if (dev.isLogined()) {
				holder.statusImg.setImageResource(R.drawable.list_device);
			} else {
				holder.statusImg.setImageResource(R.drawable.list_device_off);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView statusImg;
			TextView nameText;
			TextView infoText;
		}
	}
}
