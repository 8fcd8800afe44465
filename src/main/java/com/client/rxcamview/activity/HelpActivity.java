/*
 * Fragment for the help menu: a list of menu entries whose clicks open the about screen, check for
 * an update, import or export the device list through file dialogs, or open the contact screen.
 * Each row's view id is set to its string resource id, and the click listener switches on that id.
 * The update check downloads a version file on a worker thread and posts the outcome to a handler,
 * which calls the update manager on the main thread. Import reads devices from a chosen .txt file
 * into the database; export writes the database's device list into a chosen directory.
 */
package com.client.rxcamview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.CallbackBundle;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.OpenDirDialog;
import com.client.rxcamview.customwidget.OpenFileDialog;
import com.client.rxcamview.customwidget.ResideMenu;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.EyeHomeDevice;
import com.client.rxcamview.updateversion.UpdateManager;
import com.client.rxcamview.util.AppUtil;
import com.gc.materialdesign.views.Dialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends AppBaseFragment {
	
	private static final String TAG = HelpActivity.class.getSimpleName();
	/**
	 * Distinct ids passed to the two dialog factories so the file and directory dialogs stay
	 * apart.
	 */
	private static int openFileDialogId = 0;
	private static int openDirDialogId = 1;
	
	private ResideMenu resideMenu;
	private Handler mHandler = null;
	private UpdateManager updateManager = null;
	private View parentView;
	private Dialog openFileDialog;
	private Dialog openDirDialog;
	private DBhelper mDBhelper;


	
	/**
	 * Relies on initDialog having run, since the import and export cases call show on the dialogs
	 * it creates.
	 */
	View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.string.title_about:
				startActivity(new Intent(getActivity(), HelpMenuActivity.class));
				break;
			case R.string.label_update:
				checkUpdateVersion();
				break;
			case R.string.menu_impdata_title:
				openFileDialog.show();
				break;
			case R.string.menu_expdata_title:
				openDirDialog.show();
				break;
			case R.string.title_contact:
				startActivity(new Intent(getActivity(), ContactActivity.class));
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.help, container,false);
		return parentView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before any update check can run, because the worker thread posts to mHandler.
		mHandler = new ProcessHandler(this);
		updateManager = new UpdateManager(this.getActivity());
		if(mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		ListView listView =(ListView) parentView.findViewById(R.id.helpmenulistview);
		listView.setAdapter(new MainMenuAdapter(getActivity()));
		mHead = (HeadLayout)parentView.findViewById(R.id.help_head);
		mHead.setTitle(R.string.undo, R.string.title_menu_help, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fetched lazily from the hosting MainActivity on first tap, so this cast assumes
				// that host.
				if(resideMenu == null) {
					resideMenu =((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.menu_about);
			}
		});
		initDialog();
	}
	
	private void initDialog() {
		Map<String, Integer> images = new HashMap<String, Integer>();
		// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
		images.put("/", R.drawable.filedialog_root); // 根目录图标
		images.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
		images.put(".", R.drawable.filedialog_folder); // 文件夹图标
		images.put("txt", R.drawable.filedialog_txtfile); // txt文件图标
		images.put("", R.drawable.filedialog_root); // 其它图标
		
		// The ".txt;" filter limits selection to text files; the chosen path arrives in the bundle
		// under "path".
		openFileDialog = OpenFileDialog.createDialog(
				openFileDialogId,
				getActivity(), 
				getString(R.string.open_file_text),
				new CallbackBundle() {
					@Override
					public void callback(Bundle bundle) {
						String fileName = bundle.getString("path");
						importData(fileName);
					}
				},
				".txt;",
				images);
		
		Map<String, Integer> images2 = new HashMap<String, Integer>();
		// 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
		images2.put("/", R.drawable.filedialog_root); // 根目录图标
		images2.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
		images2.put(".", R.drawable.filedialog_folder); // 文件夹图标

		openDirDialog = OpenDirDialog.createDialog(
				openDirDialogId,
				getActivity(), 
				getString(R.string.sel_dir_text),
				new CallbackBundle() {
					@Override
					public void callback(Bundle bundle) {
						String filePath = bundle.getString("path");
						exportData(filePath);
					}
				},
				images2);
	}
	
	/**
	 * A null result from AppUtil.importData is treated as failure and nothing is written;
	 * otherwise all parsed devices are inserted.
	 */
	private void importData(String fileName) {
		List<EyeHomeDevice> devices = AppUtil.importData(fileName);
		if(devices == null) {
			showToast(R.string.impdata_fail);
		}
		else {
			mDBhelper.insertEyeHomeDevices(devices);
			showToast(R.string.impdata_successful);
		}
		
	}
	
	private void exportData(String filePath) {
		List<EyeHomeDevice> mList = mDBhelper.getDeviceList();
		// The result code picks the message: 1 means success, 0 means no permission to write
		// there, and any other value means failure.
		int res = AppUtil.exportData(mList, filePath);
		if(res == 1) {
			showToast(R.string.expdata_successful);
		}
		else if(res == 0){
			showToast(R.string.msg_no_right_to_access);
		}
		else {
			showToast(R.string.expdata_fail);
		}
	}
	
	class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Cleared first so rebuilding the adapter does not duplicate entries; only the about
			// entry is added, so the other click cases fire only if more ids are put into
			// listText.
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.help_menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
				convertView.setOnClickListener(onItemClickListener);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The string resource id doubles as the view id for click dispatch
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

	/**
	 * Instance field initialised when the fragment is constructed, so it exists before the adapter
	 * uses it.
	 */
	private List<Integer> listText = new ArrayList<Integer>();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	private void checkUpdateVersion() {
		// Network download runs off the main thread; any exception becomes the connect-failure
		// message.
		new Thread() {
			@Override
			public void run() {
				try {
					updateManager
							.versionFileDownload("http://203.0.113.28:8080/myapp/update_version.xml");
					mHandler.sendEmptyMessage(Intents.CHECK_UPDATE_VERSION);

				} catch (Exception e) {
					mHandler.sendEmptyMessage(Intents.CONNECT_UPDATE_SERVER_FAIL);
				}
			}
		}.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// Imports from the path of the returned Uri when the picked result is OK.
			importData(uri.getPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	
	static class ProcessHandler extends Handler {
		
		WeakReference<HelpActivity> mWeakReference = null;

		public ProcessHandler(HelpActivity helpActivity) {
			mWeakReference = new WeakReference<HelpActivity>(helpActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			HelpActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case Intents.CHECK_UPDATE_VERSION:
				// Runs on the main thread, after the version file has been fetched.
				activity.updateManager.checkUpdate();
				break;
			case Intents.CONNECT_UPDATE_SERVER_FAIL:
				activity.updateManager
						.showUpdateDialog(R.string.soft_update_connect);
				break;
			default:
				break;
			}
		}
	}
	

}
