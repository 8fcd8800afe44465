/*
 * Shows the recorded videos of one device as a grid of thumbnails, read from the database and
 * grouped under sticky headers by each item's time string. A tap opens RecordPlayActivity, unless
 * edit mode is on, in which case it toggles the item's selection. The selected items can be
 * deleted or shared, and "clear all" removes every item. The list mGirdList, the selection map
 * mVideosSelectMap keyed by grid position, and the counter mSelectedItemCounts are shared by the
 * click handlers, the adapter and the delete code, so they must change together. initView (run
 * from onCreate) sets the device name, database helper, adapter and handler that loadVideos in
 * onResume relies on.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.stickygridheaders.MyImageView;
import com.client.rxcamview.customwidget.stickygridheaders.NativeImageLoader;
import com.client.rxcamview.customwidget.stickygridheaders.NativeImageLoader.NativeImageCallBack;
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
import java.util.Map.Entry;

/**
 * Description 录制像
 * 
 */
public class RecordGridActivity extends AppBaseActivity {

    private static final String TAG = RecordGridActivity.class.getSimpleName();
    /**
     * Next section number handed out by loadVideos. Because it is static, the count carries over
     * between instances and between calls to loadVideos rather than restarting at 1.
     */
    private static int mSection = 1;
    private String mDevName = "";
    private GridView mGridView = null;
    private TextView mTextView = null;
    private LinearLayout mBottomMenuBarLayout = null;
    private ButtonIconText mDelVideoButton, mClearVideoButton;
    private ImageButton videoShareBtn;
    private RecordVideosAdapter mVideosAdapter = null;
    /**
     * File names from MediaInfo are joined directly onto this prefix to build video paths;
     * IMAGE_DIR is used the same way for thumbnails.
     */
    private final String RECORD_DIR = ApplicationAttr.RecordVideoDir;
    private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();
    private DBhelper mDBhelper = null;
    /**
     * Number of true entries in mVideosSelectMap, kept by the click handlers and reset to 0 by
     * initMap and deleteVideoFile; it is shown on the delete button.
     */
    private int mSelectedItemCounts = 0;
    /**
     * Backing list of the grid; an index here is the adapter position and also the key used in
     * mVideosSelectMap.
     */
    private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();
    /**
     * Grid position to selected flag; initMap puts false for every position, so entries become
     * stale whenever mGirdList is reordered or shrunk without calling initMap.
     */
    private HashMap<Integer, Boolean> mVideosSelectMap = new HashMap<Integer, Boolean>();
    /**
     * Maps a time string to the section number given to it, so equal times share one sticky
     * header.
     */
    private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
    private Handler mHandler = null;
    /**
     * Passed unchanged to every NativeImageLoader.loadNativeImage call.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Pixel width and height of each square grid cell; 128 stays only when the display width is
     * not positive.
     */
    private int mItemWidth = 128;
    /**
     * Edit mode: taps select items instead of playing them and the bottom menu bar is shown.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.recordgrid);
        initView();
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate rereads the database each time the screen returns,
        // e.g. after playback, and initMap then clears any selection.
        application.addActivity(this);
        initBroadcastReceiver();
        /*init data */
        loadVideos();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.record_gridview);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Example: 1080 px wide in portrait gives 1080 / 4 = 270 px cells; 1920 px in landscape
        // gives 1920 / 6 = 320 px.
        int width = metric.widthPixels;
        if (width > 0) {
            if (isOrientationPort()) {
                mItemWidth = width / 4;
            } else {
                mItemWidth = width / 6;
            }
        }
        /* set grid adapter */
        mDBhelper = DBhelper.getInstance(this);
        mGridView.setColumnWidth(mItemWidth);

        mBottomMenuBarLayout = (LinearLayout) findViewById(R.id.bottom_menu_layout);
        mDelVideoButton = (ButtonIconText) findViewById(R.id.video_del_btn);
        mClearVideoButton = (ButtonIconText) findViewById(R.id.video_clear_btn);


        mDelVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog only opens when at least one item is selected; edit mode
                // stays on after a partial delete.
                if (mSelectedItemCounts > 0) {
                    Dialog dialog = new Dialog(RecordGridActivity.this,
                            getString(R.string.title_delete_file), getString(R.string.msg_confirm_delete_file),
                            getString(R.string.bt_cancel), getString(R.string.confirm));
                    dialog.setOnAcceptButtonClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteVideoFile("PART");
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

        mClearVideoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear all is offered only for a non-empty list, and accepting it also leaves
                // edit mode.
                if (mGirdList.size() != 0) {
                    Dialog dialog = new Dialog(RecordGridActivity.this,
                            getString(R.string.title_delete_file), getString(R.string.msg_delete_file_all),
                            getString(R.string.bt_cancel), getString(R.string.confirm));
                    dialog.setOnAcceptButtonClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteVideoFile("ALL");
                            isEdit = false;
                            mTextView.setText(getString(R.string.bt_edit));
                            mBottomMenuBarLayout.setVisibility(View.GONE);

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

        videoShareBtn = (ImageButton) findViewById(R.id.video_share);
        videoShareBtn.setVisibility(View.VISIBLE);
        videoShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareVideo does not change the selection, so the label is rewritten with the
                // same count.
                shareVideo();
                mDelVideoButton.getTextView().setText(
                        getResources().getString(R.string.bt_delete) + "(" + mSelectedItemCounts + ")");
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without a "devicename" extra mDevName stays empty and loadVideos skips the database,
        // leaving an empty grid.
        if (bundle != null) {
            mDevName = bundle.getString("devicename");
        }

        // The handler is bound to the thread running initView, which is where refresh messages
        // from the delete code are handled.
        mHandler = new ProcessHandler(this);
        mVideosAdapter = new RecordVideosAdapter(this);
        mGridView.setAdapter(mVideosAdapter);
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Outside edit mode the tapped item is played; its video name and channel are read
                // by position from mGirdList.
                if (!isEdit) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("devicename", mDevName);
                    bundle.putString("videopath", mGirdList.get(position).getVideoName());
                    bundle.putInt("channel", mGirdList.get(position).getChannel());
                    intent.putExtras(bundle);
                    intent.setClass(RecordGridActivity.this, RecordPlayActivity.class);
                    startActivity(intent);
                } else {
                    // Toggles the item and keeps the counter in step, e.g. position 3 false
                    // becomes true and the count goes from 0 to 1; a position missing from the map
                    // counts as unselected.
                    if (mVideosSelectMap.containsKey(position)) {
                        Boolean flag = mVideosSelectMap.get(position);
                        if (flag) {
                            mSelectedItemCounts--;
                        } else {
                            mSelectedItemCounts++;
                        }
                        flag = flag ? false : true;
                        mVideosSelectMap.put(position, flag);
                    } else {
                        mVideosSelectMap.put(position, true);
                        mSelectedItemCounts++;
                    }
                    dataStateChanged();
                }
            }
        });

        mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters edit mode with the pressed item already selected; in edit
                // mode it does nothing, and returning true consumes the press so no item click
                // follows.
                if (!isEdit) {
                    isEdit = !isEdit;
                    mTextView.setText(getString(R.string.bt_cancel));
                    mBottomMenuBarLayout.setVisibility(View.VISIBLE);
                    mSelectedItemCounts++;
                    mVideosSelectMap.put(position, true);
                    dataStateChanged();
                }
                return true;
            }
        });
        setHeadListener();
    }

    protected void shareVideo() {
        File file = null;
        String s = IMAGE_DIR;
        Iterator<Entry<Integer, Boolean>> iter = mVideosSelectMap.entrySet().iterator();
        // The selected positions are gathered the same way as in deleteVideoFile. More than one
        // selected file is sent as a URI list, in grid order.
        int pos[] = new int[mVideosSelectMap.size()];
        // Slots not filled by selected positions stay -1 and are skipped below.
        for (int size = 0; size < mVideosSelectMap.size(); size++) {
            pos[size] = -1;
        }
        int k = 0;
        while (iter.hasNext()) {
            Entry<Integer, Boolean> entry = iter.next();
            if (entry.getValue()) {
                pos[k] = entry.getKey();
                k++;
            }
        }
        try {
            Intent share = new Intent();
            share.setType("video/*");
            share.setAction(Intent.ACTION_SEND);
            AppUtil.BubbleSort(pos);
            ArrayList<Uri> videoUris = new ArrayList<Uri>();
            // Walking pos from its last slot and inserting each URI at index 0 keeps the URI list
            // in the order pos has after sorting.
            for (int i = mVideosSelectMap.size() - 1; i >= 0; i--) {
                if (pos[i] >= 0) {
                    String shareFilePath = mGirdList.get(pos[i]).getVideoName();
                    String shareFilePathDIR = RECORD_DIR + shareFilePath;
                    file = new File(shareFilePathDIR);
                    videoUris.add(0, Uri.fromFile(file));
                }
            }

            // Several files go out as one ACTION_SEND_MULTIPLE list; a single file is sent as
            // EXTRA_STREAM using the last File built in the loop.
            if (videoUris.size() > 1) {
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // Wrapping in a chooser lets the user pick the receiving app, with the given title.
            Intent chooserIntent = Intent.createChooser(share, getString(R.string.choose_email_sender));
            if (chooserIntent != null) {
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
        // The right header button's text view is kept in mTextView so edit mode can switch its
        // label between edit and cancel.
        mHead.setTitle(R.string.undo, R.string.title_menu_local_play, R.string.bt_edit, 0);
        mTextView = mHead.mNextTextBtn.getTextView();
        mHead.mUndoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordGridActivity.this.finish();
            }
        });

        mHead.mNextTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode resets every position to unselected and redraws; entering it
                // keeps the current map.
                isEdit = !isEdit;
                if (isEdit) {
                    mTextView.setText(getString(R.string.bt_cancel));
                    mBottomMenuBarLayout.setVisibility(View.VISIBLE);
                } else {
                    mTextView.setText(getString(R.string.bt_edit));
                    mBottomMenuBarLayout.setVisibility(View.GONE);
                    initMap(mGirdList.size());
                    dataStateChanged();
                }
            }
        });
    }

    private void loadVideos() {

        /* get data from sqlite db file */
        mGirdList.clear();
        // The database is read only when the helper, its SQLite handle and a device name are all
        // present; otherwise the grid is emptied.
        if (mDBhelper != null && mDBhelper.getSqlDB() != null && !mDevName.equals("")) {
            List<MediaInfo> list = mDBhelper.getRecordMediaInfos(this, mDevName);
            if (list != null && list.size() > 0) {
                mGirdList.addAll(list);
                // Sorting with YMComparator happens before sections are assigned, so positions and
                // section numbers follow the sorted order.
                Collections.sort(mGirdList, new YMComparator());
                ListIterator<MediaInfo> it = mGirdList.listIterator();
                while (it.hasNext()) {
                    MediaInfo mediaInfo = it.next();
                    String ym = mediaInfo.getTime();
                    // The first item with a new time string takes mSection, and later items with
                    // that string reuse it. Example: times A, A, B with mSection at 1 give
                    // sections 1, 1, 2 and leave mSection at 3.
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
        // The selection map is rebuilt to match the new list size before the adapter redraws.
        initMap(mGirdList.size());
        /* notify data change */
        mVideosAdapter.notifyDataSetChanged();
    }

    /**
     * Resets selection to nothing, e.g. count 3 gives {0: false, 1: false, 2: false}; count 0
     * leaves the map empty.
     */
    private void initMap(int count) {
        mSelectedItemCounts = 0;
        mVideosSelectMap.clear();
        for (int i = 0; i < count; i++) {
            mVideosSelectMap.put(i, false);
        }
    }

    /**
     * True when a file with this name exists under RECORD_DIR.
     */
    private boolean isFileExist(String fileName) {
        String file = RECORD_DIR + fileName;
        return new File(file).exists();
    }

    /**
     * "PART" deletes the selected items, "ALL" deletes every item; any other value only zeroes the
     * counter.
     */
    private void deleteVideoFile(String count) {
        mSelectedItemCounts = 0;
        if ("PART".equals(count)) {
            Iterator<Entry<Integer, Boolean>> iter = mVideosSelectMap.entrySet().iterator();
            // Collects the selected positions into pos in the same way shareVideo does.
            int pos[] = new int[mVideosSelectMap.size()];
            for (int size = 0; size < mVideosSelectMap.size(); size++) {
                pos[size] = -1;
            }
            int k = 0;
            while (iter.hasNext()) {
                Entry<Integer, Boolean> entry = iter.next();
                if (entry.getValue()) {
                    pos[k] = entry.getKey();
                    k++;
                }
            }
            AppUtil.BubbleSort(pos);
            // With pos in ascending order, walking from the last slot removes the highest
            // positions first, so each remove leaves the lower positions still waiting unchanged.
            for (int i = mVideosSelectMap.size() - 1; i >= 0; i--) {
                if (pos[i] >= 0) {
                    String delFilePath = mGirdList.get(pos[i]).getVideoName();
                    /* delete db record */
                    mDBhelper.deleteRecord(mDevName, delFilePath);
                    /* delete video file */
                    String delFilePathDIR = RECORD_DIR + delFilePath;
                    File delFile = new File(delFilePathDIR);
                    if (delFile.exists()) {
                        delFile.delete();
                    }

                    /* delete image file */
                    delFilePath = mGirdList.get(pos[i]).getImageName();
                    delFilePathDIR = IMAGE_DIR + delFilePath;
                    File delFile1 = new File(delFilePathDIR);
                    if (delFile1.exists()) {
                        delFile1.delete();
                    }
                    // pos[i] is an int, so this is List.remove(int) and removes by index, not by
                    // object.
                    mGirdList.remove(pos[i]);
                }
            }
            // Positions shifted after the removals, so the map is rebuilt for the shorter list
            // before the refresh message is sent.
            initMap(mGirdList.size());
            if (mHandler != null)
                mHandler.sendEmptyMessage(Intents.RECORDLIST_VIEW_REFRESH);
        } else if ("ALL".equals(count)) {
            // The list is copied and cleared on the main thread, and this thread deletes the copied
            // items. The grid refresh is posted through mHandler, which was created in initView, so
            // the adapter is notified on the thread that created the handler.
            final List<MediaInfo> delList = new ArrayList<MediaInfo>(mGirdList);
            mGirdList.clear();
            initMap(mGirdList.size());
            dataStateChanged();
            new Thread() {
                @Override
                public void run() {
                    // Deletes the record, video file and thumbnail of each copied item, as the
                    // PART branch does per item.
                    int size = delList.size();
                    for (int i = 0; i < size; i++) {
                        String delFilePath = delList.get(i).getVideoName();
                        /* delete db record */
                        mDBhelper.deleteRecord(mDevName, delFilePath);
                        /* delete video file */
                        String delFilePathDIR = RECORD_DIR + delFilePath;
                        File delFile = new File(delFilePathDIR);
                        if (delFile.exists()) {
                            delFile.delete();
                        }
                        /*delete image file*/
                        delFilePath = delList.get(i).getImageName();
                        delFilePathDIR = IMAGE_DIR + delFilePath;
                        File delFile1 = new File(delFilePathDIR);
                        if (delFile1.exists()) {
                            delFile1.delete();
                        }
                    }

                    if (mHandler != null)
                        mHandler.sendEmptyMessage(Intents.RECORDLIST_VIEW_REFRESH);
                }

            }.start();

        }
    }

    /**
     * Redraws the grid and shows the current count on the delete button as the delete label
     * followed by "(n)".
     */
    private void dataStateChanged() {
        mVideosAdapter.notifyDataSetChanged();
        if (mVideosAdapter != null) {
            mDelVideoButton.getTextView().setText(
                    getResources().getString(R.string.bt_delete) + "(" + mSelectedItemCounts + ")");
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reinflating and rerunning initView recomputes cell width for the new orientation and
        // creates a new adapter and handler; the list, selection map and counter fields keep their
        // contents, so the new grid shows the same items and selection.
        this.setContentView(R.layout.recordgrid);
        initView();

        // setHeadListener resets the header to the edit label, so the label and menu bar are set
        // again from isEdit.
        if (isEdit) {
            mTextView.setText(getString(R.string.bt_cancel));
            mBottomMenuBarLayout.setVisibility(View.VISIBLE);
        } else {
            mTextView.setText(getString(R.string.bt_edit));
            mBottomMenuBarLayout.setVisibility(View.GONE);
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
     * Adapter over the outer mGirdList and mVideosSelectMap; as a StickyGridHeadersSimpleAdapter
     * it also supplies a header per section number.
     */
    class RecordVideosAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        private LayoutInflater mInflater;

        public RecordVideosAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mGirdList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; both the item and its id are the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String imageUrl;
            // With an empty list the path is the bare image directory.
            if (mGirdList.size() == 0) {
                imageUrl = IMAGE_DIR;
            } else {
                imageUrl = IMAGE_DIR
                        + mGirdList.get(position).getImageName();
            }

            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.sticky_grid_item, parent, false);
                mViewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
                // Cells are mItemWidth squares, with the image stretched by FIT_XY inside 8 px
                // padding.
                mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth, mItemWidth));
                mViewHolder.mImageView.setAdjustViewBounds(false);
                mViewHolder.mImageView.setScaleType(ScaleType.FIT_XY);
                mViewHolder.mImageView.setPadding(8, 8, 8, 8);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // 设置标识为url，以便ListView防止图片错位（重用）
            mViewHolder.mImageView.setTag(imageUrl);
            // 利用NativeImageLoader类加载本地图片
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imageUrl, mPoint,
                    new NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            // The callback looks the view up by the path tag, so a cell recycled
                            // for another path since the request is not updated.
                            ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
                            if (bitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    });
            // Selected cells get a begonia red background behind the padded image; an empty map
            // means nothing is selected.
            Boolean flag = false;
            if (mVideosSelectMap.size() == 0) {
                flag = false;
            } else
                flag = mVideosSelectMap.get(position);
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

        class ViewHolder {
            MyImageView mImageView;
        }

        /**
         * Items with the same section number share an id and therefore one header.
         */
        @Override
        public long getHeaderId(int position) {
            return mGirdList.get(position).getSection();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder mHeaderHolder;
            if (convertView == null) {
                mHeaderHolder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.sticky_grid_header, parent, false);

                mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(mHeaderHolder);
            } else {
                mHeaderHolder = (HeaderViewHolder) convertView.getTag();
            }
            if (mGirdList.size() != 0) {
                mHeaderHolder.mTextView.setText(mGirdList.get(position).getTime());
            }
            return convertView;
        }

        class HeaderViewHolder {
            TextView mTextView;
        }

    }

    /**
     * Static and holding only a weak reference, so a queued refresh message does not keep a
     * finished activity reachable; if it is gone, a marker string is written through CrashHandler
     * instead.
     */
    static class ProcessHandler extends Handler {
        WeakReference<RecordGridActivity> mWeakReference;

        public ProcessHandler(RecordGridActivity recordVideosActivity) {
            mWeakReference = new WeakReference<RecordGridActivity>(recordVideosActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                RecordGridActivity mRecordVideosActivity = mWeakReference.get();
                if (mRecordVideosActivity == null) {
                    CrashHandler.saveCrashInfo2File("RecordVideosActivity-888");
                    return;
                } else {
                    switch (msg.what) {
                        // Only RECORDLIST_VIEW_REFRESH is handled, redrawing the grid and the
                        // delete count; other messages are ignored.
                        case Intents.RECORDLIST_VIEW_REFRESH:
                            mRecordVideosActivity.dataStateChanged();
                            break;
                    }
                }
            } else {
                CrashHandler.saveCrashInfo2File("RecordVideosActivity-889");
            }
        }
    }

}
