/*
 * Lists locally recorded videos from the database as an expandable list of groups and children,
 * where each child holds a list of MediaInfo items. Picking a child fills a grid with its videos,
 * and tapping a grid item swaps the grid for a player view driven by SCMediaPlayer. A long press
 * shows a tool bar that turns grid taps into selection for sharing or deleting. Deletes change the
 * in-memory lists on the main thread, then remove database rows and files on a worker thread.
 * Frame and end-of-media callbacks arrive through DataObserver between onResume's registration and
 * onStop's unregistration, and are passed to ProcessHandler.
 */
package com.client.rxcamview.hd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.CustomToast;
import com.client.rxcamview.customwidget.DataUpdater;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.OpenGLSurfaceView;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.decode.BeepManager;
import com.client.rxcamview.hd.customadapter.CustomExpandableAdapter;
import com.client.rxcamview.hd.customadapter.ImgVideoAdapter;
import com.client.rxcamview.hd.customwigdet.PromptDialog;
import com.client.rxcamview.media.SCMediaPlayer;
import com.client.rxcamview.network.PlayInfo;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.util.DataObserver;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.MediaInfo;
import com.client.rxcamview.viewdata.PlayVideoData;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements DataObserver so the shared DataUpdater can report decoded frames and media events
 * from the player. viewUpdate and viewInfoUpdate only act while isRegist is true.
 */
public class LocalPlayFragment extends Fragment implements DataObserver {

    private static final String TAG = LocalPlayFragment.class.getSimpleName();
    /**
     * Holds the groups shown by the expandable list. getAllVideos refills this same list object in
     * place, because CustomExpandableAdapter was handed this reference in initLocalPlayListView.
     */
    private List<GroupInfo> listGroups = new ArrayList<GroupInfo>();
    private ExpandableListView mLocalPlayExpandableListView = null;
    private CustomExpandableAdapter mPictureExpandableAdapter = null;
    /**
     * Holds the items of the selected child shown in the grid. It is refilled in place rather than
     * replaced, because ImgVideoAdapter was handed this list object. Selection flags live on these
     * MediaInfo objects.
     */
    private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();

    /**
     * A value of -1 means no child is selected. reShowLocalPlayVideoView then only resets both
     * positions, and the delete paths read these positions without further checks.
     */
    private int mCurrGroupPos = -1; // 当前被点击的组
    private int mCurrChildPos = -1; // 当前被点击的子条子

    private View mLocalPlayVideosView;
    private GridView mLocalPlayVideosGridView;
    private ImgVideoAdapter mLocalPlayVideoAdapter = null;
    private PromptDialog mPromptDialog;

    private FrameLayout mDeviceListLayout;
    private LinearLayout mPictureTool;
    private LinearLayout mLocalPlayContentLayout;

    // 删除
    private ButtonIconText mDeleteBtn;
    // 清空
    private ButtonIconText mClearBtn;
    // 取消
    private ButtonIconText mCancelBtn;

    private ImageButton video_ShareBtn;

    // 回放
    private View mPlayRecordView;
    private DBhelper mDBhelper;
    private ButtonIcon mGoBackBtn;
    private ButtonIcon mPasueBtn;
    private ButtonIcon mStopBtn;
    private ButtonIcon mFlowBtn;
    private ButtonIcon mFastBtn;

    private ButtonIcon mStepBtn;// 单帧
    private ButtonIcon mPictureBtn;// 截图
    private FrameLayout mVideoViewLayout;

    private OpenGLSurfaceView mGLView; // OPenGl显示
    private DevicesManager mDevicesManager;

    private SCMediaPlayer mSCMediaPlayer;// 流对象

    private Handler mHandler;
    private BeepManager mBeepManager;
    private ProgressDialog mProgressDialog;
    private TextView mProgressTimeText; // 当前播放时间
    private TextView mDurationTimeText; // 长度时间
    private TextView mSpeedText; // 文字显示
    private SeekBar mSeekbar;
    private PlayVideoData mCurrPlayVideoData;
    private DataUpdater mDataUpdater;
    private ButtonIcon mSoundBtn;
    private ImageView mFlashImageView;

    /**
     * Set when a seekbar drag starts. startTimeBarRefreshThread uses this flag to skip exactly one
     * refresh after the drag and clears it on that pass.
     */
    private boolean isDraging = false;
    private int currDragProgress = 0;
    // 播放速度座标索引
    private int playSpeedIndex = 4;
    private long currTime; // 拖动后要跳转到的时间戳
    private int mMediaDuration;// 视频文件总长度:单位毫秒
    private long[] times = new long[2];// 视频时间戳[0]开始，[1]结束
    private float seekrate; // 时间调节率=总长度/进度条的总长度

