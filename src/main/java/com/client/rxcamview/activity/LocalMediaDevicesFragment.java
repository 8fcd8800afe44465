package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.viewdata.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's local media sections, by device: one row for each device that has files of the
 * section's kind in the media index. A row opens the section's grid with the device name in
 * "devicename". RecordManagerActivity and SnapShotManagerActivity give the kind.
 */
public abstract class LocalMediaDevicesFragment extends AppBaseFragment {
	private View parentView;
	private ResideMenu resideMenu;
	private ListView listView = null;
	private MediaDeviceAdapter deviceAdapter = null;
	private DBhelper mDBhelper = null;
	private DevicesManager mDevManager = null;
	/**
	 * One group per device name. The adapter reads this list directly, so it is cleared and
	 * refilled in place.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.devicemanager, container, false);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setHeadListener assigns mHead, which the base class uses in onResume.
		initManagers();
		initView();
		setHeadListener();
	}

	private void initManagers() {
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
		}
	}

	/** The section's title, as a string resource. */
	protected abstract int getTitleId();

	/** The side-menu icon of the section. */
	protected abstract int getMenuIconId();

	/** The grid activity a row opens. */
	protected abstract Class<?> getGridClass();

	/** The section's groups from the media index, one per device name. */
	protected abstract List<GroupInfo> loadGroups(DBhelper dbHelper);

	private void setHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.devicemanager_head);
		mHead.setTitle(R.string.home, getTitleId(), 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.openMenu(getMenuIconId());
			}
		});
	}

	private void initView() {
		listView = (ListView) parentView.findViewById(R.id.devicelistview);
		deviceAdapter = new MediaDeviceAdapter(getActivity());
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < groupList.size()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", groupList.get(position).getDeviceName());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), getGridClass());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Reads the media index again, so files made or deleted elsewhere show on return.
	 */
	private void loadDevices() {
		groupList.clear();
		if (mDBhelper != null && mDBhelper.getSqlDB() != null) {
			List<GroupInfo> groups = loadGroups(mDBhelper);
			if (groups != null) {
				groupList.addAll(groups);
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
		initManagers();
		loadDevices();
		changeState();
	}

	@Override
	public void onDestroy() {
		resideMenu = null;
		super.onDestroy();
	}

	class MediaDeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MediaDeviceAdapter(Context ctx) {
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
				convertView = mInflater.inflate(R.layout.device_item_info, null);
				holder = new ViewHolder();
				holder.deviceImg = (ImageView) convertView.findViewById(R.id.item_img);
				holder.deviceText = (TextView) convertView.findViewById(R.id.item_device_name);
				holder.deviceInfoText = (TextView) convertView.findViewById(R.id.item_info);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.item_right_img);
				holder.deviceImg.setImageResource(R.drawable.list_device);
				holder.arrowImage.setImageResource(R.drawable.device_arrow_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String devName = groupList.get(position).getDeviceName();
			holder.deviceText.setText(devName);
			// Files stay in the index after their device is deleted; such a row still opens them,
			// and says that the device is gone.
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDevName(devName);
			if (dev == null) {
				holder.deviceInfoText.setText(R.string.msg_device_delete);
			} else if (dev.isUseDDNSid()) {
				holder.deviceInfoText.setText(dev.getDdnsid());
			} else {
				holder.deviceInfoText.setText(dev.getDeviceIP());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView deviceImg;
			TextView deviceText;
			TextView deviceInfoText;
			ImageView arrowImage;
		}
	}
}
