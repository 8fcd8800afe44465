package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.rxcamview.R;

/**
 * The "Contact us" page: the app's name and version, and where to turn for help. HelpFragment
 * shows it beside the help menu, and the phone's ContactActivity shows it under its head. Only
 * the one-argument constructor inflates the layout.
 */
public class ContactLinearLayout extends LinearLayout {
	private Context mContext;
	private TextView mAppNameText;
	private TextView mVersionText;
	private TextView mContactText;

	public ContactLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactLinearLayout(Context context) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.contact, this, true);
		mContext = context;
		initView();
	}

	private void initView() {
		mAppNameText = (TextView) findViewById(R.id.contact_app_name);
		mVersionText = (TextView) findViewById(R.id.contact_version);
		mContactText = (TextView) findViewById(R.id.contact_message);
		mAppNameText.setText(R.string.app_name);
		mVersionText.setText(mContext.getString(R.string.contact_version, getVersionName()));
		mContactText.setText(R.string.contact_message);
	}

	/**
	 * The installed package's version name, or "" when it cannot be read.
	 */
	private String getVersionName() {
		String versionName = null;
		try {
			versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName == null ? "" : versionName;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
