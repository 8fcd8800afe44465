/*
 * Shows the snapshot images saved for one device in a grid, grouped under sticky headers by each
 * image's time value, and lets the user open, select, share or delete them. onResume reloads the
 * list from the database, sorts it with YMComparator and gives each distinct time value a section
 * number. The inner adapter reads mGirdList, mImageSelectMap and mItemWidth directly from the
 * activity. Edit mode starts with a long press or the head's text button; in it, taps toggle
 * entries in mImageSelectMap, and mSelectedItemCounts keeps the tally. Deletions update the
 * database, the files under IMAGE_DIR and the list, then redraw the grid, through ProcessHandler.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.stickygridheaders.MyImageView;
import com.client.rxcamview.customwidget.stickygridheaders.NativeImageLoader;
import com.client.rxcamview.customwidget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.client.rxcamview.customwidget.stickygridheaders.YMComparator;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.CrashHandler;
import com.client.rxcamview.viewdata.MediaInfo;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SnapShotGridActivity extends AppBaseActivity {

	/**
	 * Image names are appended straight to this prefix with no separator, so it has to end with
	 * one.
	 */
	private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();
	private GridView mGridView = null;
	private DBhelper mDBhelper = null;
	private SnapShotImagesAdapter mSnapshotAdapter = null;
	private LinearLayout mImageToolBar = null;
	private String mDevName = "";
	private TextView mTextView = null;
	private ButtonIconText mDelImageBtn, mClearImageBtn;
	private ImageButton imageShareBtn;
	/**
	 * Number of true entries in mImageSelectMap. The click handlers keep it in step, and initMap
	 * and deleteImageFile set it back to zero.
	 */
	private int mSelectedItemCounts = 0;
	private boolean isEdit = false;
	/**
	 * Images in display order after sorting. Grid positions, selection keys and the "position"
	 * extra passed to the display screen all index into this list.
	 */
	private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();
	/**
	 * Maps each grid position to its selected flag. Keys are positions, so the map has to be
	 * rebuilt whenever the list changes length or order.
	 */
	private HashMap<Integer, Boolean> mImageSelectMap = new HashMap<Integer, Boolean>();
	// record the separate section
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	/**
	 * Static, so every instance shares this counter and this class never resets it. Section ids
	 * stay distinct per time value but do not restart at 1 on later loads.
	 */
	private static int mSection = 1;
	/**
	 * Side in pixels of each square cell. The value 128 stays only if the display width reads as
	 * zero or less.
	 */
	private int mItemWidth = 128;
	private Handler mHandler = null;
	/**
	 * Passed to NativeImageLoader with every request; this class never changes it from (0, 0).
	 */
	private Point mPoint = new Point(0, 0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置页面无titlebar
		setContentView(R.layout.snapshotgrid);
		initView();
	}

	private void initView() {

		// onConfigurationChanged also calls this method right after setContentView, so each lookup
		// and listener here binds to the newly inflated layout.
		mGridView = (GridView) findViewById(R.id.snapshot_gridview);
            
		DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  
		
		// Portrait gives four columns and landscape six. A 1080 px portrait width gives 1080 / 4 =
		// 270 px cells; a 1920 px landscape width gives 1920 / 6 = 320 px.
		if (width > 0) {
			if (isOrientationPort()) {
				// port
				mItemWidth = width / 4;
			} else {
				// land
				mItemWidth = width / 6;
			}
		}
		mDBhelper = DBhelper.getInstance(this);
		mGridView.setColumnWidth(mItemWidth);
		mGridView.setSmoothScrollbarEnabled(true);
		mImageToolBar = (LinearLayout) findViewById(R.id.snapshot_del_bar);
		mDelImageBtn = (ButtonIconText) findViewById(R.id.image_del_btn);
		mDelImageBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				// With nothing selected, tapping delete shows no dialog and does nothing.
				if (mSelectedItemCounts > 0) {
					final com.gc.materialdesign.views.Dialog dialog = new com.gc.materialdesign.views.Dialog(SnapShotGridActivity.this, getString(R.string.title_delete_image), getString(R.string.msg_confirm_delete_images), getString(R.string.bt_cancel), getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new OnClickListener() {

						public void onClick(View v) {
							deleteImageFile("PART");
						}
					});
					dialog.setOnCancelButtonClickListener(new OnClickListener() {

						public void onClick(View v) {
						}
					});
					dialog.show();
				}
			}
		});
		mClearImageBtn = (ButtonIconText) findViewById(R.id.image_clear_btn);
		mClearImageBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				if (mGirdList.size() != 0) {
					final com.gc.materialdesign.views.Dialog dialog = new com.gc.materialdesign.views.Dialog(SnapShotGridActivity.this, getString(R.string.title_delete_image), getString(R.string.msg_confirm_delete_images_all), getString(R.string.bt_cancel), getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new OnClickListener() {

						public void onClick(View v) {
							// Once everything is cleared, edit mode ends and the toolbar hides,
							// the same as the head button's cancel path.
							deleteImageFile("ALL");
							isEdit = false;
							mTextView.setText(getString(R.string.bt_edit));
							mImageToolBar.setVisibility(View.GONE);
						}
					});
					dialog.setOnCancelButtonClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
					dialog.show();
				}
			}
		});

		imageShareBtn = (ImageButton) findViewById(R.id.image_share);
		imageShareBtn.setVisibility(View.VISIBLE);
		imageShareBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				shareImage();
				// Sets the delete label back to plain text, dropping the count that
				// dataStateChanged appends.
				mDelImageBtn.getTextView().setText(R.string.bt_delete);
			}

		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Without a device name, loadImageSources skips the database and the grid stays empty.
		if (bundle != null) {
			mDevName = bundle.getString("devicename");
		}
		// Built on the UI thread, so the refresh messages it receives run there.
		mHandler = new ProcessHandler(this);
		mSnapshotAdapter = new SnapShotImagesAdapter(this);
		mGridView.setAdapter(mSnapshotAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parant, View view, int position, long id) {

				// Outside edit mode, a tap opens the full view. The position sent is the index
				// into the sorted list.
				if (!isEdit) {
					Intent intent = new Intent();
					Bundle imageInfoBundle = new Bundle();
					imageInfoBundle.putString("devicename", mDevName);
					imageInfoBundle.putString("imagename", mGirdList.get(position).getImageName());
					imageInfoBundle.putInt("position", position);
					intent.putExtras(imageInfoBundle);
					intent.setClass(SnapShotGridActivity.this, SnapshotDisplayActivity.class);
					startActivity(intent);
				} else {
					// An existing key flips its flag and moves the counter one step in the
					// matching direction. A missing key counts as unselected and becomes selected.
					if (mImageSelectMap.containsKey(position)) {
						Boolean flag = mImageSelectMap.get(position);
						if (flag) {
							mSelectedItemCounts--;
						} else {
							mSelectedItemCounts++;
						}
						flag = flag ? false : true;
						mImageSelectMap.put(position, flag);
					} else {
						mImageSelectMap.put(position, true);
						mSelectedItemCounts++;
					}
					dataStateChanged();
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// A long press enters edit mode and selects the pressed item. Inside edit mode it
				// is consumed and does nothing. Returning true keeps the normal click from also
				// firing.
				if (!isEdit) {
					isEdit = isEdit ? false : true;
					mTextView.setText(getString(R.string.bt_cancel));
					mImageToolBar.setVisibility(View.VISIBLE);
					// Leaving edit mode through the head button or the clear-all dialog resets the
					// map to all false, so counting this item as newly selected keeps the tally
					// right.
					mSelectedItemCounts++;
					mImageSelectMap.put(position, true);
					dataStateChanged();
				}
				return true;
			}
		});
		setHeadListener();
	}

	/**
	 * share file
	 */
	protected void shareImage() {
		File file = null;
		String s = IMAGE_DIR;

		// Gathers the selected positions into pos, which has one slot per map entry and starts
		// filled with -1. With four items where 1 and 3 are selected, pos holds 1 and 3 plus two
		// -1 fillers, and the loops below skip the fillers.
		Iterator<Map.Entry<Integer, Boolean>> iter = mImageSelectMap.entrySet().iterator();
		int[] pos = new int[mImageSelectMap.size()];

		for (int size = 0; size < mImageSelectMap.size(); size++) {
			pos[size] = -1;
		}

		Map.Entry<Integer, Boolean> entry;
		int k = 0;

		while (iter.hasNext()) {
			entry = iter.next();
			if (entry.getValue()) {
				pos[k] = entry.getKey();
				k++;
			}
		}

		try {
			Intent share = new Intent();
			share.setType("image/*");
			String shareFilePath = "";
			String shareFilePathDIR = "";
			// More than one selection sends ACTION_SEND_MULTIPLE with a list of file URIs.
			// Otherwise ACTION_SEND attaches a single file.
			if (mSelectedItemCounts > 1) {
				share.setAction(Intent.ACTION_SEND_MULTIPLE);

				ArrayList<Uri> imageUris = new ArrayList<Uri>();
				AppUtil.BubbleSort(pos);
				for (int i = mImageSelectMap.size() - 1; i >= 0; i--) {
					if (pos[i] >= 0) {
						shareFilePath = mGirdList.get(pos[i]).getImageName();
						shareFilePathDIR = IMAGE_DIR + shareFilePath;
						file = new File(shareFilePathDIR);
						imageUris.add(Uri.fromFile(file));
					}
				}
				share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

			} else {

				share.setAction(Intent.ACTION_SEND);

				AppUtil.BubbleSort(pos);
				// In single mode, file ends up as the last valid position the loop visits.
				for (int i = mImageSelectMap.size() - 1; i >= 0; i--) {
					if (pos[i] >= 0) {
						shareFilePath = mGirdList.get(pos[i]).getImageName();
						shareFilePathDIR = IMAGE_DIR + shareFilePath;
						file = new File(shareFilePathDIR);
					}
				}

				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			// Wraps the share intent in a system chooser. Any exception while building or starting
			// it is printed and swallowed.
			Intent chooserIntent = Intent.createChooser(share, getString(R.string.choose_email_sender));
			if (null != chooserIntent) {
				startActivity(chooserIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every selection and adds a false entry for each of the count positions. This lets
	 * getView unbox mImageSelectMap.get(position) for any position below count.
	 */
	private void initMap(int count) {
		mSelectedItemCounts = 0;
		mImageSelectMap.clear();
		for (int i = 0; i < count; i++) {
			mImageSelectMap.put(i, false);
		}
	}

	/**
	 * Sets the delete label to the delete string followed by the count in parentheses; with three
	 * selected it ends in "(3)". It then redraws the grid. ProcessHandler also calls it to refresh
	 * after deletions.
	 */
	private void dataStateChanged() {

		if (mSnapshotAdapter != null) {
			mDelImageBtn.getTextView().setText(getResources().getString(R.string.bt_delete) + "(" + mSelectedItemCounts + ")");
			mSnapshotAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds the head bar: the back button finishes the activity and the text button toggles edit
	 * mode. mTextView is taken from that button so other handlers can switch its label between
	 * edit and cancel.
	 */
	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.title_image_manager, R.string.bt_edit, 0);
		mTextView = mHead.mNextTextBtn.getTextView();
		mHead.mUndoBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				finish();
			}
		});
		mHead.mNextTextBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				isEdit = isEdit ? false : true;
				if (isEdit) {
					mTextView.setText(getString(R.string.bt_cancel));
					mImageToolBar.setVisibility(View.VISIBLE);
				} else {
					mTextView.setText(getString(R.string.bt_edit));
					mImageToolBar.setVisibility(View.GONE);
					// Leaving edit mode drops every selection.
					initMap(mGirdList.size());
					dataStateChanged();
				}
			}
		});
	}

	@Override
	protected void onResume() {

		application.addActivity(this);
		initBroadcastReceiver();
		// The list is rebuilt on every resume, so coming back from the display screen shows what
		// the database holds now.
		loadImageSources();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		NativeImageLoader.getInstance().trimMemCache();
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Items with the same time value share one section number. If the sorted times read A, A, B
	 * and mSection is n, the items get sections n, n, n+1 and mSection becomes n+2. A time value
	 * seen in an earlier load keeps its old number through mSectionMap.
	 */
	private void loadImageSources() {

		mGirdList.clear();
		// The query runs only with an open database and a non-empty device name. Otherwise the
		// list stays empty, but the map and grid are still reset below.
		if (mDBhelper != null && mDBhelper.getSqlDB() != null&&!mDevName.equals("")) {
			List<MediaInfo> list = mDBhelper.getImageMediaInfos(this, mDevName);
			if(list!=null&&list.size()>0){
				mGirdList.addAll(list);
				Collections.sort(mGirdList, new YMComparator());
				ListIterator<MediaInfo> it = mGirdList.listIterator();
				while (it.hasNext()) {
					MediaInfo mediaInfo = it.next();
					String ym = mediaInfo.getTime();
					if (!mSectionMap.containsKey(ym)) {
						mediaInfo.setSection(mSection);
						mSectionMap.put(ym, mSection);
						mSection++;
					} else {
						mediaInfo.setSection(mSectionMap.get(ym));
					}
				}
			}
		}
		// Rebuilding the map to the new length discards any selection made before the reload.
		initMap(mGirdList.size());
		mSnapshotAdapter.notifyDataSetChanged();
	}

	/**
	 * "PART" removes only the selected items and "ALL" removes every item. Any other string just
	 * sets the counter to zero.
	 */
	private void deleteImageFile(String deleteType) {
		mSelectedItemCounts = 0;
		String s = IMAGE_DIR;
		if ("PART".equals(deleteType)) {

			Iterator<Map.Entry<Integer, Boolean>> iter = mImageSelectMap.entrySet().iterator();
			int[] pos = new int[mImageSelectMap.size()];

			for (int size = 0; size < mImageSelectMap.size(); size++) {
				pos[size] = -1;
			}

			Map.Entry<Integer, Boolean> entry;
			int k = 0;

			while (iter.hasNext()) {
				entry = iter.next();
				if (entry.getValue()) {
					pos[k] = entry.getKey();
					k++;
				}
			}

			AppUtil.BubbleSort(pos);

			// For each selected item, the database row is deleted, the file is removed if it
			// exists, and the list entry is removed by index. Each removal shifts later items
			// down, so positions are handled from the end of the sorted array toward the start.
			for (int i = mImageSelectMap.size() - 1; i >= 0; i--) {
				if (pos[i] >= 0) {
					String delFilePath = mGirdList.get(pos[i]).getImageName();
					mDBhelper.deletePicture(mDevName, delFilePath);
					String delFilePathDIR = IMAGE_DIR + delFilePath;
					File delFile = new File(delFilePathDIR);
					if (delFile.exists()) {
						delFile.delete();
					}
					mGirdList.remove(pos[i]);
				}
			}

			// Positions have shifted after removal, so the map is rebuilt with nothing selected.
			// Edit mode stays on.
			initMap(mGirdList.size());

			if (mHandler != null) {
				mHandler.sendEmptyMessage(Intents.SNAPSHOT_GRID_VIEW_REFRESH);
			}
		} else if ("ALL".equals(deleteType)) {

			// The list and selection map are cleared on the main thread. Deleting the files runs
			// off the main thread, and message 700 is then posted to mHandler so that
			// dataStateChanged runs on the thread that created the handler.
			final List<MediaInfo> delList = new ArrayList<MediaInfo>(mGirdList);
			mGirdList.clear();
			initMap(mGirdList.size());
			dataStateChanged();
			new Thread() {

				public void run() {

					int size = delList.size();
					for (int i = 0; i < size; i++) {

						String delFilePath = delList.get(i).getImageName();
						mDBhelper.deletePicture(mDevName, delFilePath);
						String delFilePathDIR = IMAGE_DIR + delFilePath;
						File delFile = new File(delFilePathDIR);
						if (delFile.exists()) {
							delFile.delete();
						}
					}

					if (mHandler != null) {
						mHandler.sendEmptyMessage(Intents.SNAPSHOT_GRID_VIEW_REFRESH);
					}
				}
			}.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Inflates a new layout and rebinds every view, which also recomputes mItemWidth for the
		// new orientation. The edit label and toolbar are then set from isEdit, because the new
		// views start in their default state. mGirdList and the selection map carry over.
		setContentView(R.layout.snapshotgrid);
		initView();
		if (isEdit) {
			mTextView.setText(getString(R.string.bt_cancel));
			mImageToolBar.setVisibility(View.VISIBLE);
		} else {
			mTextView.setText(getString(R.string.bt_edit));
			mImageToolBar.setVisibility(View.GONE);

		}
		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Holds the activity through a weak reference, so a pending message does not keep it
	 * reachable. A message that arrives after the activity is collected is logged through
	 * CrashHandler and dropped.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<SnapShotGridActivity> mWeakReference;

		public ProcessHandler(SnapShotGridActivity snapshotGridActivity) {

			mWeakReference = new WeakReference<SnapShotGridActivity>(snapshotGridActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			if (mWeakReference != null) {

				SnapShotGridActivity mSnapActivity = mWeakReference.get();
				if (mSnapActivity == null) {
					CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-888");
					return;
				} else {
					switch (msg.what) {
						// Only the grid refresh message is handled; any other value is ignored.
						case Intents.SNAPSHOT_GRID_VIEW_REFRESH:
							mSnapActivity.dataStateChanged();
							break;
						default:
							break;
					}
				}
			} else {
				CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-889");
			}
		}
	}

	/**
	 * The count is the size of mGirdList, each item and its id are the position itself, and the
	 * header id is the section number set in loadImageSources.
	 */
	class SnapShotImagesAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

		private LayoutInflater mInflater;

		SnapShotImagesAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return mGirdList.size();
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

			String imageUrl = "";
			// With an empty list, the path is just the directory.
			if (mGirdList.size() == 0) {
				imageUrl = IMAGE_DIR;
			} else {
				imageUrl = IMAGE_DIR + mGirdList.get(position).getImageName();
			}
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sticky_grid_item, parent, false);
				mViewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
				// Cells are square, mItemWidth on each side, and this is set only when a view is
				// first inflated.
				mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth, mItemWidth));
				mViewHolder.mImageView.setAdjustViewBounds(false);
				mViewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViewHolder.mImageView.setPadding(8, 8, 8, 8);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.mImageView.setTag(imageUrl);
			// A non-null result is drawn at once; otherwise the placeholder shows. When the
			// callback later delivers a bitmap, the adapter is notified, so getView runs again and
			// picks up the image.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageUrl, mPoint, new NativeImageLoader.NativeImageCallBack() {

				public void onImageLoader(Bitmap bitmap, String path) {

					if (bitmap != null) {
						notifyDataSetChanged();
					}
				}
			});
			Boolean flag = false;
			// An empty map means unselected. Otherwise the entry is unboxed, which needs a value
			// for this position, as initMap provides.
			if (mImageSelectMap.size() == 0) {
				flag = false;
			} else {
				flag = mImageSelectMap.get(position);
			}
			// Selected cells get a red background, which shows as a border through the 8 px
			// padding.
			if (flag) {
				mViewHolder.mImageView.setBackgroundColor(getResources().getColor(R.color.begonia_red));
			} else {
				mViewHolder.mImageView.setBackgroundColor(getResources().getColor(R.color.transparent));
			}

			if (bitmap != null) {
				mViewHolder.mImageView.setImageBitmap(bitmap);
			} else {
				mViewHolder.mImageView.setImageResource(R.drawable.image_defaultimage);
			}
			return convertView;
		}

		// the section of separate group item.
		public long getHeaderId(int position) {

			return mGirdList.get(position).getSection();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (mGirdList.size() > 0) {
				HeaderViewHolder mHeaderHolder;
				if (convertView == null) {
					mHeaderHolder = new HeaderViewHolder();
					convertView = mInflater.inflate(R.layout.sticky_grid_header, parent, false);
					mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
					convertView.setTag(mHeaderHolder);
				} else {
					mHeaderHolder = (HeaderViewHolder) convertView.getTag();
				}
				// The header shows the time value of the item at this position.
				mHeaderHolder.mTextView.setText(mGirdList.get(position).getTime());
			}
			return convertView;
		}

		class HeaderViewHolder {

			TextView mTextView;
		}

		class ViewHolder {

			MyImageView mImageView;
		}
	}
}
