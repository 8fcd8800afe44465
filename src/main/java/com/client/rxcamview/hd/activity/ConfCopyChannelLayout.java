package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the channels, or the days of the week, that a configuration page copies its current
 * settings to. The page asks for it with message 911 (arg1 the copy type, arg2 the channel count,
 * obj its previous selection, "flag" its title string id); doCopyAction answers with message 912.
 */
public class ConfCopyChannelLayout extends BaseLinearLayout {
	private static final String TAG = ConfCopyChannelLayout.class.getSimpleName();

	/**
	 * Copy types, as the pages send them in arg1 of message 911.
	 */
	private static final int TYPE_CHANNEL = 0;
	private static final int TYPE_WEEK = 1;

	/**
	 * Result codes of message 912, as the pages' setResult reads them.
	 */
	private static final int RESULT_CHANNEL = 10001;
	private static final int RESULT_WEEK = 10002;

	private Context mContext;
	private Handler mHandler;
	private ListView mCopyListView;
	/**
	 * The adapter wraps this list, so it is changed in place and the adapter notified.
	 */
	private List<String> mItemsList = new ArrayList<String>();
	private ArrayAdapter<String> mCopyAdapter;
	private int mType = TYPE_CHANNEL;
	private int mFlag;

	public ConfCopyChannelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfCopyChannelLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_copy_channel, this, true);
		mContext = context;
		mHandler = handler;
		initView();
	}

	private void initView() {
		mCopyListView = (ListView) findViewById(R.id.copy_channel_listview);
		mCopyAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_multiple_choice, mItemsList);
		mCopyListView.setAdapter(mCopyAdapter);
		mCopyListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Lists channel 1 to channelNum for type 0, or the seven days for type 1, and checks the rows
	 * of the earlier selection. Rows are indexed like the page's channel and week spinners.
	 */
	public void onResume(int type, int channelNum, int flag, ArrayList<Integer> selList) {
		mType = type;
		mFlag = flag;

		mItemsList.clear();
		if (mType == TYPE_WEEK) {
			String[] weeks = getResources().getStringArray(R.array.schedule_week_arr_sel);
			for (String week : weeks) {
				mItemsList.add(week);
			}
		} else {
			String temp = mContext.getString(R.string.conf_dev_channel_name_text);
			for (int i = 1; i <= channelNum; i++) {
				mItemsList.add(temp + i);
			}
		}
		mCopyAdapter.notifyDataSetChanged();

		mCopyListView.clearChoices();
		if (selList != null) {
			for (Integer position : selList) {
				if (position != null && position >= 0 && position < mItemsList.size()) {
					mCopyListView.setItemChecked(position, true);
				}
			}
		}
	}

	/**
	 * The title string id of the page that opened this one.
	 */
	public int getmFlag() {
		return mFlag;
	}

	/**
	 * Sends message 912: arg1 10001 for channels or 10002 for days, arg2 the flag, obj a new list of
	 * the checked row indices. The page's own list is not changed here.
	 */
	public void doCopyAction() {
		ArrayList<Integer> selList = new ArrayList<Integer>();
		SparseBooleanArray checked = mCopyListView.getCheckedItemPositions();
		if (checked != null) {
			int size = mItemsList.size();
			for (int i = 0; i < size; i++) {
				if (checked.get(i)) {
					selList.add(i);
				}
			}
		}

		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Intents.SHOW_CONF_COPY_LAYOUT_RESULT;
			msg.arg1 = (mType == TYPE_WEEK) ? RESULT_WEEK : RESULT_CHANNEL;
			msg.arg2 = mFlag;
			msg.obj = selList;
			mHandler.sendMessage(msg);
		}
	}
}
