/*
 * Shows a drop-down menu of ways to add a device and routes the chosen entry to the next screen.
 * The adapter fills the outer text and icon lists, and the list's click listener maps each row
 * position to an action. When AppUtil.isTable is set, a click only posts a message to the supplied
 * Handler and does nothing if that Handler is null. Otherwise it starts an activity, or posts to
 * the Handler in the manual case. Each click, handled or not, ends by dismissing the popup.
 */
package com.client.rxcamview.customwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.client.rxcamview.R;
import com.client.rxcamview.activity.DeviceAddActivity;
import com.client.rxcamview.activity.OnlineDeviceActivity;
import com.client.rxcamview.decode.CaptureActivity;
import com.client.rxcamview.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备弹窗
 */
public class AddDevicePopupWindow extends PopupWindow
{
	/** 处理消息 */
	private Handler mHandler;

	/** 上下文 */
	private Context mContext;

	/** 弹窗视图 */
	private View contentView;

	/** 列表显示 */
	private ListView mListView;

	/** 列表适配器 */
	private AddDeviceModeAdapter adapter;

	/** 列表文本数据 */
	private List<String> listText = new ArrayList<String>();

	/** 列表图片数据 */
	private List<Integer> listImage = new ArrayList<Integer>();

	/** 是否是登录后的设备添加 */
	private boolean isLoginDevice;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public AddDevicePopupWindow(Context context)
	{
		// Delegates with a null Handler and isLoginDevice false, so in isTable mode every row only
		// dismisses the popup.
		this(context, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, null, false);
	}

	/**
	 * 构造函数
	 */
	public AddDevicePopupWindow(Context context, int width, int height,
			Handler handler, boolean isLoginDevice)
	{
		// mContext must be set before initView runs, because the adapter's constructor reads it to
		// load the row strings.
		mContext = context;
		this.mHandler = handler;
		this.isLoginDevice = isLoginDevice;

		// 加载弹窗布局
		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow, null);
		setContentView(contentView);

		// 设置可以获得焦点
		setFocusable(true);
		setOutsideTouchable(true);
		this.update();
		this.setWidth(width);
		this.setHeight(height);

