/*
 * Shows the help menu: a list of help topics plus a privacy policy button, inside a header whose
 * back button opens the side menu. The adapter fills two parallel lists, one of topic strings and
 * one of drawable ids. Each row's view id is set to its drawable id, so one shared click listener
 * can map the clicked row to a "page" extra and start AboutActivity. Views are looked up in
 * onActivityCreated. The adapter is attached on the first onResume.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ResideMenu;

import java.util.ArrayList;
import java.util.List;

public class HelpMenuFragment extends AppBaseFragment {

	private static final String TAG = HelpMenuFragment.class.getSimpleName();
    private View parentView;
	private ListView helpMenuListView;
	private Button privacypolicy_text;
	private HelpMenuAdapter helpMenuAdapter = null;
	/**
	 * Fetched lazily from the host activity on the first header back-button click, and cleared in
	 * onDestroy.
	 */
	private ResideMenu resideMenu;
	// Each list row's id is its drawable, which selects the help page to show
	View.OnClickListener onClickListener = new View.OnClickListener() {
		// If the id matches no case, AboutActivity is still started, with an empty bundle and no
		// "page" extra.
		public void onClick(View v) {
			Bundle mBundle = new Bundle();
			switch (v.getId()) {
			case R.drawable.helpmenu_list_sketch:// App从哪入手
				mBundle.putString("page", "overview");
				break;
			case R.drawable.helpmenu_liveview:// 实时监控
				mBundle.putString("page", "liveview");
				break;
			case R.drawable.helpmenu_remote:// 录像回放
				mBundle.putString("page", "playback");
				break;
			case R.drawable.helpmenu_local:// 本地回放
				mBundle.putString("page", "video");
				break;
			case R.drawable.helpmenu_image:// 图片管理
				mBundle.putString("page", "image");
				break;
			case R.drawable.helpmenu_alarm:// 报警管理
				mBundle.putString("page", "alarm");
				break;
			case R.drawable.helpmenu_device:// 设备管理
				mBundle.putString("page", "devices");
				break;
			}
			Intent intent = new Intent();
			intent.putExtras(mBundle);
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Both lists must keep the same length and order, because a row's position indexes into both
	 * of them.
	 */
	private List<String> listText = new ArrayList<String>();// 保存绑定的字符串
	private List<Integer> listImage = new ArrayList<Integer>();// 保存绑定的图像

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		parentView = inflater.inflate(R.layout.menu, container,false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initView must run first, because it assigns mHead, which setHeadListener then uses.
		initView();
		setHeadListener();
	}
	

	private void setHeadListener() {
		mHead.setTitle(R.string.home, R.string.title_about,
				0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// This assumes the host activity is a MainActivity. The menu is looked up once,
            	// then reused until onDestroy.
            	if(resideMenu == null){
            		MainActivity ma = (MainActivity) getActivity();
            		resideMenu = ma.getResideMenu();
            	}
				resideMenu.openMenu(R.drawable.config_menu_device);
            }
        });
		
	}
	
	private void initView() {
		
		helpMenuListView = (ListView) parentView.findViewById(R.id.mainmenulistview);
		mHead = (HeadLayout) parentView.findViewById(R.id.title_head);
		privacypolicy_text = (Button)parentView.findViewById(R.id.privacypolicy_text);
		
		privacypolicy_text.setVisibility(View.VISIBLE);
		privacypolicy_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PrivacyPolicyActivity.class);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();		
		// The null check means the adapter is built only once, so returning to the fragment does
		// not rebuild or reattach it.
		if (helpMenuAdapter == null) {
			helpMenuAdapter = new HelpMenuAdapter(getActivity());
			helpMenuListView.setAdapter(helpMenuAdapter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Binds one help_menu_item row per entry in listImage, using a ViewHolder to keep the row's
	 * child views.
	 */
	class HelpMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public class ViewHolder {
			ImageView menuItemIcon;
			TextView menuItemText;
			ImageView menuItemNextIcon;
		}

		public HelpMenuAdapter(Context context) {

			// These are the fragment's lists, not the adapter's own, so clearing them stops a
			// rebuilt adapter from appending duplicates.
			listText.clear();
			listImage.clear();
			mInflater = LayoutInflater.from(context);
			listText.add(getString(R.string.help_summary));
			listText.add(getString(R.string.help_live));
			listText.add(getString(R.string.help_remote_playback));// 录像回放
			listText.add(getString(R.string.help_local_playback));
			listText.add(getString(R.string.help_img_mgr));
			// This check and the one for listImage below must agree, or the two lists fall out of
			// step and rows get the wrong text.
			if(isSupportAlarmPush()){
				listText.add(getString(R.string.help_alarm_mgr));
			}
			listText.add(getString(R.string.help_device_mgr));

			listImage.add(R.drawable.helpmenu_list_sketch);
			listImage.add(R.drawable.helpmenu_liveview);
			listImage.add(R.drawable.helpmenu_remote);
			listImage.add(R.drawable.helpmenu_local);
			listImage.add(R.drawable.helpmenu_image);
			if(isSupportAlarmPush()){
				listImage.add(R.drawable.helpmenu_alarm);
			}
			listImage.add(R.drawable.helpmenu_device);

		}

		@Override
		public int getCount() {
			// The count follows listImage. getView reads listText at the same position, so a
			// shorter listText would throw.
			return listImage.size();
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final int current = position;
			// The inflation, holder setup and click listener happen only for a new row. Recycled
			// rows keep their listener.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.help_menu_item, null);
				ViewHolder holder = new ViewHolder();
				holder.menuItemIcon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.menuItemText = (TextView) convertView
						.findViewById(R.id.text);
				holder.menuItemNextIcon = (ImageView) convertView
						.findViewById(R.id.next_img);
				convertView.setTag(holder);
				convertView.setOnClickListener(onClickListener);

			}
			// The id is reset on every bind because a recycled row may now show a different topic.
			// The shared click listener depends on this id.
			convertView.setId(listImage.get(current));
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.menuItemIcon.setBackgroundDrawable(getResources()
					.getDrawable(listImage.get(current)));
			holder.menuItemText.setText(listText.get(current));
			return convertView;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	public void onDestroy() {
		resideMenu = null;
		super.onDestroy();
	}

	/**
	 * This always returns true, so the alarm topic is always listed and the menu has seven rows.
	 */
	private boolean isSupportAlarmPush() {
		return true;
	}



}
