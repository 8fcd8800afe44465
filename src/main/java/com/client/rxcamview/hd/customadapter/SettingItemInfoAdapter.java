/*
 * Builds the settings menu rows from the str_arr_setting string array. It keeps the device
 * management, favorites and alarm entries, each with a normal and a highlighted icon, and drops
 * the help and view-config entries. getView fills a reused row with the name and uses the
 * highlighted icon and background for the row whose name matches the string resource in
 * mSelectedTag. On the alarm row it shows a badge with the count of unselected alarms from
 * PNotificationService. The list is built once in the constructor, so a change to the array is
 * seen only by a new adapter.
 */
package com.client.rxcamview.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.AlarmMsgTextLayout;
import com.client.rxcamview.service.PNotificationService;

import java.util.ArrayList;
import java.util.List;

public class SettingItemInfoAdapter extends BaseAdapter {
	private static final String TAG = SettingItemInfoAdapter.class.getSimpleName ();
	/**
	 * Built once from resources; SettingItem values appear in array order.
	 */
	List<SettingItem> itemList;
	private Context mContext;
	private ViewHolder mViewHolder;
	private LayoutInflater mInflater;
	/**
	 * String resource id of the selected menu title; values not above 0 mean no selection, and
	 * every row then shows its normal icon.
	 */
	private int mSelectedTag = -1;

	public SettingItemInfoAdapter(Context c){
		mContext = c;
		this.itemList = getSettingItemList();
		mInflater = LayoutInflater.from (mContext);
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder ();
			convertView = mInflater.inflate (R.layout.setting_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById (R.id.setting_item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById (R.id.setting_item_name);
			mViewHolder.alarmCountIcon = (AlarmMsgTextLayout)convertView.findViewById (R.id.alarm_msg_count_icon_layout);
			convertView.setTag (mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag ();
		}
		SettingItem item = (SettingItem) getItem (position);
		// Sets the view id to the item's normal icon drawable id on every bind, so rows can be
		// told apart by view id; the alarm row is recognised by this same drawable id below.
		convertView.setId (item.itemImag);
		mViewHolder.mTVItemName.setText (item.itemName);
		if (mSelectedTag > 0){
			// Compares the displayed name with the selected string, ignoring case.
			if (item.itemName.equalsIgnoreCase(mContext.getString(mSelectedTag))){
				convertView.setBackgroundResource (R.color.live_list_sel_bg_color);
				mViewHolder.mItemImg.setImageResource (item.itemImageOn);
			} else {
				convertView.setBackgroundResource (R.color.transparent);
				mViewHolder.mItemImg.setImageResource (item.itemImag);
			}
		} else {
			convertView.setBackgroundResource (R.color.transparent);
			mViewHolder.mItemImg.setImageResource (item.itemImag);
		}

		// The badge appears on the alarm row only when the alarm list exists and at least one
		// alarm is not selected. Otherwise it is hidden, so a recycled row never shows a stale
		// count.
		if (R.drawable.config_menu_alarm == item.itemImag && null != PNotificationService.mAlarmInfoList
				&& PNotificationService.getAlarmListNotSel() > 0){
			mViewHolder.alarmCountIcon.setVisibility (View.VISIBLE);
			mViewHolder.alarmCountIcon.getButtonFloatText ().getTextView ().setText (String.valueOf (PNotificationService.getAlarmListNotSel()));
		} else {
			mViewHolder.alarmCountIcon.setVisibility (View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return this.itemList == null ? 0 : this.itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itemList == null ? null : this.itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id -1, so position or the view id must be used to identify a row.
		return -1;
	}
	/**
	 * Pairs a menu title with its normal and highlighted drawable ids; itemImag also serves as the
	 * row's view id.
	 */
	public class SettingItem{
		public String itemName;
		public int itemImag;
		private int itemImageOn;
		public SettingItem(String itemName, int img, int itemImageOn){
			this.itemName = itemName;
			this.itemImag = img;
			this.itemImageOn = itemImageOn;
		}
	}
	private List<SettingItem> getSettingItemList() {
		List<SettingItem> itemList = new ArrayList<SettingItem>();
		SettingItem item = null;
		// Titles are matched by exact, case-sensitive comparison with individual string resources,
		// so an array entry must equal its resource string to get an icon.
		String[] items = mContext.getResources().getStringArray(R.array.str_arr_setting);
		for (int i = 0; i < items.length; i++) {
			if(mContext.getString(R.string.title_menu_device).equals(items[i])){
				item = new SettingItem(items[i], R.drawable.setting_devicemanage, R.drawable.setting_devicemanage_on);
			}else if(mContext.getString(R.string.title_favorites).equals(items[i])){
				item = new SettingItem(items[i], R.drawable.setting_myfavorites, R.drawable.setting_myfavorites_on);
			} else if (mContext.getString(R.string.title_menu_alarm).equals(items[i])) {
				item = new SettingItem(items[i], R.drawable.config_menu_alarm, R.drawable.config_menu_alarm_on);
			} else if(mContext.getString(R.string.title_menu_help).equals(items[i])){
				// Help and view-configuration titles set item to null so the check below skips
				// them.
				item = null;
			} else if(mContext.getString(R.string.title_config_view).equals(items[i])){
				item = null;
			}
			if (item != null) {
				itemList.add(item);
			}
		}
		return itemList;
	}

	public class ViewHolder{
		public ImageView mItemImg;
		public TextView mTVItemName;
		public AlarmMsgTextLayout alarmCountIcon;
	}

	/**
	 * Answer the value of <code>mSelectedTag</code>
	 *
	 * @return the mSelectedTag
	 */
	public int getmSelectedTag () {
		return mSelectedTag;
	}

	/**
	 * Set the value of <code>mSelectedTag</code>
	 * 
	 * @param mSelectedTag
	 *            the mSelectedTag to set
	 */
	public void setmSelectedTag (int mSelectedTag) {
		this.mSelectedTag = mSelectedTag;
	}
}
