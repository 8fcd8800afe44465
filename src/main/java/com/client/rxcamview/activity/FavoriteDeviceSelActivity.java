/*
 * A fragment for the main screen whose list shows two rows, devices and favorites, built by
 * MainMenuAdapter from string resource ids. Tapping the devices row swaps this fragment for
 * DeviceManagerActivity in the main fragment area, while favorites starts FavoriteManagerActivity.
 * The header's back button opens the host's reside menu, so the host activity must be
 * MainActivity.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.ResideMenu;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDeviceSelActivity extends AppBaseFragment {
	private static final String TAG = FavoriteDeviceSelActivity.class.getSimpleName();

	private View parentView;
	/**
	 * Holds string resource ids that serve both as row labels and as row view ids; each new
	 * adapter clears it first, so it never holds duplicates.
	 */
	private List<Integer> listText = new ArrayList<Integer>();
	private ResideMenu resideMenu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in a field because onActivityCreated looks up the list and header
		// through it; it is not attached here, since the fragment manager attaches it.
		parentView=inflater.inflate(R.layout.help, container, false);
		
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = (ListView) parentView.findViewById(R.id.helpmenulistview);
		listView.setAdapter(new MainMenuAdapter(getActivity()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// each row's view id is the string resource of its label
				switch (view.getId()) {
				case R.string.title_menu_device:
					// DeviceManagerActivity is a fragment: it takes this page's place in the main
					// screen, under the tag of the devices menu row.
					getFragmentManager().beginTransaction().replace(R.id.main_fragment, new DeviceManagerActivity(),
							String.valueOf(R.drawable.config_menu_device)).commitAllowingStateLoss();
					break;
				case R.string.title_favorites:
					// Favorites opens as a separate activity on top, unlike the devices row, which
					// replaces this fragment.
					Intent i1 = new Intent(getActivity(), FavoriteManagerActivity.class);
					startActivity(i1);
					break;
				default:
					break;
				}
				
			}
		});
		
		mHead = (HeadLayout) parentView.findViewById(R.id.help_head);
		mHead.setTitle(R.string.undo, R.string.title_menu_help, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is fetched from the host on first use and cached; onDestroy clears the
				// cache.
				if (resideMenu == null) {
					resideMenu = ((MainActivity)getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.config_menu_device);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		resideMenu = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Clearing before adding keeps exactly two entries even when the adapter is built
			// again on a new activity creation.
			listText.clear();
			listText.add(R.string.title_menu_device);
			listText.add(R.string.title_favorites);
			
		}

		public int getCount() {
			return listText.size();
		}

		/**
		 * Returns the position rather than the resource id; callers that need the id must read it
		 * from the row view.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are reused, so a new one is inflated and its holder stored only when there
			// is nothing to recycle.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled view may have shown another row and the click
			// switch reads this id.
			convertView.setId(listText.get(position));
			// Icons are always hidden, so rows show text only.
			holder.menuIcon.setVisibility(View.GONE);
			holder.menuText.setText(listText.get(position));

			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}

	}
}
