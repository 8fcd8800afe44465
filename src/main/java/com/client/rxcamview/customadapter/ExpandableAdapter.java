/*
 * Shows devices as expandable groups and their channels as children, with optional checkboxes for
 * picking channels. The group and child views draw from the selection flags in GroupInfo and
 * ChildInfo; the two click listeners write those flags and end with notifyDataSetChanged, so the
 * views redraw from that data. When mFlag is set, a check is refused once four or more channels
 * are already selected, a days text is shown, offline channels stay pickable, and selections are
 * posted to mHandler. isFromPlayBack makes a group click clear every existing selection first.
 */
package com.client.rxcamview.customadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = ExpandableAdapter.class.getSimpleName();
	/**
	 * Message codes sent to mHandler: for a single add, arg1 is the group position and arg2 the
	 * child position; for a range add, arg1 is the group position and arg2 is 0.
	 */
	private static final int MSG_MONITOR_ADD_ACTION = 222;
	private static final int MSG_MONITOR_ADD_RANGE_ACTION = 225;
	private List<GroupInfo> groupList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * When true, each child's favorite checkbox is set from its favorite flag.
	 */
	private boolean mCheakable;
	private boolean isShowCheckBox;
	private DevicesManager devManager = null;
	/**
	 * Switches on the four-channel cap, the days text, the handler messages, and selection of
	 * offline channels.
	 */
	private boolean mFlag = false;
	private boolean isFromPlayBack;
	
	public ExpandableAdapter(Context ctx, List<GroupInfo> ls, Boolean ischeakable, boolean isShowCheckBox, boolean flag,boolean isFromPlayBack) {
		groupList = ls;
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		mCheakable = ischeakable;
		this.isShowCheckBox = isShowCheckBox;
		devManager = DevicesManager.getInstance(ctx);
		mFlag = flag;
		this.isFromPlayBack = isFromPlayBack;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A null group list, an out-of-range position or a missing child list all give null
		// instead of throwing.
		if (groupList != null && groupList.size() > groupPosition) {
			List<ChildInfo> childinfos = groupList.get(groupPosition)
					.getListChilds();
			if (childinfos != null && childinfos.size() > childPosition) {
				return childinfos.get(childPosition);
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getChild there is no bounds check on the group; a null child list counts as zero
		// children.
		List<ChildInfo> childinfos = groupList.get(groupPosition)
				.getListChilds();
		return childinfos == null ? 0 : childinfos.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_expandble_list_item,
					null);
			cv = new ChildViewHolder();
			cv.channelText = (TextView) convertView
					.findViewById(R.id.live_devicelist_channel_text);
			cv.channelIconImageView = (ImageView) convertView
					.findViewById(R.id.channel_icon_view);
			cv.favoriteCheakBox = (CheckBox) convertView
					.findViewById(R.id.favorite_channel_check);
			cv.channelCheckBox = (CheckBox) convertView
					.findViewById(R.id.channel_checkbox);
			cv.channelDaysText = (TextView) convertView
					.findViewById(R.id.live_channel_days_text);
			convertView.setTag(cv);
		} else {
			cv = (ChildViewHolder) convertView.getTag();
		}
		// Alternates row backgrounds: even child positions get the colored selector, odd ones the
		// plain one.
		if(childPosition % 2 ==0){
			convertView.setBackgroundResource(R.drawable.live_list_selector_color);
		}else{
			convertView.setBackgroundResource(R.drawable.live_list_selector);
		}
		
		ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
		cv.channelText.setText(childInfo.getName());
		if (mCheakable) {
			cv.favoriteCheakBox.setChecked(childInfo.getFavoriteFlag() == 1);
		}
		if (isShowCheckBox) {
			cv.channelCheckBox.setVisibility(View.VISIBLE);
			// The group and child positions ride on the checkbox so the one shared listener can
			// find the clicked child; it is set on every bind because rows are recycled.
			cv.channelCheckBox.setTag(new ChildPosInfo(groupPosition,childPosition));
			cv.channelCheckBox.setOnClickListener(onCheckBoxClickListener);
			// 重绘checkbox
			cv.channelCheckBox.setChecked(childInfo.isSelect());
		} else {
			cv.channelCheckBox.setVisibility(View.GONE);
		}
		// Offline channels outside mFlag mode get the closed icon and an unclickable box. The
		// other branches set clickable back to true because a recycled row may still carry false
		// from an offline channel.
		if (!mFlag && !childInfo.isOnline()) {
			cv.channelIconImageView.setBackgroundResource(R.drawable.mini_channel_close);
			if (isShowCheckBox) {
				cv.channelCheckBox.setClickable(false);
			}
		} else if (childInfo.isStop()) {
			cv.channelIconImageView.setBackgroundResource(R.drawable.mini_channel_playing);
			cv.channelCheckBox.setClickable(true);
		} else {
			cv.channelIconImageView.setBackgroundResource(R.drawable.mini_channel);
			cv.channelCheckBox.setClickable(true);
		}
		if (mFlag) {
			cv.channelDaysText.setVisibility(View.VISIBLE);
			cv.channelDaysText.setText(childInfo.getDays());
		} else {
			cv.channelDaysText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Optional; while it is null, selections are still recorded but no messages are sent.
	 */
	private Handler mHandler;
	
	public void setmHandler(Handler mHandler){
		this.mHandler = mHandler;
	}

	/**
	 * Written by getSelChildNum and read right after it by both click listeners.
	 */
	private int SelCount = 1;

	/**
	 * Starts at 1 to count the box just clicked, whose model flag is not set yet. Example: with
	 * four channels already selected, SelCount becomes 5, which is above 4, so a new check is
	 * refused.
	 */
	protected void getSelChildNum() {
		SelCount = 1;
		int GroudListSize = groupList.size();
		for (int i = 0; i < GroudListSize; i++) {
			GroupInfo groupInfo = groupList.get(i);
			int childListSize = groupInfo.getListChilds().size();
			List<ChildInfo> childList = groupInfo.getListChilds();

			for (int j = 0; j < childListSize; j++) {
				ChildInfo childInfo = childList.get(j);
				if (childInfo.isSelect()) {
					SelCount++;
				}
			}
		}
	}

	/**
	 * Reports whether any child is selected, stopping at the first one found; it also sets
	 * SelCount to 0, which both listeners recompute before reading it.
	 */
	protected boolean isHaveSelChild(GroupInfo groupInfo) {
		boolean isHave = false;
		SelCount = 0;
		int childListSize = groupInfo.getListChilds().size();
		List<ChildInfo> childList = groupInfo.getListChilds();

		for (int j = 0; j < childListSize; j++) {
			ChildInfo childInfo = childList.get(j);
			if (childInfo.isSelect()) {
				isHave = true;
				break;
			}
		}
		return isHave;
	}

	/**
	 * With mFlag, "all" means the selected count reaches min(size, 4): for example, six children
	 * with four selected gives true. Without mFlag, every child must be selected. An empty list
	 * gives true without mFlag and false with it.
	 */
	private boolean isAllSelChild(List<ChildInfo> listChilds) {
		int childListSize = listChilds.size();
		int maxSelNum = childListSize;
		if (childListSize > 0) {
			int selNum = 0;
			if (mFlag) {
				if (maxSelNum > 4) {
					maxSelNum = 4;
				}
			}
			for (int j = 0; j < childListSize; j++) {
				ChildInfo childInfo = listChilds.get(j);
				if (mFlag) {
					if (childInfo.isSelect()) {
						selNum++;
						if (maxSelNum == selNum) {
							return true;
						}
					}
				} else {
					if (!childInfo.isSelect()) {
						return false;
					}
				}
			}
		}
		return mFlag ? false : true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A null list or an out-of-range position gives null.
		if (groupList == null || groupList.size() <= groupPosition) {
			return null;
		} else {
			return groupList.get(groupPosition);
		}

	}

	@Override
	public int getGroupCount() {
		return groupList != null ? groupList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
			vh = new ViewHolder();
			vh.devImg = (ImageView) convertView.findViewById(R.id.device_status_img);
			vh.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
			vh.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
			vh.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
			vh.img = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
			vh.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.img.setVisibility(View.GONE);// 设备图标
		GroupInfo groupInfo = (GroupInfo) getGroup(groupPosition);
		if (isShowCheckBox) {
			vh.checkSelect.setVisibility(View.VISIBLE);
			vh.checkSelect.setTag(groupPosition);
			vh.checkSelect.setOnClickListener(onGroupCheckBoxClickListener);
			// 设置全选时 图标颜色
				if (isAllSelChild(groupInfo.getListChilds())) {
					vh.checkSelect.setButtonDrawable(R.drawable.sel_checkbox_selector);
				} else {
					if (isHaveSelChild(groupInfo)) {
						vh.checkSelect.setButtonDrawable(R.drawable.sel_checkbox_selector2);
					} else {
						vh.checkSelect.setButtonDrawable(R.drawable.channel_no_sel);
					}
				}
			vh.checkSelect.setChecked(groupInfo.isSelect());
		} else {
			vh.checkSelect.setVisibility(View.GONE);
		}

		vh.deviceText.setText(groupInfo.getDeviceName());

		// Non-favorite groups look up their device by name to show its address and login state;
		// the lookup result is used without a null check.
		if (!groupInfo.isFavorite()) {
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
			vh.deviceipText.setVisibility(View.VISIBLE);
			vh.deviceportText.setVisibility(View.VISIBLE);
			// Devices reached through a DDNS id show that id in place of an IP and port.
			if (!dev.isUseDDNSid()) {
				vh.deviceipText.setText(dev.getDeviceIP());
				vh.deviceportText.setText(String.valueOf(dev.getDevicePort()));
				
			} else {
				vh.deviceipText.setText(mContext.getString(R.string.label_device_id) + ":" + dev.getDdnsid());
				vh.deviceportText.setText("");
			}
			// For logged-in devices the arrow follows the expanded state; a device that is not
			// logged in gets the off icon and, if shown, a disabled group box.
			if (dev.isLogined()) {
				if (isExpanded) {
					vh.devImg.setBackgroundResource(R.drawable.device_arrow_down);
				} else{
					vh.devImg.setBackgroundResource(R.drawable.device_arrow_right);
				}
				if (isShowCheckBox) {
					vh.checkSelect.setEnabled(true);
				}
			} else {// 设备不在线，屏蔽设备checkbox
				if (isShowCheckBox) {
					vh.checkSelect.setEnabled(false);
				}
				vh.devImg.setBackgroundResource(R.drawable.device_state_off);
			}
			
		} else {
			// Favorite groups hide the address fields and the group checkbox entirely.
			vh.deviceipText.setVisibility(View.GONE);
			vh.deviceipText.setText("");
			vh.deviceportText.setVisibility(View.GONE);
			vh.deviceportText.setText("");
			vh.checkSelect.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
		// A child can be selected in mFlag mode or when its channel is online.
		return mFlag || childInfo.isOnline() ? true : false;
	}

	View.OnClickListener onCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 可勾选多个
			CheckBox checkBox = (CheckBox) v;
			// isChecked is the box's new state after the click. When a check is refused, the
			// redraw restores the box from the unchanged model, which undoes the tick.
			boolean isChecked = checkBox.isChecked();
			getSelChildNum();
			if (isChecked && SelCount > 4 && mFlag) {
				notifyDataSetChanged();
				CustomToast.makeText(
						mContext, R.string.msg_4_channel_selected,
						2000, 0).show();
			} else {

				ChildPosInfo childPosInfo = (ChildPosInfo) checkBox.getTag();
				// 设备名称选择框是否要选择
				GroupInfo groupInfo = (GroupInfo) getGroup(childPosInfo.groupPos);
				ChildInfo childInfo = groupInfo.getListChilds().get(childPosInfo.childPos);
				boolean isExistSelIdx = false;// 是否存在选中项
				int totalChilds = groupInfo.getListChilds().size();
				// In mFlag mode, a check on a group that has already reached its cap is discarded
				// simply by redrawing.
				if (isChecked && mFlag) {
					if (isAllSelChild(groupInfo.getListChilds())) {
						notifyDataSetChanged();
					} else {
						if (childPosInfo.childPos >= totalChilds) {
							notifyDataSetChanged();
						} else {
							// The child flag is stored first, then the group flag is set to
							// whether any of its children is still selected.
							childInfo.setSelect(isChecked);
							if (isExistSelChild(groupInfo.getListChilds())) {
								isExistSelIdx = true;
							}
							if (isExistSelIdx) {
								groupInfo.setSelect(true);
							} else {
								groupInfo.setSelect(false);
							}

							if (isChecked && mFlag) {
								if (childPosInfo.childPos < totalChilds) {
									// A single-channel add message goes out only for a new check
									// in mFlag mode with a handler set.
									if (mHandler != null) {
										Message msg = mHandler.obtainMessage();
										msg.what = MSG_MONITOR_ADD_ACTION;
										msg.arg1 = childPosInfo.groupPos;
										msg.arg2 = childPosInfo.childPos;
										mHandler.sendMessage(msg);
									}
								}
							}
							notifyDataSetChanged();
						}
					}
				} else {
					// Unchecks, and all checks outside mFlag mode, take this path with no
					// per-group cap.
					if (childPosInfo.childPos >= totalChilds) {
						notifyDataSetChanged();
					} else {
						childInfo.setSelect(isChecked);
						if (isExistSelChild(groupInfo.getListChilds())) {
							isExistSelIdx = true;
						}
						if (isExistSelIdx) {
							groupInfo.setSelect(true);
						} else {
							groupInfo.setSelect(false);
						}

						if (isChecked && mFlag) {
							if (childPosInfo.childPos < totalChilds) {
								if (mHandler != null) {
									Message msg = mHandler.obtainMessage();
									msg.what = MSG_MONITOR_ADD_ACTION;
									msg.arg1 = childPosInfo.groupPos;
									msg.arg2 = childPosInfo.childPos;
									mHandler.sendMessage(msg);
								}
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		}
	};

	private boolean isExistSelChild(List<ChildInfo> listChilds) {
		boolean isExist = false;
		int childListSize = listChilds.size();
		if (childListSize > 0) {
			for (int j = 0; j < childListSize; j++) {
				ChildInfo childInfo = listChilds.get(j);
				if (childInfo.isSelect()) {
					isExist = true;
					break;
				}
			}
		}

		return isExist;
	}

	View.OnClickListener onGroupCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox groupCheckBox = (CheckBox) v;
			boolean isChecked = groupCheckBox.isChecked();
			
			// In playback every selection is cleared first, so a group click replaces the previous
			// choice instead of adding to it.
			if(isFromPlayBack){
				clearExpandAdapter();
			}
			getSelChildNum();
			// After a playback clear, SelCount is 1, so this refusal cannot trigger there.
			if (isChecked && SelCount > 4 && mFlag) {
				notifyDataSetChanged();
				CustomToast.makeText(
						mContext, R.string.msg_4_channel_selected,
						2000, 0).show();

			} else {
				int position = (Integer) v.getTag();
				GroupInfo groupInfo = (GroupInfo) getGroup(position);
				groupInfo.setSelect(isChecked);
				int tSize = groupInfo.getListChilds().size();
				// 最多4个可选中
				if (mFlag && tSize > 4)
					tSize = 4;
				for (int i = 0; i < tSize; i++) {
					ChildInfo childInfo = groupInfo.getListChilds().get(i);
					// Offline children keep their flag unless mFlag is set.
					if (childInfo.isOnline() || mFlag) {
						// 设备不在线的子项 checkbox屏蔽
						childInfo.setSelect(isChecked);
					}
				}

				// Only a group check in mFlag mode posts the range message, naming the group in
				// arg1.
				if (isChecked && mFlag) {
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_MONITOR_ADD_RANGE_ACTION;
						msg.arg1 = position;
						msg.arg2 = 0;
						mHandler.sendMessage(msg);
					}
				}
				notifyDataSetChanged();
			}
		}
	};
	
	
	/**
	 * Resets every group and child flag without redrawing; the group listener's later
	 * notifyDataSetChanged does the redraw.
	 */
	private void clearExpandAdapter(){
		int groupCount = getGroupCount();
		for(int i=0;i<groupCount;i++){
			GroupInfo groupInfo = (GroupInfo) getGroup(i);
			groupInfo.setSelect(false);
			int count = groupInfo.getListChilds().size();
			for(int j=0;j<count;j++){
				ChildInfo childInfo = (ChildInfo) getChild(i, j);
				childInfo.setSelect(false);
			}
		}
	}

	/**
	 * Tag object carrying a child's group and child positions from getChildView to
	 * onCheckBoxClickListener.
	 */
	class ChildPosInfo {
		int groupPos;
		int childPos;

		public ChildPosInfo(int idx1, int idx2) {
			groupPos = 0;
			childPos = 0;
			groupPos = idx1;
			childPos = idx2;

		}
	}

	/**
	 * Caches a child row's views in its tag so recycled rows skip findViewById.
	 */
	class ChildViewHolder {
		TextView channelText;
		ImageView channelIconImageView;
		CheckBox favoriteCheakBox;
		CheckBox channelCheckBox;

		TextView channelDaysText;
	}

	/**
	 * Caches a group row's views in its tag, the same way as for child rows.
	 */
	class ViewHolder {
		ImageView devImg;
		ImageView img;
		TextView deviceText;
		TextView deviceipText;
		TextView deviceportText;
		CheckBox checkSelect;// 选择标示
	}
}
