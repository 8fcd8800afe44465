package com.client.rxcamview.hd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.UserAccountManagerActivity;

/**
 * Content of MainFragmentActivity's "loginorrepair" tab, the tablet counterpart of the phone's
 * LoginOrRepairActivity: it leads to the cloud account screens through
 * UserAccountManagerActivity. The tab's title bar belongs to MainFragmentActivity, so the layout's
 * own head is hidden.
 */
public class LoginorRepairFragment extends Fragment {
	private static final String TAG = LoginorRepairFragment.class.getSimpleName();
	private View parentView;
	private Button mAccountBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.loginorrepair, container, false);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		parentView.findViewById(R.id.loginorrepair_head).setVisibility(View.GONE);
		mAccountBtn = (Button) parentView.findViewById(R.id.loginorrepair_account_btn);
		mAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserAccountManagerActivity.class);
				startActivity(intent);
			}
		});
	}
}
