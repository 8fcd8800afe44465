/*
 * Adapts a shared GroupInfo list to an expandable list. Device rows come from DevicesManager
 * lookups, and channel rows come from ChildInfo plus the adapter's own marks. The playing and
 * selected marks are strings of device name and channel, held in a synchronized set and a volatile
 * field, and every method that changes a mark ends in refresh(), which sends notifyDataSetChanged
 * to the main thread. The sync list holds ChildInfo objects but is searched by name and channel,
 * so its ticks still match a rebuilt group list. setFlagLiveOrPlayback decides which child widgets
 * show and whether offline channels can be picked.
 */
package com.client.rxcamview.hd.customadapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Device list of the tablet's live and playback pages (DragExpandableListView): groups are the
 * devices, after an optional favourites group, and children their channels. The fragments rebuild
 * the group list in place, so the adapter keeps its marks by device name and channel rather than on
 * the ChildInfo objects:
 * - channels playing in a window ("in use", set by PlayVideoViewerManager) show the playing icon;
 * - the channel of the selected window is highlighted;
 * - in playback, up to PLAYBACK_WINDOWS channels can be ticked for a search of their recordings
 *   at one time (the sync list).
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Cap on the sync list: with four channels ticked, ticking another sets isPlayChannelFull
	 * instead of adding it.
	 */
	private static final int PLAYBACK_WINDOWS = 4;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;
	private DevicesManager mDevicesManager;
	/**
	 * Bound to the main looper whatever thread builds the adapter, so refresh() can always reach
	 * the UI thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean isLive = true;
	private boolean isSync = false;
	/** True when the last tick was refused because the sync list was full. */
	private boolean isPlayChannelFull = false;
	/**
	 * Keys built by key(); synchronized because the marking methods may run off the main thread
	 * while getChildView reads the set.
	 */
	private Set<String> mUsingKeys = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Key of the highlighted channel, or null for none; volatile so a write from another thread is
	 * seen by the next draw.
	 */
	private volatile String mSelectKey;
	/**
	 * Ticked channels in tick order. getmSyncListChildList returns this list itself, so callers
	 * see later changes to it.
	 */
	private List<ChildInfo> mSyncListChildList = new ArrayList<ChildInfo>();

	public ExpandableListAdapter(Context context, List<GroupInfo> listGroups) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Kept by reference and read live on each call, so a list rebuilt in place shows after the
		// next notify.
		mListGroups = listGroups;
		mDevicesManager = DevicesManager.getInstance(context);
	}

	/**
	 * true for the live page, false for playback, which shows the sync check boxes and the days
	 * with recordings.
	 */
	public void setFlagLiveOrPlayback(boolean isLive) {
		this.isLive = isLive;
	}

	public boolean isSync() {
		return isSync;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public boolean getPlayChannelStatus() {
		return isPlayChannelFull;
	}

	public List<ChildInfo> getmSyncListChildList() {
		return mSyncListChildList;
	}

	/**
	 * Ticks or unticks a channel in the sync list. Ticking a fifth channel is refused and reported
	 * by getPlayChannelStatus().
	 */
	public void progressSyncListChild(int groupPosition, int childPosition) {
		ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
		// Cleared first so the flag describes only this call's outcome, including the early return
		// for a missing child.
		isPlayChannelFull = false;
		if (childInfo == null) {
			return;
		}
		int index = indexOfSyncChild(childInfo.getDeviceName(), childInfo.getChannel());
		// Example: with A/1 and B/2 ticked, clicking A/1 unticks it and clicking C/3 adds a third;
		// once four are ticked, a new channel is refused.
		if (index != -1) {
			mSyncListChildList.remove(index);
		} else if (mSyncListChildList.size() >= PLAYBACK_WINDOWS) {
			isPlayChannelFull = true;
		} else {
			mSyncListChildList.add(childInfo);
		}
		refresh();
	}

	/**
	 * Adding a key already in the set changes nothing but still redraws.
	 */
	public void addInUsingData(String deviceName, int channel) {
		mUsingKeys.add(key(deviceName, channel));
		refresh();
	}

	public void removeInUsingData(String deviceName, int channel) {
		String key = key(deviceName, channel);
		mUsingKeys.remove(key);
		// Stopping the highlighted channel also drops the highlight, so no stopped channel stays
		// selected.
		if (key.equals(mSelectKey)) {
			mSelectKey = null;
		}
		refresh();
	}

	/**
	 * Clears every playing mark and the highlight together.
	 */
	public void removeAllUsingDatas() {
		mUsingKeys.clear();
		mSelectKey = null;
		refresh();
	}

	/**
	 * Highlights the channel shown in the selected window.
	 */
	public void setSelectPosition(String deviceName, int channel) {
		// Replaces any earlier highlight; at most one channel is highlighted at a time.
		mSelectKey = key(deviceName, channel);
		refresh();
	}

	private static String key(String deviceName, int channel) {
		// The newline keeps the parts apart: "Cam1" channel 12 gives "Cam1\n12" and "Cam11"
		// channel 2 gives "Cam11\n2", which differ.
		return deviceName + "\n" + channel;
	}

	private int indexOfSyncChild(String deviceName, int channel) {
		for (int i = 0; i < mSyncListChildList.size(); i++) {
			ChildInfo childInfo = mSyncListChildList.get(i);
			if (childInfo.getChannel() == channel && childInfo.getDeviceName().equals(deviceName)) {
				return i;
			}
		}
		return -1;
	}

	/** The managers may report from worker threads; the list is redrawn on the main thread. */
	private void refresh() {
		// On the main thread the redraw is immediate; elsewhere it is queued and happens after
		// this call returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyDataSetChanged();
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public int getGroupCount() {
		return mListGroups == null ? 0 : mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		return listChilds == null ? 0 : listChilds.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (mListGroups == null || groupPosition < 0 || groupPosition >= mListGroups.size()) {
			return null;
		}
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any out-of-range group or child, or a null child list, yields null;
		// progressSyncListChild and isChildSelectable check for that.
		GroupInfo groupInfo = (GroupInfo) getGroup(groupPosition);
		if (groupInfo == null || groupInfo.getListChilds() == null || childPosition < 0
				|| childPosition >= groupInfo.getListChilds().size()) {
			return null;
		}
		return groupInfo.getListChilds().get(childPosition);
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
			convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
			holder = new GroupViewHolder();
			holder.stateImage = (ImageView) convertView.findViewById(R.id.device_status_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
			holder.ipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
			holder.portText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
			convertView.findViewById(R.id.multiselect_listview_img).setVisibility(View.GONE);
			convertView.findViewById(R.id.multiselect_listview_checkbox).setVisibility(View.GONE);
			convertView.findViewById(R.id.createqr_listview_checkbox).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		GroupInfo groupInfo = (GroupInfo) getGroup(groupPosition);
		holder.nameText.setText(groupInfo.getDeviceName());
		int arrow = isExpanded ? R.drawable.device_arrow_down : R.drawable.device_arrow_right;
		// The favourites group has no device behind it, so address and port are hidden and the
		// arrow always shows.
		if (groupInfo.isFavorite()) {
			holder.ipText.setVisibility(View.GONE);
			holder.portText.setVisibility(View.GONE);
			holder.stateImage.setImageResource(arrow);
			return convertView;
		}
		holder.ipText.setVisibility(View.VISIBLE);
		// Looked up by name on every draw, so a device removed from the database reads as deleted,
		// with the off icon and no port.
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
		if (device == null) {
			holder.ipText.setText(R.string.msg_device_delete);
			holder.portText.setVisibility(View.GONE);
			holder.stateImage.setImageResource(R.drawable.device_state_off);
			return convertView;
		}
		// DDNS devices show their id in place of an address and port.
		if (device.isUseDDNSid()) {
			holder.ipText.setText(mContext.getString(R.string.label_device_id) + ":" + device.getDdnsid());
			holder.portText.setVisibility(View.GONE);
		} else {
			holder.ipText.setText(device.getDeviceIP());
			holder.portText.setText(String.valueOf(device.getDevicePort()));
			holder.portText.setVisibility(View.VISIBLE);
		}
		// Logged-in devices show the expand arrow; others show the off icon in its place.
		holder.stateImage.setImageResource(device.isLogined() ? arrow : R.drawable.device_state_off);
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
			holder.daysText = (TextView) convertView.findViewById(R.id.live_channel_days_text);
			holder.syncCheck = (CheckBox) convertView.findViewById(R.id.channel_checkbox);
			// Ticks follow row clicks (progressSyncListChild), not taps on the box itself.
			holder.syncCheck.setClickable(false);
			convertView.findViewById(R.id.favorite_channel_check).setVisibility(View.GONE);
			// Saved once per row view so that a recycled, previously highlighted row can go back
			// to its normal text colour.
			holder.defaultTextColors = holder.channelText.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
		String key = key(childInfo.getDeviceName(), childInfo.getChannel());
		holder.channelText.setText(childInfo.getName());

		// The highlight overrides the alternating background: even rows use one selector, odd rows
		// the other.
		if (key.equals(mSelectKey)) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.live_list_sel_bg_color));
			holder.channelText.setTextColor(mContext.getResources().getColor(R.color.sel_channel_text_color));
		} else {
			convertView.setBackgroundResource(childPosition % 2 == 0 ? R.drawable.live_list_selector_color
					: R.drawable.live_list_selector);
			holder.channelText.setTextColor(holder.defaultTextColors);
		}

		// Offline comes first, so an offline channel shows the closed icon even when its key is
		// marked as playing.
		if (!childInfo.isOnline()) {
			holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_close);
		} else if (mUsingKeys.contains(key)) {
			holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_playing);
		} else {
			holder.channelIcon.setBackgroundResource(R.drawable.mini_channel);
		}

		if (isLive) {
			holder.syncCheck.setVisibility(View.GONE);
			holder.daysText.setVisibility(View.GONE);
		} else {
			holder.syncCheck.setVisibility(View.VISIBLE);
			// Recomputed from the sync list on every draw, because a recycled row still carries
			// the previous channel's tick.
			holder.syncCheck.setChecked(indexOfSyncChild(childInfo.getDeviceName(), childInfo.getChannel()) != -1);
			String days = childInfo.getDays();
			// A null or empty days string hides the text instead of leaving a blank line.
			if (days != null && days.length() > 0) {
				holder.daysText.setText(days);
				holder.daysText.setVisibility(View.VISIBLE);
			} else {
				holder.daysText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Offline channels cannot be picked in live view; playback can still search their recordings.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
		// Example: a missing child gives false; an offline channel gives false in live view and
		// true in playback.
		return childInfo != null && (!isLive || childInfo.isOnline());
	}

	class GroupViewHolder {
		ImageView stateImage;
		TextView nameText;
		TextView ipText;
		TextView portText;
	}

	class ChildViewHolder {
		ImageView channelIcon;
		TextView channelText;
		TextView daysText;
		CheckBox syncCheck;
		ColorStateList defaultTextColors;
	}
}
