package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.hd.activity.ConfCopyChannelLayout;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of the phone configuration pages that ConfigurationActivity starts. Each shows the tablet's
 * configuration layout for its page under a header, and handles the messages that layout sends to
 * its owner the way SettingFragment does: 911 opens the copy page (ConfCopyChannelLayout) in place
 * of the page, 912 brings the page back with the copy result, and back on a sub page returns to
 * the page and reloads it.
 */
public abstract class ConfLayoutActivity extends AppBaseActivity {
	private static final String TAG = ConfLayoutActivity.class.getSimpleName();

	protected Handler mHandler;
	private LinearLayout mContentLayout;
	/**
	 * The page's layout, created once in onCreate.
	 */
	private BaseLinearLayout mConfLayout;
	/**
	 * The sub page shown in place of the page (copy or user edit), or null while the page shows.
	 */
	private View mSubLayout;
	private ConfCopyChannelLayout mConfCopyChannelLayout;

	/**
	 * Creates the page's layout with the handler that receives its messages.
	 */
	protected abstract BaseLinearLayout createConfLayout(Handler handler);

	/**
	 * Calls the layout's onResume with the extras ConfigurationActivity passed (never null).
	 */
	protected abstract void resumeConfLayout(Bundle data);

	/**
	 * The header title string id of the page.
	 */
	protected abstract int getTitleId(Bundle data);

	/**
	 * Hands the copy result (message 912) to the layout; only pages with a copy button override it.
	 */
	protected void setCopyResult(int resultCode, ArrayList<Integer> selList) {
	}

	/**
	 * Title of the NVR and IPC stream pages, by the extra "stream_type": 0 main, 1 sub, 2 mobile.
	 */
	protected int streamTitleId(Bundle data) {
		int streamType = data.getInt("stream_type", Intents.CONF_MAIN_STREAM);
		if (streamType == Intents.CONF_SUB_STREAM) {
			return R.string.lable_sub_stream;
		} else if (streamType == Intents.CONF_MOBILE_STREAM) {
			return R.string.conf_menu_mobilestream;
		}
		return R.string.lable_main_stream;
	}

	/**
	 * Other messages of the layout; returns true when handled.
	 */
	protected boolean handleConfMessage(Message msg) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_layout_page);

		mHandler = new ProcessHandler(this);
		mContentLayout = (LinearLayout) findViewById(R.id.conf_page_content);
		setHeadListener();

		mConfLayout = createConfLayout(mHandler);
		showConfLayout(false);
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.conf_page_head);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		// Shown only on the copy page.
		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConfCopyChannelLayout != null && mSubLayout == mConfCopyChannelLayout) {
					mConfCopyChannelLayout.doCopyAction();
				}
			}
		});
	}

	protected Bundle getData() {
		Intent intent = getIntent();
		Bundle data = null;
		if (intent != null) {
			data = intent.getExtras();
		}
		if (data == null) {
			data = new Bundle();
		}
		return data;
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// Like the other configuration screens, the page reloads from the device on every resume;
		// a sub page on screen is left as it is.
		if (mSubLayout == null) {
			resumeConfLayout(getData());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * From a sub page back to the page, which reloads as SettingFragment reopens it; from the page
	 * out of the activity.
	 */
	private void goBack() {
		if (mSubLayout != null) {
			showConfLayout(true);
		} else {
			finish();
		}
	}

	/**
	 * Puts the page back on screen, reloading it from the device when resume is true.
	 */
	protected void showConfLayout(boolean resume) {
		mSubLayout = null;
		mHead.setTitle(R.string.undo, getTitleId(getData()), 0, 0);
		setContent(mConfLayout);
		if (resume) {
			resumeConfLayout(getData());
		}
	}

	/**
	 * Shows a sub page in place of the page; the caller sets the header.
	 */
	protected void showSubLayout(View layout) {
		mSubLayout = layout;
		setContent(layout);
	}

	private void setContent(View layout) {
		mContentLayout.removeAllViews();
		if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		mContentLayout.addView(layout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void showConfCopyChannelLayout(int type, int channelNum, int flag, ArrayList<Integer> selList) {
		if (mConfCopyChannelLayout == null) {
			mConfCopyChannelLayout = new ConfCopyChannelLayout(this, mHandler);
		}
		mHead.setTitle(R.string.undo, R.string.menu_copy_title, R.string.confirm, 0);
		mConfCopyChannelLayout.onResume(type, channelNum, flag, selList);
		showSubLayout(mConfCopyChannelLayout);
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfLayoutActivity> mWeakReference;

		public ProcessHandler(ConfLayoutActivity activity) {
			mWeakReference = new WeakReference<ConfLayoutActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ConfLayoutActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				// The page asks for copy targets: arg1 the copy type, arg2 the channel count, obj
				// its earlier selection, "flag" its title id.
				case Intents.SHOW_CONF_COPY_LAYOUT: {
					int flag = msg.getData().getInt("flag");
					activity.showConfCopyChannelLayout(msg.arg1, msg.arg2, flag, (ArrayList<Integer>) msg.obj);
					break;
				}
				// The copy page's result: arg1 the result code, obj the chosen rows. The page
				// comes back with its edits and is not reloaded.
				case Intents.SHOW_CONF_COPY_LAYOUT_RESULT: {
					activity.setCopyResult(msg.arg1, (ArrayList<Integer>) msg.obj);
					activity.showConfLayout(false);
					break;
				}
				default: {
					activity.handleConfMessage(msg);
					break;
				}
			}
		}
	}
}
