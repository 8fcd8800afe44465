/*
 * Presents a GroupInfo list, which setmListGroups can replace, with device details looked up in
 * DevicesManager each time a group row is drawn. Child rows reuse the live list's row layout,
 * hiding the days text and sync box and showing the favourite box. The adapter keeps no marks of
 * its own: every check comes from ChildInfo's favoriteFlag, so a changed flag appears on the next
 * redraw.
 */
package com.client.rxcamview.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;

import java.util.List;

/**
 * Favourites page of SettingFragment: every device is a group and its channels are the children,
 * each with a check box that shows whether the channel is a favourite (favoriteFlag 1). The box
 * only displays the state; a row click (SettingFragment) saves or deletes the favourite and sets
 * the box.
 */
public class FavoriteChannelExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;
	private DevicesManager mDevicesManager;

	public FavoriteChannelExpandableAdapter(Context context, List<GroupInfo> listGroups) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListGroups = listGroups;
		mDevicesManager = DevicesManager.getInstance(context);
	}

	/**
	 * Swaps the backing list without notifying; the new groups appear once the list is redrawn.
	 */
	public void setmListGroups(List<GroupInfo> listGroups) {
		mListGroups = listGroups;
	}

	@Override
	public int getGroupCount() {
		// A null group list counts as empty.
		return mListGroups == null ? 0 : mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		// A group whose child list is null counts as having no channels.
		return listChilds == null ? 0 : listChilds.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mListGroups.get(groupPosition).getListChilds().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favorite_channel_group, null);
			holder = new GroupViewHolder();
			holder.deviceName = (TextView) convertView.findViewById(R.id.favorite_channel_group_name_text);
			holder.deviceInfo = (TextView) convertView.findViewById(R.id.favorite_channel_group_info);
			holder.deviceImage = (ImageView) convertView.findViewById(R.id.favorite_item_img);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.favorite_channel_group_img);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		GroupInfo groupInfo = (GroupInfo) getGroup(groupPosition);
		holder.deviceName.setText(groupInfo.getDeviceName());
		// Looked up by name on every draw, so a device missing from the database reads as deleted
		// with the off icon.
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
		if (device == null) {
			holder.deviceInfo.setText(R.string.msg_device_delete);
			holder.deviceImage.setImageResource(R.drawable.list_device_off);
		} else {
			// DDNS devices show their id, others their IP address; this row shows no port.
			holder.deviceInfo.setText(device.isUseDDNSid() ? device.getDdnsid() : device.getDeviceIP());
			holder.deviceImage.setImageResource(device.isLogined() ? R.drawable.list_device : R.drawable.list_device_off);
		}
		holder.arrowImage.setImageResource(isExpanded ? R.drawable.device_arrow_down : R.drawable.device_arrow_right);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_expandble_list_item, null);
			holder = new ChildViewHolder();
			holder.channelIcon = (ImageView) convertView.findViewById(R.id.channel_icon_view);
			holder.channelText = (TextView) convertView.findViewById(R.id.live_devicelist_channel_text);
			holder.favoriteCheck = (CheckBox) convertView.findViewById(R.id.favorite_channel_check);
			// Taps go to the row, whose click handler keeps the database and the box in step.
			holder.favoriteCheck.setClickable(false);
			// This adapter alone shows the favourite box; the days text and the sync box from the
			// live list are hidden.
			holder.favoriteCheck.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.live_channel_days_text).setVisibility(View.GONE);
			convertView.findViewById(R.id.channel_checkbox).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
		holder.channelText.setText(childInfo.getName());
		holder.channelIcon.setBackgroundResource(childInfo.isOnline() ? R.drawable.mini_channel
				: R.drawable.mini_channel_close);
		// Only flag 1 means favourite; 0 or any other value leaves the box clear.
		holder.favoriteCheck.setChecked(childInfo.getFavoriteFlag() == 1);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every channel can be picked, offline ones included, so any channel can be made a
		// favourite.
		return true;
	}

	class GroupViewHolder {
		TextView deviceName;
		TextView deviceInfo;
		ImageView deviceImage;
		ImageView arrowImage;
	}

	class ChildViewHolder {
		ImageView channelIcon;
		TextView channelText;
		CheckBox favoriteCheck;
	}
}