		// 设置弹窗背景图
		setBackgroundDrawable(new BitmapDrawable());
		// On older platform releases, a PopupWindow only closes on an outside touch or the back
		// key when it has a background, so the empty BitmapDrawable above is needed even though it
		// draws nothing.
		setAnimationStyle(R.style.AnimationActivity);
		initView();
	}

	/**
	 * 初始视图
	 */
	private void initView()
	{
		mListView = (ListView) getContentView().findViewById(R.id.menu_list);

		// The adapter's constructor also clears and refills listText and listImage, which getView
		// and getCount read.
		if (adapter == null)
		{
			adapter = new AddDeviceModeAdapter(mContext);
		}

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			        long id)
			{
				// Positions follow the adapter's list order: 0 manual entry, 1 QR scan, 2 online
				// search.
				if(position == 0)
				{
					// 手动添加
					if(AppUtil.isTable)
					{
						if(mHandler != null)
						{
							Message msg = mHandler.obtainMessage();
							msg.what = Intents.ACTION_REFRESH_TABVIEW;
							mHandler.sendMessage(msg);
						}
					}
					else
					{
						if(mHandler != null)
						{
							Message msg = mHandler.obtainMessage();
							// The "source" flag set to true goes with the DEVICE_ADD message so
							// the receiver can tell the request came from this menu.
							msg.what = Intents.DEVICE_ADD;
							
							Bundle bundle = new Bundle();
							bundle.putBoolean("source",  true);
							msg.setData(bundle);
							
							mHandler.sendMessage(msg);
						}
						else
						{
							// 实现跳转动作
					        Activity ac = (Activity) mContext;
					        Intent i_add = new Intent(mContext, DeviceAddActivity.class);
					        ac.startActivity(i_add);
						}
					}
				}
				else if(position == 1)
				{
					if(AppUtil.isTable)
					{
						if(mHandler != null)
						{
							Message msg = mHandler.obtainMessage();
							msg.what = Intents.ACTION_REFRESH_TABSCANVIEW;
							mHandler.sendMessage(msg);
						}
					}
					else
					{
						// 调用扫描代码
				        Intent openCameraIntent = new Intent(); 
				        // The "QR_code" extra tells CaptureActivity which scan flow to run, and
				        // position 3 sends "wifi" instead.
				        openCameraIntent.putExtra("QR_code", true);
				        openCameraIntent.setClass(mContext, CaptureActivity.class); 
				        mContext.startActivity(openCameraIntent);
					}
				}
				else if(position == 2)
				{
					// 网络状态判断
			        ConnectivityManager con = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    	NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
			    	NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    	NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
			    	// Both checks must pass. For example, on mobile data alone the active network
			    	// exists, but the Wi-Fi state is not CONNECTED, so the toast is shown instead.
			    	if (activeNetInfo != null && NetworkInfo.State.CONNECTED == wifi)
			    	{
			    		if(AppUtil.isTable)
						{
							if(mHandler != null)
							{
								Message msg = mHandler.obtainMessage();
								msg.what = Intents.REFRESH_ONLINE_DEVICE_LIST;
								mHandler.sendMessage(msg);
							}
						}
						else
						{
				            Intent i_online = new Intent();
				            Bundle bundle = new Bundle();
				    		// Passes on whether this add comes after login, as set in the
				    		// five-argument constructor.
				    		bundle.putBoolean("islogin", isLoginDevice);
				    		i_online.putExtras(bundle);
				            i_online.setClass(mContext, OnlineDeviceActivity.class);
				            mContext.startActivity(i_online);
						}
			    	}
			        else
			        {
			        	Toast.makeText(mContext, R.string.msg_online_nowlan, Toast.LENGTH_SHORT).show();
			        }
				}
				else if(position == 3)
				{
					if(AppUtil.isTable)
					{
						if(mHandler != null)
						{
							Message msg = mHandler.obtainMessage();
							msg.what = Intents.ACTION_REFRESH_TABWIFIVIEW;
							mHandler.sendMessage(msg);
						}
					}
					else
					{
						// 调用扫描代码
				        Intent openCameraIntent = new Intent(); 
				        openCameraIntent.putExtra("wifi", true);
				        openCameraIntent.setClass(mContext, CaptureActivity.class); 
				        mContext.startActivity(openCameraIntent);
					}
				}

				// 关闭弹眶
				dismiss();
			}
		});
	}

	/**
	 * 显示弹窗控件
	 */
	public void showPopupWindow(View view)
	{
		// 未显示则显示，否则关闭
		if (!this.isShowing())
		{
			// 计算位置
			int[] positions = new int[2];
			// The x offset is half the anchor's declared layout width. For example, a width of 200
			// px shifts the popup 100 px right and 1 px down. A WRAP_CONTENT width (-2) gives -1,
			// and MATCH_PARENT (-1) gives 0.
			positions[0] = view.getLayoutParams().width / 2;
			positions[1] = 1;

			this.showAsDropDown(view, positions[0], positions[1]);
		}
		else
		{
			// A second call while the popup is showing closes it, so one anchor button toggles the
			// menu.
			this.dismiss();
		}
	}
    
    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener)
    {
    	super.setOnDismissListener(onDismissListener);
    }

	/**
	 * 增加类型适配器 
	 */
	class AddDeviceModeAdapter extends BaseAdapter
	{
		/**
		 * 定义控件.
		 */
		private LayoutInflater mInflater;

		/**
		 * 构造函数
		 */
		public AddDeviceModeAdapter(Context context)
		{
			// Clearing first keeps the lists at exactly three entries, even if an adapter were
			// built again. Text and icon entries must stay in the same order and count, because
			// getCount uses the icon list's size while getView indexes both lists.
			listText.clear();
			listImage.clear();

			listText.add(mContext.getResources().getString(R.string.btn_title_manual));
			listText.add(mContext.getResources().getString(R.string.btn_adddevice_scan));
			listText.add(mContext.getResources().getString(R.string.btn_adddevice_online));

			listImage.add(R.drawable.device_manual);
			listImage.add(R.drawable.device_scan);
			listImage.add(R.drawable.device_online);

			// 初始化数据控件
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return listImage.size();
		}

		public Object getItem(int position)
		{
			// The position itself serves as the item. Click handling works from positions, not
			// items.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder mViewHolder = null;

			// 表格加载
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.popupwindow_item, null);
				mViewHolder = new ViewHolder();

				mViewHolder.menuItemIcon = (ImageView) convertView.findViewById(R.id.icon);
				mViewHolder.menuItemText = (TextView) convertView.findViewById(R.id.text);

				// The id is set only when a row is first inflated, so a recycled view keeps the
				// drawable id of the row it was first made for.
				convertView.setId(listImage.get(position));
				convertView.setTag(mViewHolder);
			}
			else
			{
				// Reuses the holder so findViewById runs only once per inflated row.
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// The icon is set as a background, not as the image source, so it scales to the
			// ImageView's bounds.
			mViewHolder.menuItemIcon.setBackgroundResource(listImage.get(position));
			mViewHolder.menuItemText.setText(listText.get(position));
			
			return convertView;
		}

		/**
		 * 列表项控件
		 */
		class ViewHolder
		{
			ImageView menuItemIcon;
			TextView menuItemText;
		}
	}
}