    /**
     * Index 4 is normal speed 1. Lower indexes are the slow rates labelled x1/16 to x1/2 by
     * getSpeedInfo, and higher ones are x2 to x16. The index and this array must stay the same
     * length as getSpeedInfo's cases.
     */
    private int[] playSpeeds = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };
    private String mVideoPath = "";

    private boolean isRegist = false; // 是否注册回调
    private boolean isOpenAudio = false; // 视频默认静音

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.picture_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initDevice must run first: the handler it creates is passed to the prompt dialog, and
        // the list view code relies on the database helper and player it fetches.
        initDevice();
        initLocalPlayListView();
        // Back on the tab the group list is built anew, collapsed, and the days are read again:
        // the grid of the day picked before goes with it.
        mMediaInfoList.clear();
        mCurrGroupPos = -1;
        mCurrChildPos = -1;
        if (mLocalPlayVideoAdapter != null) {
            mLocalPlayVideoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {

        // After onStop clears isRegist, every return to the fragment takes the full branch below:
        // registration, fresh data and a new progress dialog.
        if (isRegist) {
            super.onResume();
        } else {

            if (!isRegist) {
                // Registration pairs with onStop's unregistration. Until it happens, frame
                // callbacks neither draw nor touch the seekbar.
                mDataUpdater.registerObserver(this);
                isRegist = true;
            }

            mBeepManager.updatePrefs();

            // onStop took the player away, so the grid comes back with the group list.
            showLocalPlayVideoViews();
            // showPlayRecordView only inflates and wires the player view here and does not add it.
            // Its controls, seekbar included, must exist before onStop's playStop touches them.
            mDeviceListLayout.setVisibility(View.VISIBLE);
            showPlayRecordView();

            getAllVideos();

            // 刷新列表
            mPictureExpandableAdapter.notifyDataSetChanged();

            // A new dialog is built on each full resume, and the ACTION_DELETE_FILES case of
            // ProcessHandler closes whichever instance is current.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMsgText(R.string.deleting_files);

            super.onResume();
        }

    }

    private void getAllVideos() {
        // The list is cleared first, so a null result from the database leaves the list empty
        // rather than holding stale groups.
        listGroups.clear();

        List<GroupInfo> lGroups = mDBhelper.loadLocalVideoData();
        if (lGroups != null) {
            listGroups.addAll(lGroups);
        }

    }

    private void reShowLocalPlayVideoView() {
        // Guards against a stale selection, such as a group index past the end after a group was
        // deleted. In that case the grid keeps its contents and both positions reset to -1.
        if (listGroups == null || listGroups.size() <= mCurrGroupPos || mCurrGroupPos == -1 || mCurrChildPos == -1) {

            mCurrGroupPos = -1;
            mCurrChildPos = -1;
        } else {
            ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter.getChild(mCurrGroupPos, mCurrChildPos);
            showSelectLocalPlayVideoView(listChild.getMediaInfoList());
        }

        mDeviceListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {

        // Unregistering first stops frame callbacks from drawing or posting seekbar updates while
        // playback is being stopped.
        if (isRegist) {
            mDataUpdater.unRegisterObserver(this);
            isRegist = false;
        }

        playStop();

        // Detaches the grid or player view from the content layout, so onResume can add the grid
        // again without it already having a parent.
        mLocalPlayContentLayout.removeAllViews();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initDevice() {

        // Each field is filled only once per fragment instance, so running onActivityCreated again
        // keeps the same handler and singletons.
        if (mHandler == null) {
            mHandler = new ProcessHandler(this);
        }

        if (mBeepManager == null) {
            mBeepManager = new BeepManager(getActivity(), true);
        }

        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }

        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }

        if (mSCMediaPlayer == null) {
            mSCMediaPlayer = SCMediaPlayer.getInstance();
        }

        // The player is handed the updater only on the first fetch. The same DataUpdater instance
        // later receives this fragment as an observer in onResume.
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            mSCMediaPlayer.setDataUpdater(mDataUpdater);
        }

    }

    private void initLocalPlayListView() {
        mDeviceListLayout = (FrameLayout) getActivity().findViewById(R.id.picture_list_layout);
        mLocalPlayExpandableListView = (ExpandableListView) getActivity().findViewById(R.id.picture_list_expandble);
        // Wraps listGroups itself, so refreshing the list needs only getAllVideos followed by
        // notifyDataSetChanged.
        mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(), listGroups, 1);

        mLocalPlayExpandableListView.setAdapter(mPictureExpandableAdapter);
        mLocalPlayExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter.getChild(groupPosition, childPosition);

                // These positions are what shareVideo, the delete methods and
                // reShowLocalPlayVideoView later use to find the child behind the grid.
                mCurrGroupPos = groupPosition;
                mCurrChildPos = childPosition;

                // Selections in the previous child's items are cleared before the grid switches
                // lists, so a selection cannot carry over if the same items are shown again.
                cancelSel(); // 取消所有选择

                mDeleteBtn.getTextView().setText(R.string.bt_delete); // 按钮重置为删除
                showSelectLocalPlayVideoView(listChild.getMediaInfoList());
                return false;
            }
        });

        mLocalPlayContentLayout = (LinearLayout) getActivity().findViewById(R.id.picture_items_content);
        mPictureTool = (LinearLayout) getActivity().findViewById(R.id.picture_tool);
        // Hidden until a long press on a grid item. Whether it is shown decides whether grid taps
        // select items or start playback.
        mPictureTool.setVisibility(View.GONE);

        video_ShareBtn = (ImageButton) getActivity().findViewById(R.id.share_picture);
        video_ShareBtn.setVisibility(View.VISIBLE);
        video_ShareBtn.setOnClickListener(btnOnClickListener);

        mDeleteBtn = (ButtonIconText) getActivity().findViewById(R.id.delete_picture);
        mDeleteBtn.setOnClickListener(btnOnClickListener);

        mClearBtn = (ButtonIconText) getActivity().findViewById(R.id.clear_picture);
        mClearBtn.setOnClickListener(btnOnClickListener);

        mCancelBtn = (ButtonIconText) getActivity().findViewById(R.id.cancel_picture);
        mCancelBtn.setOnClickListener(btnOnClickListener);

        mPromptDialog = new PromptDialog(getActivity());

    }

    /**
     * Receives msg.arg1 from ProcessHandler's ACTION_OPERATION_BTN case, compared against the two
     * message ids given to PromptDialog.setDialogInfo. Confirm-delete removes only the selected
     * items, while delete-all removes the whole current child.
     */
    private void progressDialogOperation(int message) {

        if (message == R.string.msg_confirm_delete_file) {
            deleteSelRecord();
            mDeleteBtn.getTextView().setText(R.string.bt_delete);

        } else if (message == R.string.msg_delete_file_all) {
            deleteSelListChild();
            mPictureTool.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by the tool bar buttons and every player control, told apart by view id. Share and
     * delete need at least one selected item, while clear only needs a non-empty grid.
     */
    View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.share_picture) {

                if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
                    shareVideo();
                }

            } else if (v.getId() == R.id.delete_picture) {

                if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
                    mPromptDialog.setDialogInfo(R.string.title_delete_file, R.string.msg_confirm_delete_file, R.string.bt_delete, R.string.bt_cancel, 502, false, mHandler);
                    mPromptDialog.show();
                }

            } else if (v.getId() == R.id.clear_picture) {

                if (mMediaInfoList.size() > 0) {
                    mPromptDialog.setDialogInfo(R.string.title_delete_file, R.string.msg_delete_file_all, R.string.bt_delete, R.string.bt_cancel, 502, false, mHandler);
                    mPromptDialog.show();

                }

            } else if (v.getId() == R.id.cancel_picture) {

                cancelSel();

                mPictureTool.setVisibility(View.GONE);

            } else if (v.getId() == R.id.localplay_goback_btn) {

                gobackShowPictures();

            } else if (v.getId() == R.id.localplay_capture_btn) {

                // 抓拍图片
                doSnapCapture();

            } else if (v.getId() == R.id.localplay_flow_btn) {

                // 减速播放
                String strSpeed = videoPlayFF(false);
                mSpeedText.setText(strSpeed);

            } else if (v.getId() == R.id.localplay_fast_btn) {

                // 加速播放
                String strSpeed = videoPlayFF(true);
                mSpeedText.setText(strSpeed);

            } else if (v.getId() == R.id.localplay_sound_btn) {
                // 设置音效
                setSound();

            } else if (v.getId() == R.id.localplay_next_frame_btn) {
                // 单帧
                playStep();

            } else if (v.getId() == R.id.localplay_stop_btn) {

                // 回放停止
                playStop();

            } else if (v.getId() == R.id.localplay_pause_btn) {

                // 播放或暂停
                playPause();
            }

        }

    };

    private void shareVideo() {

        // Relies on mCurrGroupPos and mCurrChildPos being valid, which holds whenever the grid has
        // items, because only onChildClick fills it.
        GroupInfo listGroup = listGroups.get(mCurrGroupPos);
        List<ChildInfo> listChilds = listGroup.getListChilds();
        listChilds.get(mCurrChildPos).getMediaInfoList();

        int size = mMediaInfoList.size();
        Intent share = new Intent();
        share.setType("video/*");
        File file = null;
        share.setAction(Intent.ACTION_SEND);
        ArrayList<Uri> videoUris = new ArrayList<Uri>();
        // Builds a file URI for each selected item from the record directory plus the video name.
        // file ends up as the last selected file, which the single-item branch sends.
        for (int i = 0; i < size; i++) {
            MediaInfo mediaInfo = mMediaInfoList.get(i);
            if (mediaInfo.isSelect()) {
                file = new File(ApplicationAttr.getRecordVideoDir() + mediaInfo.getVideoName());
                videoUris.add(Uri.fromFile(file));
            }
        }
        // More than one selected video is sent as a URI list, as the pictures are.
        if (videoUris.size() > 1) {
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
        } else {
            // The caller has checked that at least one item is selected, so file is set here.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); // 图片或者文件的URI
        }
        Intent chooserIntent = Intent.createChooser(share, getString(R.string.choose_email_sender));
        if (null != chooserIntent) {
            startActivity(chooserIntent);
        }

    }

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Showing the tool bar switches onItemClick from playing a video to toggling
            // selection, and the delete label is reset without a count.
            mPictureTool.setVisibility(View.VISIBLE);
            mDeleteBtn.getTextView().setText(R.string.bt_delete);

            return false;
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Selection mode: toggles the item's flag and background, then puts the selected count
            // in the delete label; with three items selected the label reads the delete text
            // followed by "(3)".
            if (mPictureTool.isShown()) {
                MediaInfo mediaInfo = mMediaInfoList.get(position);
                if (mediaInfo.isSelect()) {
                    mediaInfo.setSelect(false);
                    view.setBackgroundResource(R.color.white);
                } else {
                    mediaInfo.setSelect(true);
                    view.setBackgroundResource(R.color.sel_picture_color);
                }

                int total = getAllSelViews();
                if (total > 0) {
                    mDeleteBtn.getTextView().setText(getString(R.string.bt_delete) + "(" + total + ")");
                } else {
                    mDeleteBtn.getTextView().setText(getString(R.string.bt_delete));
                }

            } else {

                // Playback mode: the player view replaces the grid in the content layout, and the
                // group list is hidden until gobackShowPictures shows it again.
                addPlayRecordView(position);
                mDeviceListLayout.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Counts the items flagged as selected in the grid's list. Share and delete only proceed when
     * the count is above zero.
     */
    private int getAllSelViews() {
        int total = 0;
        MediaInfo mediaInfo = null;
        for (int i = 0; i < mMediaInfoList.size(); i++) {
            mediaInfo = mMediaInfoList.get(i);
            if (mediaInfo.isSelect()) {
                total++;
            }
        }

        return total;

    }

    private void showLocalPlayVideoViews() {

        // The grid view and its adapter are created once and reused, so later calls only swap the
        // grid back into the content layout.
        if (mLocalPlayVideosView == null) {
            mLocalPlayVideosView = LayoutInflater.from(getActivity()).inflate(R.layout.sel_picture_views, null, true);
            mLocalPlayVideosGridView = (GridView) mLocalPlayVideosView.findViewById(R.id.picture_gridview);

            mLocalPlayVideoAdapter = new ImgVideoAdapter(getActivity(), mMediaInfoList, 1);
            mLocalPlayVideosGridView.setAdapter(mLocalPlayVideoAdapter);
            mLocalPlayVideosGridView.setOnItemLongClickListener(onItemLongClickListener);
            mLocalPlayVideosGridView.setOnItemClickListener(onItemClickListener);

        }
        mLocalPlayContentLayout.removeAllViews();
        mLocalPlayContentLayout.addView(mLocalPlayVideosView);

    }

    private void showSelectLocalPlayVideoView(List<MediaInfo> dataList) {

        // Clears and refills the list the grid adapter was handed. A null or empty dataList leaves
        // an empty grid.
        mMediaInfoList.clear();
        if (dataList != null && dataList.size() > 0) {
            mMediaInfoList.addAll(dataList);
        }
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every selection flag, then notifies the adapter so the items are redrawn without the
     * selection background that onItemClick set directly on the views.
     */
    private void cancelSel() {

        MediaInfo mediaInfo = null;
        for (int i = 0; i < mMediaInfoList.size(); i++) {
            mediaInfo = mMediaInfoList.get(i);
            if (mediaInfo.isSelect()) {
                mediaInfo.setSelect(false);
            }
        }
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every item of the current child, not just the selected ones, and then removes the
     * child. The group is removed too if it becomes empty. The lists the adapters read change here,
     * on the main thread; a worker thread deletes the copied items, and message 0 closes the
     * dialog and refreshes both adapters.
     */
    private void deleteSelListChild() {
        mProgressDialog.show();

        // The copy is taken before mMediaInfoList.clear() below; without it the worker thread
        // would iterate an already emptied list.
        final List<MediaInfo> delList = new ArrayList<MediaInfo>(mMediaInfoList);
        GroupInfo listGroup = listGroups.get(mCurrGroupPos);
        List<ChildInfo> listChilds = listGroup.getListChilds();
        listChilds.remove(mCurrChildPos);
        if (listChilds.size() == 0) {
            listGroups.remove(mCurrGroupPos);
        }
        mMediaInfoList.clear();
        refreshUIAfterDel();

        new Thread() {
            public void run() {

                MediaInfo mediaInfo = null;
                for (int i = 0; i < delList.size(); i++) {
                    mediaInfo = delList.get(i);

                    mDBhelper.deleteRecord(mediaInfo.getDeviceName(), mediaInfo.getVideoName());

                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                    AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir() + mediaInfo.getVideoName());
                }

                // 更新删除后的UI
                if (mHandler != null)
                    mHandler.sendEmptyMessage(Intents.ACTION_DELETE_FILES);
            };
        }.start();

    }

    /**
     * The lists the adapters read change here, on the main thread; a worker thread deletes the
     * removed items and sends message 0 when finished. mMediaInfoList was copied from dataList in
     * showSelectLocalPlayVideoView, so the same index is removed from both lists. Both must keep
     * the same items in the same order.
     */
    private void deleteSelRecord() {
        mProgressDialog.show();

        final List<MediaInfo> delList = new ArrayList<MediaInfo>();
        GroupInfo listGroup = listGroups.get(mCurrGroupPos);
        List<ChildInfo> listChilds = listGroup.getListChilds();
        ChildInfo listChild = listChilds.get(mCurrChildPos);
        List<MediaInfo> dataList = listChild.getMediaInfoList();
        int size = mMediaInfoList.size();
        MediaInfo mediaInfo = null;
        boolean isDelFirstMediaInfo = false;
        // Removing at i shifts later items down, so i and size both step back. For [A, B, C, D]
        // with B and C selected, B is removed at i = 1 and i returns to 0; the next pass sees C at
        // 1 and removes it, leaving [A, D].
        for (int i = 0; i < size; i++) {
            mediaInfo = mMediaInfoList.get(i);
            if (mediaInfo.isSelect()) {

                if (i == 0) {
                    isDelFirstMediaInfo = true;
                }

                delList.add(mediaInfo);

                mMediaInfoList.remove(i);
                dataList.remove(i);

                // 因为数据被删除，所以索引及长度需要改变
                i--;
                size--;
            }

        }

        // Removing the first item gives the child its new first item's image. If no item remains,
        // the child itself is removed next.
        if (isDelFirstMediaInfo && mMediaInfoList.size() > 0) {
            mediaInfo = mMediaInfoList.get(0);
            listChild = listChilds.get(mCurrChildPos);
            listChild.setImageName(mediaInfo.getImageName());
        }

        // The child is removed when its item list is empty, and the group is removed when it has
        // no children left, so the expandable list never shows an empty child or group.
        if (dataList.size() == 0) {
            listChilds.remove(mCurrChildPos);
        }

        if (listChilds.size() == 0) {
            listGroups.remove(mCurrGroupPos);
        }
        refreshUIAfterDel();

        // The worker only reads delList, which no other code changes, while the UI lists have
        // already been updated above.
        new Thread() {
            public void run() {

                for (MediaInfo mediaInfo : delList) {
                    mDBhelper.deleteRecord(mediaInfo.getDeviceName(), mediaInfo.getVideoName());

                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                    AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir() + mediaInfo.getVideoName());
                }

                // 更新删除后的UI
                if (mHandler != null)
                    mHandler.sendEmptyMessage(Intents.ACTION_DELETE_FILES);

            };
        }.start();

    }

    /**
     * Called once right after the in-memory lists change and again from the ACTION_DELETE_FILES
     * case of ProcessHandler once the worker thread finishes.
     */
    private void refreshUIAfterDel() {
        mPictureExpandableAdapter.notifyDataSetChanged();
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    private void showPlayRecordView() {

        // Inflated once. Every control routes to btnOnClickListener and the seekbar to
        // onSeekBarChangeListener, so all player actions go through the methods below.
        if (mPlayRecordView == null) {
            mPlayRecordView = LayoutInflater.from(getActivity()).inflate(R.layout.localplay_video_view, null, true);

            mVideoViewLayout = (FrameLayout) mPlayRecordView.findViewById(R.id.video_view_layout);

            mGoBackBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_goback_btn);
            mGoBackBtn.setOnClickListener(btnOnClickListener);

            mPasueBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_pause_btn);
            mPasueBtn.setOnClickListener(btnOnClickListener);

            mStopBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_stop_btn);
            mStopBtn.setOnClickListener(btnOnClickListener);

            mFlowBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_flow_btn);
            mFlowBtn.setOnClickListener(btnOnClickListener);

            mFastBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_fast_btn);
            mFastBtn.setOnClickListener(btnOnClickListener);

            mStepBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_next_frame_btn);
            mStepBtn.setOnClickListener(btnOnClickListener);

            mPictureBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_capture_btn);
            mPictureBtn.setOnClickListener(btnOnClickListener);

            mSoundBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_sound_btn);
            mSoundBtn.setOnClickListener(btnOnClickListener);

            mFlashImageView = (ImageView) mPlayRecordView.findViewById(R.id.flash_image);

            mProgressTimeText = (TextView) mPlayRecordView.findViewById(R.id.localplay_progresstime_text);
            mDurationTimeText = (TextView) mPlayRecordView.findViewById(R.id.localplay_durationtime_text);

            mSpeedText = (TextView) mPlayRecordView.findViewById(R.id.localplay_speed_text);

            mSeekbar = (SeekBar) mPlayRecordView.findViewById(R.id.localplayseekbar);

            mSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

            mGLView = (OpenGLSurfaceView) mPlayRecordView.findViewById(R.id.video_view);
            mGLView.setConSume(true);

            // Uses the same 0, 0 pair that doSnapCapture passes to SCDevice.snapshot.
            mGLView.setRenderDevice(0, 0);

        }

    }

    private void addPlayRecordView(int position) {

        mLocalPlayContentLayout.removeAllViews();
        mLocalPlayContentLayout.addView(mPlayRecordView);

        // A new PlayVideoData per video resets all play, pause, stop, drag and single-frame flags.
        // Device name and channel are kept for the snapshot database record.
        mCurrPlayVideoData = new PlayVideoData();
        MediaInfo mediaInfo = mMediaInfoList.get(position);
        mCurrPlayVideoData.setDeviceName(mediaInfo.getDeviceName());
        mCurrPlayVideoData.setChannel(mediaInfo.getChannel());
        mVideoPath = mediaInfo.getVideoName();

        playStart();

    }

    /**
     * Index 4 selects playSpeeds[4] = 1 and the label "x1". Sound is turned back on if the user
     * enabled it, since every other speed plays muted.
     */
    private void resetPlaySpeed() {
        // 重设速度为默认值
        playSpeedIndex = 4;
        mSCMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]);

        if (isOpenAudio)
            mSCMediaPlayer.localPlayMute(0);

        mSpeedText.setText(getSpeedInfo(playSpeedIndex));

    }

    /**
     * Maps a playSpeeds index, not a speed, to its label: index 0 gives "x1/16" and index 8 gives
     * "x16". Any other index gives an empty string.
     */
    private String getSpeedInfo(int multiple) {
        String strPeed = "";
        if (multiple == 0) {

            strPeed = "x1/16";

        } else if (multiple == 1) {

            strPeed = "x1/8";

        } else if (multiple == 2) {

            strPeed = "x1/4";

        } else if (multiple == 3) {

            strPeed = "x1/2";

        } else if (multiple == 4) {

            strPeed = "x1";

        } else if (multiple == 5) {

            strPeed = "x2";

        } else if (multiple == 6) {

            strPeed = "x4";

        } else if (multiple == 7) {

            strPeed = "x8";

        } else if (multiple == 8) {

            strPeed = "x16";

        }

        return strPeed;
    }

    /**
     * localPlayMute(0) is used for sound on and localPlayMute(1) for muted. At any speed other
     * than x1, only the preference and the icon change; resetPlaySpeed and videoPlayFF apply it on
     * return to index 4.
     */
    private void setSound() {

        if (mCurrPlayVideoData.isPlayed()) {
            if (!isOpenAudio) {
                isOpenAudio = true;

                // 只有正常播放速度才能打开，声音
                if (playSpeedIndex == 4)
                    mSCMediaPlayer.localPlayMute(0);
                mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
            } else {
                isOpenAudio = false;

                // 只有正常播放速度才能打开，声音
                if (playSpeedIndex == 4)
                    mSCMediaPlayer.localPlayMute(1);
                mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
            }
        }

    }

    private void gobackShowPictures() {
        // mCurrPlayVideoData is set by addPlayRecordView, which always runs before the player view
        // and its back button are shown.
        if (mCurrPlayVideoData.isPlayed()) {
            playStop();
        }
        mDeviceListLayout.setVisibility(View.VISIBLE);

        mLocalPlayContentLayout.removeAllViews();

        // 重新显示当前选中的视频列表
        reShowLocalPlayVideoView();

        mLocalPlayContentLayout.addView(mLocalPlayVideosView);
    }

    /**
     * videoPlayFF marks every speed other than x1 as paused. Pressing this button at such a speed
     * therefore takes the resume branch, which returns playback to x1.
     */
    private void playPause() {
        if (mCurrPlayVideoData.isPlayed()) {
            // 播放：
            if (mCurrPlayVideoData.isPause()) {// 暂停播放时执行

                resetPlaySpeed();
                mSCMediaPlayer.localPlayResume();

                mCurrPlayVideoData.setPlayed(true);
                mCurrPlayVideoData.setStop(false);
                mCurrPlayVideoData.setPause(false);

                if (isOpenAudio) {
                    mSCMediaPlayer.localPlayMute(0);
                    mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                }

                mPasueBtn.getIcon().setImageResource(R.drawable.play_pause);

            } else { // 正常播放
                mSCMediaPlayer.localPlayPause();

                mCurrPlayVideoData.setPause(true);

                mPasueBtn.getIcon().setImageResource(R.drawable.playback_remuseplayer);

                mSpeedText.setText(R.string.msg_pause);

            }

        } else {

            // After a stop, the button starts the same video again from mVideoPath.
            mCurrPlayVideoData.setPlayed(true);
            mCurrPlayVideoData.setStop(false);
            playStart();

            mPasueBtn.getIcon().setImageResource(R.drawable.play_pause);

        }

    }

    /**
     * Also called from onStop before any video has played. The seekbar exists by then because
     * onResume ran showPlayRecordView.
     */
    private void playStop() {
        /* 停止媒体和录像的播放 */

        if (mCurrPlayVideoData != null)
            mCurrPlayVideoData.setStop(true);

        currTime = 0;
        mSeekbar.setProgress(0);

        if (mCurrPlayVideoData != null && mCurrPlayVideoData.isPlayed()) {
            // The speed is restored to x1 on the player before it stops, so the next video starts
            // at normal speed.
            resetPlaySpeed();
            mSCMediaPlayer.localStop();
            mGLView.setClearFlag(true);
            mCurrPlayVideoData.setPlayed(false);

            playSpeedIndex = 4;
            mPasueBtn.getIcon().setImageResource(R.drawable.playback_remuseplayer);

        }
    }

    private void playStart() {

        // 每播放时，现将进度条重置
        currTime = 0;
        mSeekbar.setProgress(0);

        // An empty path means no video has been picked yet, so nothing is started or shown.
        if (mVideoPath != null && !mVideoPath.equals("")) {
            mGLView.setClearFlag(false);

            // 请求回放
            String path = ApplicationAttr.getRecordVideoDir() + mVideoPath;
            int result = mSCMediaPlayer.localStart(path);
            if (result > 0) { // 播放成功

                // Every successful start is muted with the sound icon off, whatever the user chose
                // for the previous video.
                isOpenAudio = false;

                mCurrPlayVideoData.setPlayed(true);
                mCurrPlayVideoData.setPause(false);
                mCurrPlayVideoData.setStop(false);
                mSCMediaPlayer.localPlayMute(1);
                mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);

                // Reads the media's time range and sets up seekrate, which the seekbar conversions
                // depend on.
                processPlaySuccess();

            } else {
                CustomToast.makeText(getActivity(), getString(R.string.play_fail), 2000, 0).show();
            }

            mPasueBtn.getIcon().setImageResource(R.drawable.play_pause);

            mGLView.setVisibility(View.VISIBLE);

        }
    }

    private String videoPlayFF(boolean isFast) {

        String strSpeed = "";
        if (mCurrPlayVideoData.isPlayed()) {
            // Works on a copy of the index so an out-of-range step leaves playSpeedIndex
            // unchanged. From index 4, fast gives 5, so the player gets speed 2, is muted and the
            // label reads "x2".
            int multiple = playSpeedIndex;

            // 快进的事件,isFast==true:加速,下标就加一;
            // 慢放的事件,isFast==false:减速,下标就减一;
            if (isFast) {
                multiple++;
            } else {
                multiple--;
            }

            // 确定真正在合法范围
            if (-1 < multiple && multiple < playSpeeds.length) {

                playSpeedIndex = multiple; // 更新当前多少
                mSCMediaPlayer.localPlayFF(playSpeeds[multiple]);
                if (isOpenAudio && playSpeedIndex == 4) {
                    mSCMediaPlayer.localPlayMute(0);
                } else {
                    mSCMediaPlayer.localPlayMute(1);
                }

                strSpeed = getSpeedInfo(multiple);

            } else if (multiple >= playSpeeds.length) { // 表示加速到头

                // x16
                strSpeed = getSpeedInfo(playSpeeds.length - 1);

                if (mCurrPlayVideoData.isSingleFrame()) {
                    // 只有在单帧播放的时候，才会执行解除不播比状态
                    mSCMediaPlayer.localPlayFF(playSpeeds[playSpeeds.length - 1]);
                    mCurrPlayVideoData.setSingleFrame(false);
                }

            } else if (multiple < 0) { // 表示减速到达到底

                // x1/16
                strSpeed = getSpeedInfo(0);

                if (mCurrPlayVideoData.isSingleFrame()) {
                    // 只有在单帧播放的时候，才会执行解除不播比状态
                    mSCMediaPlayer.localPlayFF(playSpeeds[0]);
                    mCurrPlayVideoData.setSingleFrame(false);
                }

            }

            // Compares the attempted index, so a press past either end also marks the player as
            // paused. This is what lets the pause button return playback to x1.
            if (multiple != 4) { // 不等于正常播的位置，则显示开始播放图标
                mCurrPlayVideoData.setPause(true); // 记录状态
                mPasueBtn.getIcon().setImageResource(R.drawable.playback_remuseplayer);

            } else { // 等于正常播放的位置，则显示暂停图标
                mCurrPlayVideoData.setPause(false); // 记录状态,必须在false值
                mPasueBtn.getIcon().setImageResource(R.drawable.play_pause);

            }

        }

        return strSpeed;
    }

    private void doSnapCapture() {

        if (mCurrPlayVideoData.isPlayed()) {

            // Without external storage no snapshot is taken and no database record is written;
            // only a toast is shown.
            boolean isExistSDCard = AppUtil.existSDCard();
            if (isExistSDCard) {
                mBeepManager.playBeepSoundAndVibrate(); // 播放声音
                String imagepath = AppUtil.getMediaFileName("IMAGE", "");
                final String path = ApplicationAttr.getSnapshotImageDir() + imagepath;
                // The snapshot is written on a worker thread, while the database record and the
                // success toast follow immediately on the calling thread.
                new Thread() {
                    public void run() {
                        SCDevice.snapshot(0, 0, path, 0);
                    };
                }.start();

                // The stored channel is one less than the value kept in PlayVideoData.
                mDBhelper.savePicture(mCurrPlayVideoData.getDeviceName(), mCurrPlayVideoData.getChannel() - 1, imagepath, String.valueOf(Calendar.getInstance().getTimeInMillis()));

                mFlashImageView.setVisibility(View.VISIBLE);

                // The flash view fades from full to 0.1 opacity over 300 ms and is hidden when the
                // animation ends.
                AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mFlashImageView.setVisibility(View.GONE);
                    }
                });
                animation.setDuration(300);
                mFlashImageView.setAnimation(animation);
                animation.start();

                CustomToast.makeText(getActivity(), getString(R.string.msg_screenshot_save_succeed), 2000, 0).show();
            } else {
                CustomToast.makeText(getActivity(), getString(R.string.no_sdcard), 2000, 0).show();
            }

        }

    }

    private void playStep() {

        // Single-frame stepping mutes and counts as paused. The singleFrame flag is read by
        // videoPlayFF's out-of-range branches to restore normal stepping.
        if (mCurrPlayVideoData.isPlayed()) {
            mSCMediaPlayer.localPlayMute(1);
            mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
            mSCMediaPlayer.localPlayStep();

            mSpeedText.setText(R.string.msg_sing_fram);

            mCurrPlayVideoData.setPause(true); // 单针播放也为暂停的一种;
            mCurrPlayVideoData.setSingleFrame(true); // 一旦点击一次单针，将不受播放速度界面改变为正常播;

            mPasueBtn.getIcon().setImageResource(R.drawable.playback_remuseplayer);
        }
    }

    /**
     * Runs on the looper of the thread that built it in initDevice, so worker threads and player
     * callbacks reach the views through messages here. The weak reference keeps a queued message
     * from holding the fragment alive; such a message is dropped once the fragment is gone.
     */
    static class ProcessHandler extends Handler {

        WeakReference<LocalPlayFragment> mWeakReference;

        public ProcessHandler(LocalPlayFragment localPlayFragment) {
            mWeakReference = new WeakReference<LocalPlayFragment>(localPlayFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalPlayFragment mLocalPlayFragment = mWeakReference.get();
            // 界面已被回收
            if (mLocalPlayFragment == null) {
                return;
            }
            switch (msg.what) {
            case Intents.ACTION_LOCAL_PLAY_REFRESH_SEEKBAR:
                Bundle data = msg.getData();
                mLocalPlayFragment.refreshSeekBar(data);
                break;

            case Intents.ACTION_LOCAL_PLAY_END:

                mLocalPlayFragment.playStop();

                break;

            case Intents.ACTION_OPERATION_BTN: // 删除文件

                mLocalPlayFragment.progressDialogOperation(msg.arg1);

                break;

            case Intents.ACTION_DELETE_FILES:

                // 关闭删除进度
                if (mLocalPlayFragment.mProgressDialog.isShowing()) {
                    mLocalPlayFragment.mProgressDialog.dismiss();
                }

                mLocalPlayFragment.refreshUIAfterDel();

                break;
            case Intents.ACTION_SNAPSHOT_TOAST:

                if (mLocalPlayFragment.mFlashImageView.isShown() || mLocalPlayFragment.mFlashImageView.getVisibility() == View.VISIBLE) {
                    mLocalPlayFragment.mFlashImageView.setVisibility(View.GONE);
                }

                break;

            }
        }
    }

    /**
     * fromUser is not checked, so setProgress calls from refreshSeekBar, playStart and playStop
     * also land in onProgressChanged and rewrite the time label from the bar position.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // seekbar的状态更改
        int time = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mCurrPlayVideoData.isDragingTimeBar() && mCurrPlayVideoData.isPlayed()) {
                // Converts bar steps back to the range's raw units. With seekrate 12.0 and
                // progress 5000, 60 000 ms is multiplied by 1000 and added to times[0], matching
                // the divide by 1000 in processPlaySuccess.
                currTime = times[0] + (long) (seekrate * currDragProgress * 1000.0F); // 设置当前要拖动的时间;
                mSCMediaPlayer.localSeek(currTime);
                mSCMediaPlayer.localPlayResume();

                // 恢复正常播放速度
                resetPlaySpeed();

                // 更改为暂停
                mPasueBtn.getIcon().setImageResource(R.drawable.play_pause);

                mCurrPlayVideoData.setDragingTimeBar(false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pausing while dragging stops frames from moving the bar, and isDragingTimeBar makes
            // startTimeBarRefreshThread skip until the drag ends.
            if (mCurrPlayVideoData.isPlayed()) {
                mCurrPlayVideoData.setDragingTimeBar(true);
                mSCMediaPlayer.localPlayPause();

                isDraging = true;

            }

        }

        // 当进度修改变化时的回调
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            currDragProgress = progress;

            // With seekrate 12.0, progress 2500 gives 30 000 ms, shown as "00:00:30".
            time = (int) (seekrate * currDragProgress); // 缓存当前调节的时间;
            mProgressTimeText.setText(formatTime(time));

        }

    };

    /**
     * Millisecond thresholds for formatTime: 60 000 is one minute and 3 600 000 is one hour.
     */
    private int microSeconds = 1000 * 60;// 不足1分
    private int microMinutes = 1000 * 60 * 60;// 不足1小时

    @Override
    public void viewUpdate(int dvrId, int channel, long flag) {
        // Called for each decoded frame. The seekbar is refreshed before the frame is drawn, and
        // nothing happens while unregistered.
        if (isRegist) {
            startTimeBarRefreshThread();
            mGLView.DrawFrame();
        }
    }

    @Override
    public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {

        // End of media is handled in ProcessHandler, which calls playStop, rather than here in the
        // callback.
        if (isRegist && type == PlayInfo.PlayMsgMediaEnd.getValue() && mHandler != null) {
            mHandler.sendEmptyMessage(Intents.ACTION_LOCAL_PLAY_END);
        }

    }

    @Override
    public void viewInfoUpdate(int type, int port, byte[] MacAddr, byte[] Id, byte[] DevType, byte[] DevVersion, byte[] Ip, byte[] NetMask, byte[] Gateway, byte[] DeviceName) {

    }

    private void processPlaySuccess() {

        // If the range is null, times keeps the previous video's values and the duration is
        // computed from those.
        ArrayList<Long> localRange = mSCMediaPlayer.getLocalRange();
        if (localRange != null) {
            times[0] = localRange.get(0);// 回放的开始时间
            times[1] = localRange.get(1);// 回放的结束时间
        }

        // Dividing the raw range by 1000 gives the duration in milliseconds. With a 120 000 ms
        // video, seekrate becomes 12.0 ms per bar step, so the code treats the bar as 10 000 steps
        // long.
        long duration = (times[1] - times[0]) / 1000L; // 设置显示的长度时间;
        mMediaDuration = (int) duration;
        // 时间调节率=总长度/进度条的总长度
        seekrate = mMediaDuration / 10000.0F;

        mDurationTimeText.setText(formatTime(mMediaDuration));
    }

    private void refreshSeekBar(Bundle data) {

        // Skipped after a stop, so a late message cannot move the bar after playStop reset it to
        // 0.
        if (!mCurrPlayVideoData.isStop()) {
            int timestamp = data.getInt("timestamp");
            mProgressTimeText.setText(formatTime(timestamp));
            // A timestamp of 30 000 ms with seekrate 12.0 gives progress 2500; the bar is only set
            // when that value differs from its current position.
            float currentProgress = timestamp / seekrate;
            if (currentProgress != mSeekbar.getProgress()) // 防止在过滤时会多次设置;
                mSeekbar.setProgress((int) currentProgress);
        }
    }

    /**
     * Takes milliseconds and pads each field to two digits. 5 000 gives "00:00:05", 45 000 gives
     * "00:00:45", and 3 725 000 gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05". Zero or
     * negative input gives "00:00:00".
     */
    private String formatTime(int microTime) {
        String s = "";
        if (microTime <= 0) {
            s = "00:00:00";
        } else if (microTime < microSeconds) { // 秒
            int second = microTime / 1000;
            if (second < 10) {
                s = "00:00:0" + second;
            } else {
                s = "00:00:" + second;
            }

        } else if (microTime < microMinutes) { // 分钟

            int time = microTime / 1000;
            int minute = time / 60;
            int second = time % 60;
            String minuteStr = "";
            String secondStr = "";

            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = String.valueOf(minute);
            }

            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = String.valueOf(second);
            }

            s = "00:" + minuteStr + ":" + secondStr;

        } else { // 小时

            int time = microTime / 1000;
            int hour = time / 3600;

            int remainMinutes = time - hour * 3600;
            int minute = remainMinutes / 60;
            int second = remainMinutes % 60;

            String hourStr = "";
            String minuteStr = "";
            String secondStr = "";

            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = String.valueOf(hour);
            }

            if (minute < 10) {
                minuteStr = "0" + minute;
            } else {
                minuteStr = String.valueOf(minute);
            }

            if (second < 10) {
                secondStr = "0" + second;
            } else {
                secondStr = String.valueOf(second);
            }

            s = hourStr + ":" + minuteStr + ":" + secondStr;

        }

        return s;

    }

    public void startTimeBarRefreshThread() {

        // Does nothing before a video is chosen, after a stop, or while the bar is being dragged.
        if (mCurrPlayVideoData != null && !mCurrPlayVideoData.isStop() && !mCurrPlayVideoData.isDragingTimeBar()) {
            if (mCurrPlayVideoData.isPlayed()) {

                long timestampTemp = 0;
                int timestamp;

                if (!isDraging) {
                    timestampTemp = mSCMediaPlayer.getLocalTime(); // 实时获取当前播放的最新值;
                } else {
                    timestampTemp = currTime;
                }

                if (timestampTemp == 0) {
                    timestamp = 0;
                } else {
                    // Converts the player's raw time to milliseconds from the start of the range,
                    // the same unit that formatTime and refreshSeekBar expect.
                    timestamp = (int) ((timestampTemp - times[0]) / 1000L); // 转换为毫秒
                }

                // Only posts when the player is more than 500 raw units past currTime. After a
                // seek this waits for playback to pass the target; after a start or stop currTime
                // is 0. The first pass after a drag only clears isDraging.
                if (!isDraging && timestampTemp >= currTime && timestampTemp - currTime > 500) {

                    if (mHandler != null) {
                        // The bar is updated through the handler rather than here, so the view
                        // work runs on the handler's thread.
                        Message msg = mHandler.obtainMessage();
                        msg.what = Intents.ACTION_LOCAL_PLAY_REFRESH_SEEKBAR;
                        Bundle data = new Bundle();
                        data.putInt("timestamp", timestamp);
                        msg.setData(data);

                        mHandler.sendMessage(msg);
                    }

                } else {
                    isDraging = false;
                }

            }

        }

    }

}
