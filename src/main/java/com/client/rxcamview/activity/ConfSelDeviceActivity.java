/*
 * A settings-section fragment that inflates the shared configuration page and puts a
 * ConfSelDeviceLayout into its content area under a head whose button opens MainActivity's side
 * menu. The layout and DevicesManager both report through one ProcessHandler: a device pick starts
 * ConfigurationActivity, and login success or loss makes the layout redraw its states.
 * onCreateView must run before onActivityCreated, which builds the layout and head from the
 * inflated view, and onResume then re-registers the handler and refreshes the layout.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.hd.activity.ConfSelDeviceLayout;

import java.lang.ref.WeakReference;

/**
 * Device picker of the settings section: the tablet's ConfSelDeviceLayout under the phone's head.
 * A logged-in device (message 908) opens ConfigurationActivity with its name in "devicename".
 */
public class ConfSelDeviceActivity extends AppBaseFragment {
	private static final String TAG = ConfSelDeviceActivity.class.getSimpleName();
	private View parentView;
	private ResideMenu resideMenu;
	/**
	 * Built in onActivityCreated; onResume and the handler call it without a null check, so they
	 * depend on the framework calling onActivityCreated first.
	 */
	private ConfSelDeviceLayout mConfSelDeviceLayout = null;
	private Handler mHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because onActivityCreated and setHeadListener look up the content area and the head
		// inside it.
		parentView = inflater.inflate(R.layout.conf_layout_page, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setHeadListener assigns mHead, which the base class uses in onResume.
		mHandler = new ProcessHandler(this);
		// The layout is given the handler, so its device picks come back as messages to
		// ProcessHandler.
		mConfSelDeviceLayout = new ConfSelDeviceLayout(getActivity(), mHandler);
		((LinearLayout) parentView.findViewById(R.id.conf_page_content)).addView(mConfSelDeviceLayout,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setHeadListener();
	}

	private void setHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.conf_page_head);
		mHead.setTitle(R.string.home, R.string.title_config_view, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetched on the first tap only; the cast requires the host activity to be
				// MainActivity.
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.menu_settting);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login results (601) and losses (602) are reported here again, as ConfigurationActivity
		// replaces the handler with its own while shown.
		DevicesManager.getInstance(getActivity()).setAddDevHandler(mHandler);
		mConfSelDeviceLayout.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		mHandler = null;
		resideMenu = null;
		super.onDestroy();
	}

	/**
	 * Holds the fragment weakly, so queued messages do not keep a destroyed fragment alive; once
	 * it is collected, messages are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfSelDeviceActivity> mWeakReference;

		public ProcessHandler(ConfSelDeviceActivity confSelDeviceFragment) {
			mWeakReference = new WeakReference<ConfSelDeviceActivity>(confSelDeviceFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfSelDeviceActivity mConfSelDeviceActivity = mWeakReference.get();
			if (mConfSelDeviceActivity != null) {
				// Message codes not listed below are ignored.
				switch (msg.what) {
					// A logged-in device was picked.
					case Intents.SHOW_CONF_DEV_LAYOUT: {
						Intent intent = new Intent(mConfSelDeviceActivity.getActivity(), ConfigurationActivity.class);
						// The whole message bundle becomes the extras, so every key the layout put
						// in it reaches ConfigurationActivity unchanged.
						intent.putExtras(msg.getData());
						mConfSelDeviceActivity.startActivity(intent);
						break;
					}
					// A device logged in or was lost: redraw its status icon.
					case Intents.ADD_DEV_CON_SUCCESSFUL:
					case Intents.ADD_DEV_CON_FAIL:
						mConfSelDeviceActivity.mConfSelDeviceLayout.changeState();
						break;
				}
			}
		}
	}
}
