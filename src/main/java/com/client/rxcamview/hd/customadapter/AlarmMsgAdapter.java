package com.client.rxcamview.hd.customadapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.service.PNotificationService;
import com.client.rxcamview.viewdata.AlarmInfo;
import com.gc.materialdesign.views.Dialog;

/**
 * Alarm messages of SettingFragment. Rows are PNotificationService.mAlarmInfoList in its own order
 * (row clicks index that list directly); a message already opened is drawn in the normal text
 * colour, a new one in the alarm colour.
 */
public class AlarmMsgAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	public AlarmMsgAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The rows are read from the shared list, so refreshing is redrawing.
	 */
	public void refreshList() {
		notifyDataSetChanged();
	}

	/**
	 * Asks before deleting one message. The list can change while the dialog is open, so the
	 * position is checked again on confirm. Other screens learn of the change through the
	 * REFRESH_ALARM_MSG broadcast, which also updates the alarm count icons.
	 */
	public void showDelDialog(final int position) {
		Dialog dialog = new Dialog(mContext, mContext.getString(R.string.del_alarm_title),
				mContext.getString(R.string.delete_alarm_msg), mContext.getString(R.string.bt_cancel),
				mContext.getString(R.string.confirm));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position >= 0 && position < PNotificationService.mAlarmInfoList.size()) {
					PNotificationService.mAlarmInfoList.remove(position);
					notifyDataSetChanged();
					Intent intent = new Intent("com.raysharp.intent.action.REFRESH_ALARM_MSG");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
		});
		dialog.show();
	}

	@Override
	public int getCount() {
		return PNotificationService.mAlarmInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return PNotificationService.mAlarmInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alarmmsg_listview_item, null);
			holder = new ViewHolder();
			holder.typeText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
			holder.msgText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
			convertView.findViewById(R.id.multiselect_listview_deviceport).setVisibility(View.GONE);
			convertView.findViewById(R.id.multiselect_listview_checkbox).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlarmInfo alarmInfo = PNotificationService.mAlarmInfoList.get(position);
		holder.typeText.setText(alarmInfo.getAlarmTypeMsg());
		holder.msgText.setText(alarmInfo.getMsg());
		int color = mContext.getResources().getColor(
				alarmInfo.isSelect() ? R.color.item_text_color : R.color.alarm_item_no_sel_color);
		holder.typeText.setTextColor(color);
		holder.msgText.setTextColor(color);
		return convertView;
	}

	class ViewHolder {
		TextView typeText;
		TextView msgText;
	}
}
