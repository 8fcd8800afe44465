/*
 * Wires the fragment's layout to two buttons. The header's back button opens the host's side menu
 * at this section, and the body's button starts the account screens. onCreateView must run before
 * onActivityCreated, because both wiring steps look up views in the layout it keeps in parentView.
 */
package com.client.rxcamview.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ResideMenu;

/**
 * Cloud account section of the menu (R.drawable.menu_repair). It leads to the account screens:
 * UserAccountManagerActivity offers login or registration, and those screens lead on to password
 * reset and e-mail lookup.
 */
public class LoginOrRepairActivity extends AppBaseFragment {
	private static final String TAG = LoginOrRepairActivity.class.getSimpleName();
	private View parentView;
	private ResideMenu resideMenu;
	private Button mAccountBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is kept in parentView, because the header and the button are found in it
		// later, after onCreateView has returned.
		parentView = inflater.inflate(R.layout.loginorrepair, container, false);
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
		initView();
		setHeadListener();
	}

	private void setHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.loginorrepair_head);
		mHead.setTitle(R.string.home, R.string.title_cloud_account, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The side menu is fetched on the first tap rather than at creation, and is then
				// cached. The cast assumes the host activity is MainActivity.
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.menu_repair);
			}
		});
	}

	private void initView() {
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

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Drops the cached menu reference so the destroyed fragment no longer holds it. A
		// recreated fragment fetches the menu again on its first tap.
		resideMenu = null;
		super.onDestroy();
	}
}
