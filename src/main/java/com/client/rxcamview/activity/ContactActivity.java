/*
 * Shows ContactLinearLayout under a head whose back button closes the screen. The view is built
 * once in onCreate; each resume registers the activity with the application and onDestroy removes
 * it.
 */
package com.client.rxcamview.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.hd.activity.ContactLinearLayout;

/**
 * The "Contact us" screen that HelpActivity opens. Its content is ContactLinearLayout, the page
 * the tablet's HelpFragment shows for the same item.
 */
public class ContactActivity extends AppBaseActivity {
	private static final String TAG = ContactActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_layout_page);
		initView();
	}

	private void initView() {
		// mHead is inherited; the head is set up here once and nothing else updates it.
		mHead = (HeadLayout) findViewById(R.id.conf_page_head);
		mHead.setTitle(R.string.undo, R.string.title_contact, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.conf_page_content);
		// No reference is kept: the layout is built once here and never reloaded on resume.
		contentLayout.addView(new ContactLinearLayout(this), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		// Added on every resume and removed only in onDestroy, so the application may see the same
		// activity more than once.
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only calls super; the layout is not rebuilt here when the device rotates.
		super.onConfigurationChanged(newConfig);
	}
}
