/*
 * Builds a help menu from a list of string resource ids and acts on taps by matching the tapped
 * row's view id, which the adapter sets to that row's string id. A tap either opens a folder or
 * .txt file picker whose chosen path drives export of the database device list or import into it,
 * posts a show-about message to the owner's handler, or starts an update check. The update check
 * downloads a version file on a background thread and reports back through a weakly held handler,
 * so the update dialogs run on the thread that built the view.
 */
package com.client.rxcamview.hd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.CallbackBundle;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.OpenDirDialog;
import com.client.rxcamview.customwidget.OpenFileDialog;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.updateversion.UpdateManager;
import com.client.rxcamview.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpLinearLayout extends BaseLinearLayout {
	private static int openFileDialogId = 0;
	private static int openDirDialogId = 1;
	private Context mContext;
	private Handler mHandler;
	private UpdateManager updateManager = null;
	/**
	 * String resource ids of the menu rows, filled by MainMenuAdapter's constructor; each id also
	 * becomes its row's view id.
	 */
	private List<Integer> listText = new ArrayList<Integer>();
	private DBhelper mDBhelper;
	private Handler mLocalHandler;
	public HelpLinearLayout(Context context,Handler mHandler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.help, this, true);
		mContext = context;
		this.mHandler = mHandler;
		initView();
	}
	public HelpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initView(){
		// Created here so it binds to the Looper of the thread running initView; the update thread
		// posts to it so dialog work returns to that thread.
		mLocalHandler = new ProcessHandler(this);
		updateManager = new UpdateManager(mContext);
		if (mDBhelper == null)
			mDBhelper = DBhelper.getInstance(mContext);
		ListView listview = (ListView) findViewById(R.id.helpmenulistview);
		MainMenuAdapter adapter = new MainMenuAdapter(mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getView sets each row's id to its string resource id, so this switch matches on
				// which menu text was tapped.
				switch (view.getId()) {
				case R.string.menu_expdata_title:
					Map<String, Integer> images = new HashMap<String, Integer>();
					// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
					images.put("/", R.drawable.filedialog_root); // 根目录图标
					images.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
					images.put(".", R.drawable.filedialog_folder); // 文件夹图标
					// The folder picker returns the chosen folder in the bundle under "path",
					// which becomes the export target.
					Dialog dialog_dir = OpenDirDialog.createDialog(openDirDialogId, mContext, mContext.getString(R.string.sel_dir_text), new CallbackBundle() {
						@Override
						public void callback(Bundle bundle) {
							String filepath = bundle.getString("path");
							exportData(filepath);
						}
					}, images);
					dialog_dir.show();
					break;
				case R.string.menu_impdata_title:
					Map<String, Integer> images1 = new HashMap<String, Integer>();
					// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
					images1.put("/", R.drawable.filedialog_root); // 根目录图标
					images1.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
					images1.put(".", R.drawable.filedialog_folder); // 文件夹图标
					images1.put("txt", R.drawable.filedialog_txtfile); // txt文件图标
					images1.put("", R.drawable.filedialog_root);
					// Only files matching the ".txt;" suffix filter are offered; the chosen file's
					// path arrives under "path" and is imported.
					Dialog dialog = OpenFileDialog.createDialog(openFileDialogId, mContext, mContext.getString(R.string.open_file_text), new CallbackBundle() {
						@Override
						public void callback(Bundle bundle) {
							String filepath = bundle.getString("path");
							importData(filepath);
						}
					}, ".txt;", images1);
					dialog.show();
					break;
				case R.string.label_update:
					checkUpdateVersion();
					break;
				case R.string.title_about:
					mHandler.sendEmptyMessage(Intents.SHOW_ABOUT_VIEW);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * A null list from AppUtil.importData marks failure and nothing is written; otherwise every
	 * parsed device is inserted.
	 */
	private void importData(String filepath){
		List<EyeHomeDevice> devices = AppUtil.importData(filepath);
		if (devices == null) {
			showToast(mContext, R.string.impdata_fail);
		} else {
			mDBhelper.insertEyeHomeDevices(devices);
			showToast(mContext, R.string.impdata_successful);
		}
	}
	
	/**
	 * Exports the whole device list; result 1 means written, 0 means no right to write there, and
	 * any other value is a general failure.
	 */
	private void exportData(String filepath){
		List<EyeHomeDevice> entries = mDBhelper.getDeviceList();
		int result = AppUtil.exportData(entries, filepath);
		if (result == 1) {
			showToast(mContext, R.string.expdata_successful);
		} else if (result == 0) {
			showToast(mContext, R.string.msg_no_right_to_access);
		} else {
			showToast(mContext, R.string.expdata_fail);
		}
	}
	class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Clearing first keeps a rebuilt adapter from duplicating rows; the menu then holds
			// the about entry only.
			listText.clear();
			listText.add(R.string.title_about);
		}
		@Override
		public int getCount() {
			return listText.size();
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
			ViewHolder holder;
			// A new row is inflated with its ViewHolder stored as the tag; a recycled row reuses
			// that tag, so the view lookups run once per row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The click switch in initView depends on this id being the string id.
			convertView.setId(listText.get(position));
			holder.menuIcon.setVisibility(View.GONE);
			holder.menuText.setText(listText.get(position));
			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}
	}
	
	private void checkUpdateVersion(){
		// The download blocks, so it runs off the UI thread; success posts CHECK_UPDATE_VERSION
		// and any exception posts CONNECT_UPDATE_SERVER_FAIL, handled on mLocalHandler's thread.
		new Thread() {
			@Override
			public void run() {
				try {
					updateManager.versionFileDownload("http://203.0.113.28:8080/myapp/update_version.xml");
					mLocalHandler.sendEmptyMessage(Intents.CHECK_UPDATE_VERSION);
				} catch (Exception e) {
					mLocalHandler.sendEmptyMessage(Intents.CONNECT_UPDATE_SERVER_FAIL);
				}
			}
		}.start();
	}
	
	static class ProcessHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the layout alive; once it has been collected,
		 * messages are dropped.
		 */
		WeakReference<HelpLinearLayout> mWeakReference;
		public ProcessHandler(HelpLinearLayout mHelpLinearLayout) {
			mWeakReference = new WeakReference<HelpLinearLayout>(mHelpLinearLayout);
		}
		@Override
		public void handleMessage(Message msg) {
			HelpLinearLayout mHelpLinearLayout = mWeakReference.get();
			if (mHelpLinearLayout != null) {
				switch (msg.what) {
				case Intents.CHECK_UPDATE_VERSION:
					mHelpLinearLayout.updateManager.checkUpdate();
					break;
				case Intents.CONNECT_UPDATE_SERVER_FAIL:
					mHelpLinearLayout.updateManager.showUpdateDialog(R.string.soft_update_connect);
					break;
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
