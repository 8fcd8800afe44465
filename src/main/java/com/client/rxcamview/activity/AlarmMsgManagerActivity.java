/*
 * Lists the alarm messages held in the notification service's shared static list, and lets the
 * user replay an alarm's video through that service or delete one alarm or all of them.
 * onActivityCreated looks up the widgets, wires the header buttons and attaches the item
 * listeners, while onResume creates the adapter once and redraws it. Every delete path changes the
 * static list directly, then calls changeState to redraw the list and refreshAlarmIcon to update
 * the header. selList collects alarms ticked in the rows' checkboxes; they are matched by field
 * values rather than by identity, both when ticking and when deleting.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.viewdata.AlarmInfo;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;

import java.util.ArrayList;
import java.util.List;

public class AlarmMsgManagerActivity extends AppBaseFragment{
	
	private static final String TAG = AlarmMsgManagerActivity.class.getSimpleName();
	private View parentView;
	private ResideMenu resideMenu;
	private ListView  listView = null;
	private DeviceAdapter deviceAdapter = null;
	private LinearLayout multiSelectToolbar = null;
	private ButtonIconText device_del;
	private ButtonIconText device_clear;
	private ButtonIconText device_select_cancle;
	/**
	 * Alarms ticked for partial deletion. The row checkbox listener adds and removes entries,
	 * delDevice("PART") reads it, and delDevice("ALL") empties it.
	 */
	private List<AlarmInfo> selList = new ArrayList<AlarmInfo>();
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// The root view is kept because initView and setHeadListener find their widgets in it,
			// so both must run after this method.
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
		 // initView must come before selectChildEvent, which attaches listeners only when listView
		 // has already been found; the adapter itself is attached later, in onResume.
		 initView();
		 setHeadListener();
		 selectChildEvent();
	 }
	 
	 /**
	  * Description: 添加头部监听器
	 */
	private void setHeadListener() {
		// mHead is inherited from AppBaseFragment; assigning it here lets the base onResume and
		// refreshAlarmIcon update this header.
		mHead = (HeadLayout)parentView.findViewById(R.id.devicemanager_head);
		mHead.setTitle(R.string.home, R.string.title_menu_alarm, 0, R.drawable.titlebar_setting);
		mHead.mUndoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is fetched lazily from the host on the first tap, so the host activity
				// must be a MainActivity; the reference is cached until onDestroy drops it.
				if (resideMenu == null) {
					resideMenu =((MainActivity)getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.config_menu_device);
			}
		});
		
		mHead.mNextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AlarmManagerActivity.class));
			}
		});
	}
	 
	 /**
	  * Description:初始化视图
	 */
	private void initView() {
		listView = (ListView)parentView.findViewById(R.id.devicelistview);
		multiSelectToolbar = (LinearLayout)parentView.findViewById(R.id.device_multiselect_bar);
		// The toolbar starts with only the clear button visible; the delete and cancel buttons are
		// laid out but invisible.
		multiSelectToolbar.setVisibility(View.VISIBLE);
		device_del = (ButtonIconText)parentView.findViewById(R.id.device_del_btn);
		device_del.setVisibility(View.INVISIBLE);
		device_clear = (ButtonIconText)parentView.findViewById(R.id.device_clear_btn);
		device_clear.setVisibility(View.VISIBLE);
		device_select_cancle = (ButtonIconText)parentView.findViewById(R.id.device_edit_cancle);
		device_select_cancle.setVisibility(View.INVISIBLE);
		
		device_del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the ticked alarms, then redraws the list and the header icon, the same
				// three steps every delete path follows.
				delDevice("PART");
				changeState();
				refreshAlarmIcon();
			}
		});
		
		device_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing happens only on accept; the cancel listener is empty, so cancelling
				// just closes the dialog.
				Dialog dialog = new Dialog(getActivity(), getString(R.string.del_alarm_title),getString(R.string.push_clearall), getString(R.string.bt_cancel),getString(R.string.confirm));
				dialog.setOnAcceptButtonClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delDevice("ALL");
						changeState();
						refreshAlarmIcon();
					}
				});
				dialog.setOnCancelButtonClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				dialog.show();
				
			}
		});
		
		device_select_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toolbar is hidden only if it is currently on screen, and the list is redrawn
				// either way.
				if (multiSelectToolbar.isShown()) {
					multiSelectToolbar.setVisibility(View.GONE);
				}
				changeState();
			}
		});
	}
	
	private void selectChildEvent() {
		if (listView != null) {
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int groupPosition, long id) {
					// A tap sends the alarm's fields as extras to the notification service, with
					// the play-alarm-video action, through startService.
					Intent intent = new Intent(getActivity(),PNotificationService.class);
		    		Bundle data = new Bundle();
		    		// The clicked position indexes the static list directly, which matches the row
		    		// order because getCount and getView read the same list.
		    		AlarmInfo alarmInfo = PNotificationService.mAlarmInfoList.get(groupPosition);
					// Because the flag is set before it is read, the "select" extra is always true
					// here, and the row is drawn in the selected colour the next time getView
					// runs.
					alarmInfo.setSelect(true);
					data.putString("devicename", alarmInfo.getDeviceName());//设备名称
					data.putString("channel", alarmInfo.getChannel());
					data.putLong("play_time", alarmInfo.getPlayTime());
					data.putString("title_str", alarmInfo.getAlarmTypeMsg()); //告警类型
					data.putString("msg_str", alarmInfo.getMsg()); //告警内容
					data.putBoolean("select", alarmInfo.isSelect());
					data.putInt("pushType", alarmInfo.getPushType());
					
		    		intent.putExtras(data);
					intent.setAction("com.raysharp.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
		    		getActivity().startService(intent);
				}
			});
			
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Copied into a final local so the accept listener, which runs later, can use
					// it.
					final int pos = position;
					Dialog dialog = new Dialog(getActivity(), getString(R.string.del_alarm_title),getString(R.string.delete_alarm_msg), getString(R.string.bt_cancel),getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The size is read again when the user accepts. If the list has shrunk
							// in the meantime, for example to 0 after a clear, then 3 < 0 fails
							// for a press on row 3, and nothing is removed or refreshed.
							int size =PNotificationService.mAlarmInfoList.size();
						       if(pos<size){
						    	   PNotificationService.mAlarmInfoList.remove(pos);
						    	   changeState();
						    	   refreshAlarmIcon();
						       }
						}
					});
					dialog.setOnCancelButtonClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					dialog.show();
					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
		}
	}
	
	

	/**
	 * @Description: 删除设备
	 * @param delType ALL全部删除， PART部分删除
	 */
	private void delDevice(String delType) {
		// "ALL" empties both the shared list and the selection; any string other than "ALL" or
		// "PART" changes nothing.
		if ("ALL".equals(delType)) {
			PNotificationService.mAlarmInfoList.clear();
			selList.clear();
		}
		
		
		if ("PART".equals(delType)) {
			// For each ticked alarm, the first shared-list entry with equal device name, message,
			// type message, type, channel and play time is removed. The break leaves the inner
			// for-each loop right after the removal, so the iterator is not advanced over a
			// changed list. If two entries match one ticked alarm, only the first is removed.
			if (selList.size() > 0) {
				for (AlarmInfo alarmInfoSel : selList) {
					for (AlarmInfo alarmInfo : PNotificationService.mAlarmInfoList) {
						if (alarmInfoSel.getDeviceName().equals(alarmInfo.getDeviceName()) && alarmInfoSel.getMsg().equals(alarmInfo.getMsg()) && alarmInfoSel.getAlarmTypeMsg().equals(alarmInfo.getAlarmTypeMsg())
								&& alarmInfoSel.getAlarmType() == alarmInfo.getAlarmType() && alarmInfoSel.getChannel() == alarmInfo.getChannel() && alarmInfoSel.getPlayTime() == alarmInfo.getPlayTime()
								) {
							PNotificationService.mAlarmInfoList.remove(alarmInfo);
							break;
						}
					}
				}
			}
		}
		
	}

	/**
	 * @Description: 刷新状态
	 */
	public void changeState() {
		// The adapter is null until the first onResume, so calls made before then do nothing.
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}
	
	 @Override
	 public void onResume() {
		 super.onResume();
		 // The adapter is built once per fragment instance; later resumes only redraw, which picks
		 // up alarms added to the shared list while the fragment was away.
		 if (deviceAdapter == null) { 
			 deviceAdapter = new DeviceAdapter(getActivity());
			 listView.setAdapter(deviceAdapter);
		}
		changeState();
	 }
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
	 }
	 
	 @Override
	 public void onDestroy() {
		 // Drops the cached menu obtained from the host activity.
		 resideMenu = null;
		 super.onDestroy();
	 }
	 
	/**
	 * Description: 消息adapter
	 */
	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// The count is read live from the shared static list, which is the adapter's only
			// data, so it reflects additions and removals made anywhere.
			int len = PNotificationService.mAlarmInfoList.size();
			return len;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the alarm; callers read the alarm from
			// PNotificationService.mAlarmInfoList by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder cache;
			// Row views are looked up once when a row is inflated and kept in a holder in its tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarmmsg_listview_item, null);
				cache = new ViewHolder();
				cache.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
				cache.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
				cache.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
				cache.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
				cache.deviceportText.setVisibility(View.GONE);
				cache.arrowImage = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
				cache.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
				cache.checkSelect.setSelected(false);
				// The position is stored in the checkbox tag only when the row is first inflated;
				// the checked listener below reads its list index from this tag.
				cache.checkSelect.setTag(position);
				convertView.setTag(cache);
			} else {
				cache = (ViewHolder) convertView.getTag();
			}
			final AlarmInfo alarmInfo = PNotificationService.mAlarmInfoList.get(position);
			cache.deviceText.setText(alarmInfo.getAlarmTypeMsg());//告警类型信息
			cache.deviceipText.setText(alarmInfo.getMsg());//告警内容
			// Alarms flagged as selected, which happens when their item is tapped, use the
			// selected text colour for both lines, and the rest use the unselected colour.
			if (alarmInfo.isSelect()) {
				cache.deviceText.setTextColor(getResources().getColor(R.color.item_text_color));
				cache.deviceipText.setTextColor(getResources().getColor(R.color.item_text_color));
			} else {
				cache.deviceText.setTextColor(getResources().getColor(R.color.alarm_item_no_sel_color));
				cache.deviceipText.setTextColor(getResources().getColor(R.color.alarm_item_no_sel_color));
			}
			
			// The listener is replaced on every bind. It searches selList for an alarm with the
			// same six field values and then updates the selection.
			cache.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int position =(Integer)buttonView.getTag();
					AlarmInfo alarmInfo = PNotificationService.mAlarmInfoList.get(position);
					//判断是否在删除列表selList中存在
					boolean isExist = false;
					for (AlarmInfo alarmInfoSel : selList) {
						if (alarmInfoSel.getDeviceName().equals(alarmInfo.getDeviceName()) && alarmInfoSel.getMsg().equals(alarmInfo.getMsg()) && alarmInfoSel.getAlarmTypeMsg().equals(alarmInfo.getAlarmTypeMsg())
								&& alarmInfoSel.getAlarmType() == alarmInfo.getAlarmType() && alarmInfoSel.getChannel() == alarmInfo.getChannel() && alarmInfoSel.getPlayTime() == alarmInfo.getPlayTime()
								) {
							isExist = true;
							break;
						}
					}
					// Ticked and not yet present adds the alarm; present, whether ticked or not,
					// removes it; unticked and absent changes nothing.
					if (isChecked && !isExist) {//选中并且不存在于删除列表中，则添加到删除列表中
						selList.add(alarmInfo);
					} else if (isExist) {
						selList.remove(alarmInfo);
					}
				}
			});
			// Checkboxes are always hidden and the arrow shown, so in this screen rows are drawn
			// without a selection box.
			cache.checkSelect.setVisibility(View.GONE);
			cache.arrowImage.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		class ViewHolder {
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			TextView deviceportText;
			CheckBox checkSelect;
			ImageView arrowImage;
		}
	}
}
