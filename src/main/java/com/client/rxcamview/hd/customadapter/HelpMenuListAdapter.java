/*
 * Supplies the rows of the help menu list: seven fixed help topics, each a string resource id
 * paired by position with one of six drawables, so the last topic (privacy policy) has no icon.
 * getView inflates or reuses a setting row, hides its alarm badge, and fills in the text and icon.
 * Once setmSelectedTag has been given a positive string resource id, getView also highlights the
 * row whose text matches that string.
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

import java.util.ArrayList;
import java.util.List;

public class HelpMenuListAdapter extends BaseAdapter {
	private static final String TAG = HelpMenuListAdapter.class.getSimpleName ();
	/**
	 * Both lists are indexed by row position; listText sets the row count, and listImage may be
	 * shorter.
	 */
	private List<Integer> listText      = new ArrayList<Integer> ();// 显示字段的列表
	private List<Integer> listImage     = new ArrayList<Integer> ();// 图片ID
	private LayoutInflater   mInflater;
	private Context mContext;
	private ViewHolder mViewHolder;
	/**
	 * String resource id of the selected topic; -1 means nothing is selected, and any value not
	 * above 0 leaves row backgrounds untouched.
	 */
	private int mSelectedTag = -1;

	public HelpMenuListAdapter(Context ctx) {
		mContext = ctx;
		listText.clear ();
		listImage.clear ();
		mInflater = LayoutInflater.from (ctx);
		// 添加字段
		listText.add (R.string.help_summary);
		listText.add (R.string.help_live);
		listText.add (R.string.help_remote_playback);
		listText.add (R.string.help_local_playback);
		listText.add (R.string.help_img_mgr);
		listText.add (R.string.help_system_mgr);
		listText.add (R.string.help_privacypolicy_title);

		listImage.add (R.drawable.helpmenu_overview);
		listImage.add (R.drawable.helpmenu_liveview);
		listImage.add (R.drawable.helpmenu_remote);
		listImage.add (R.drawable.helpmenu_local);
		listImage.add (R.drawable.helpmenu_image);
		listImage.add (R.drawable.helpmenu_config);
	}

	@Override
	public int getCount () {
		// 返回列表的数量
		return listText.size ();
	}

	@Override
	public void notifyDataSetChanged () {
		super.notifyDataSetChanged ();
	}

	@Override
	public Object getItem (int position) {
		// Returns the position itself rather than a data object, so callers receive an Integer
		// index.
		return position;
	}

	@Override
	public long getItemId (int position) {
		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder ();
			convertView = mInflater.inflate (R.layout.setting_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById (R.id.setting_item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById (R.id.setting_item_name);
			mViewHolder.alarmCountIcon = (AlarmMsgTextLayout)convertView.findViewById (R.id.alarm_msg_count_icon_layout);
			mViewHolder.alarmCountIcon.setVisibility (View.GONE);
			// At inflation the view id becomes the topic's string resource id, so the row can be
			// identified from the view.
			convertView.setId (listText.get (position));
			convertView.setTag (mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag ();
		}

		mViewHolder.mTVItemName.setText(mContext.getResources().getString(listText.get(position)));
		// Position 6 has no drawable, so its image is made INVISIBLE rather than GONE, which keeps
		// the text aligned with the rows above.
		if (position < listImage.size()) {
			// Icons are drawn as the background, so any foreground drawable left on a recycled
			// view is cleared first.
			mViewHolder.mItemImg.setImageDrawable(null);
			mViewHolder.mItemImg.setBackgroundResource(listImage.get(position));
			mViewHolder.mItemImg.setVisibility (View.VISIBLE);
		} else {
			mViewHolder.mItemImg.setVisibility (View.INVISIBLE);
		}
		if (mSelectedTag > 0) {
			String itemName = mContext.getResources().getString(listText.get(position));
			// Matching is case-insensitive and by displayed text, not by resource id, so two
			// topics with equal text would both be highlighted.
			if (itemName.equalsIgnoreCase(mContext.getString(mSelectedTag))) {
				convertView.setBackgroundResource (R.color.live_list_sel_bg_color);
			} else {
				convertView.setBackgroundResource (R.color.transparent);
			}
		}
		return convertView;
	}

	/**
	 * Set the value of <code>mSelectedTag</code>
	 *
	 * @param mSelectedTag
	 */
	public void setmSelectedTag (int mSelectedTag) {
		this.mSelectedTag = mSelectedTag;
	}

	class ViewHolder {
		ImageView mItemImg;
		TextView mTVItemName;
		AlarmMsgTextLayout alarmCountIcon;
	}
}
