/*
 * Shows saved snapshot pictures in three views: an expandable list of groups and children loaded
 * from the database, a grid of the chosen child's pictures, and a swipeable full-screen gallery.
 * Picking a child copies its pictures into mMediaInfoList, which both the grid adapter and the
 * pager adapter read, so each change to that list is followed by notifyDataSetChanged calls. The
 * setup runs in order: onActivityCreated finds the activity's views and attaches the list adapter,
 * then onResume inflates the grid and gallery and creates the handler and progress dialog that
 * deletions need. Bulk deletions change the in-memory lists on the main thread, remove files on a
 * worker thread and report back through ProcessHandler.
 */
package com.client.rxcamview.hd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.FixedScroller;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.PhotoView;
import com.client.rxcamview.customwidget.ProgressDialog;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.db.DevicesManager;
import com.client.rxcamview.hd.customadapter.CustomExpandableAdapter;
import com.client.rxcamview.hd.customadapter.ImgVideoAdapter;
import com.client.rxcamview.hd.customwigdet.PromptDialog;
import com.client.rxcamview.network.SCDevice;
import com.client.rxcamview.util.AppUtil;
import com.client.rxcamview.viewdata.ChildInfo;
import com.client.rxcamview.viewdata.GroupInfo;
import com.client.rxcamview.viewdata.MediaInfo;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends Fragment {

	private static final String TAG = PictureFragment.class.getSimpleName();

	private ImageButton picture_SendBtn;

	private LinearLayout mPictureContentLayout;
	private FrameLayout mDeviceListLayout;
	private LinearLayout mPictureTool;

	private ButtonIconText mDeleteBtn;
	private ButtonIconText mClearBtn;
	private ButtonIconText mCancelBtn;
	private View mPicturesView;
	private GridView mPictureGridView;

	private ImgVideoAdapter mImageAdapter;
	private ViewPager mViewPager;
	private TextView mShowPictureInfoTextView;
	private View mPicturesGalleryView;
	private ButtonIcon mGobackImageView;
	private ButtonIconText mDeletePageViewerBtn;

	/**
	 * Groups shown by the expandable list; the same list instance is handed to
	 * CustomExpandableAdapter, so it is cleared and refilled in place and never replaced.
	 */
	private List<GroupInfo> listGroups = new ArrayList<GroupInfo>();

	private ExpandableListView mPictureExpandableListView = null;
	private CustomExpandableAdapter mPictureExpandableAdapter = null;

	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;
	private SCDevice mScDevice;
	private ProgressDialog mProgressDialog;
	private PictureViewPageAdapter mPictureViewPageAdapter = null;
	/**
	 * Pictures of the selected child, shared by the grid adapter and the gallery pager adapter;
	 * each item's select flag marks it for sharing or deletion.
	 */
	private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
	/**
	 * Group and child indexes of the day shown in the grid; -1 in either means no child has been
	 * picked yet.
	 */
	private int mCurrGroupPos = -1;
	private int mCurrChildPos = -1;
	private PromptDialog mPromptDialog;
	private RelativeLayout mPictureGalleryTitle;
	private LinearLayout mDeleteToolLayout;

	private Handler mHandler;

	/**
	 * Set once onResume has built the grid, gallery and handler, and cleared by onStop, so views
	 * are rebuilt only on the first resume after a stop.
	 */
	private boolean isResume = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.picture_view, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDevice();
		initPictureListView();
		// Back on the tab the group list is built anew, collapsed, and the days are read again:
		// the grid of the day picked before goes with it.
		mMediaInfoList.clear();
		mCurrGroupPos = -1;
		mCurrChildPos = -1;
		if (mImageAdapter != null) {
			mImageAdapter.notifyDataSetChanged();
		}
	}

	public void onResume() {

		// A resume without a stop in between keeps the current views; the other branch rebuilds
		// them.
		if (isResume) {
			super.onResume();
		} else {

			// onStop took the gallery away, so the grid comes back with the group list.
			showPicturesViews();
			mDeviceListLayout.setVisibility(View.VISIBLE);
			showPictureGalleryView();
			getAllPictures();

			mPictureExpandableAdapter.notifyDataSetChanged();
			// The handler is created here on the main thread, so messages the deletion threads
			// send are handled on the main thread.
			mHandler = new ProcessHandler(this);

			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMsgText(R.string.deleting_files);
			super.onResume();

			isResume = true;
		}
	}

	// get all pictures
	private void getAllPictures() {
		// Cleared and refilled rather than reassigned, because the expandable adapter holds a
		// reference to this list.
		listGroups.clear();
		List<GroupInfo> lGroups = mDBhelper.loadPictureData();
		if (lGroups != null) {
			listGroups.addAll(lGroups);
		}
	}

	/**
	 * Called when returning from the gallery: if the remembered group and child indexes are still
	 * in range, the grid is reloaded from that child's current pictures; otherwise both indexes go
	 * back to -1.
	 */
	private void reShowPictureView() {

		if (mMediaInfoList.size() > 0) {

			// A deletion can remove the last group, so mCurrGroupPos may now point past the end of
			// listGroups.
			if (listGroups == null || listGroups.size() <= mCurrGroupPos
					|| mCurrGroupPos == -1 || mCurrChildPos == -1) {
				mCurrGroupPos = -1;
				mCurrChildPos = -1;
			} else {
				ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter
						.getChild(mCurrGroupPos, mCurrChildPos);
				showSelectPictureView(listChild.getMediaInfoList());
			}
			mDeviceListLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onStop() {
		// Clearing the pager and content area lets onResume add the grid or gallery view again
		// without it still having a parent.
		mViewPager.removeAllViews();
		mPictureContentLayout.removeAllViews();
		super.onStop();
		isResume = false;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each helper is fetched only once per fragment instance; SCDevice.init runs only when the
	 * instance is first fetched here.
	 */
	private void initDevice() {

		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}

		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
	};

	private void initPictureListView() {
		mDeviceListLayout = (FrameLayout) getActivity().findViewById(
				R.id.picture_list_layout);

		mPictureExpandableListView = (ExpandableListView) getActivity()
				.findViewById(R.id.picture_list_expandble);

		// The adapter reads listGroups directly, so getAllPictures and the deletion methods only
		// need to notify it after changing that list.
		mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(),
				listGroups, 0);
		mPictureExpandableListView.setAdapter(mPictureExpandableAdapter);

		mPictureExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View view, int groupPosition, int childPosition,
							long id) {
						// Picking a child clears any selection on the previous pictures, resets
						// the delete label, and copies the child's pictures into the grid.
						ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter
								.getChild(groupPosition, childPosition);
						mCurrGroupPos = groupPosition;
						mCurrChildPos = childPosition;
						cancelSel();
						mDeleteBtn.getTextView().setText(R.string.bt_delete);
						showSelectPictureView(listChild.getMediaInfoList());
						return false;
					}
				});

		mPictureContentLayout = (LinearLayout) getActivity().findViewById(
				R.id.picture_items_content);

		mPictureTool = (LinearLayout) getActivity().findViewById(
				R.id.picture_tool);

		// The selection toolbar stays hidden until a long press on a grid item shows it.
		mPictureTool.setVisibility(View.GONE);

		picture_SendBtn = (ImageButton) getActivity().findViewById(
				R.id.share_picture);
		picture_SendBtn.setVisibility(View.VISIBLE);
		picture_SendBtn.setOnClickListener(btnOnClickListener);

		mDeleteBtn = (ButtonIconText) getActivity().findViewById(
				R.id.delete_picture);
		mDeleteBtn.setOnClickListener(btnOnClickListener);

		mClearBtn = (ButtonIconText) getActivity().findViewById(
				R.id.clear_picture);
		mClearBtn.setOnClickListener(btnOnClickListener);

		mCancelBtn = (ButtonIconText) getActivity().findViewById(
				R.id.cancel_picture);
		mCancelBtn.setOnClickListener(btnOnClickListener);
		mPromptDialog = new PromptDialog(getActivity());
	}

	/**
	 * Handles clicks on the share, delete, clear, cancel, go-back and
	 * gallery delete buttons.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Share and delete act only when the grid holds pictures and at least one is selected;
			// clear asks about every picture of the child, with no selection needed.
			if (v.getId() == R.id.share_picture) {
				// share pictures
				if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {

					sharePicture();
				}

			} else if (v.getId() == R.id.delete_picture) {
				if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
					// The boolean passed here comes back to progressDialogOperation as falg: true
					// deletes the selected grid pictures, false deletes the page shown in the
					// gallery.
					mPromptDialog.setDialogInfo(R.string.title_delete_image,
							R.string.msg_confirm_delete_images,
							R.string.bt_delete, R.string.bt_cancel,
							502, true, mHandler);
					mPromptDialog.show();
				}

			} else if (v.getId() == R.id.clear_picture) {
				if (mMediaInfoList.size() > 0) {
					mPromptDialog.setDialogInfo(R.string.title_delete_image,
							R.string.msg_confirm_delete_images_all,
							R.string.bt_delete, R.string.bt_cancel,
							502, false, mHandler);
					mPromptDialog.show();
				}

			} else if (v.getId() == R.id.cancel_picture) {
				cancelSel();
				mPictureTool.setVisibility(View.GONE);
			} else if (v.getId() == R.id.goback_btn) {
				gobackShowPictures();
			} else if (v.getId() == R.id.delete_gallery_picture) {

				if (mMediaInfoList.size() > 0) {
					mPromptDialog.setDialogInfo(R.string.title_delete_image,
							R.string.msg_confirm_delete_images,
							R.string.bt_delete, R.string.bt_cancel,
							502, false, mHandler);
					mPromptDialog.show();
				}

			}
		}
	};

	/**
	 * Branches on the message resource and flag that the click listener gave the prompt dialog:
	 * the single-picture message deletes either the grid selection or the current gallery page,
	 * and the clear-all message deletes the whole child.
	 */
	private void progressDialogOperation(int message, boolean falg) {

		if (message == R.string.msg_confirm_delete_images) {
			if (falg) {
				deleteSelPicture();
				mDeleteBtn.getTextView().setText(R.string.bt_delete);
			} else {
				deleteSelPictureInCurrPage();
			}
		} else if (message == R.string.msg_confirm_delete_images_all) {
			deleteSelListChild();
			mPictureTool.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a share intent from the selected pictures. With two or more selected it sends a list
	 * of file Uris with ACTION_SEND_MULTIPLE; with exactly one it sends that file with
	 * ACTION_SEND.
	 */
	private void sharePicture() {
		GroupInfo listGroup = listGroups.get(mCurrGroupPos);
		List<ChildInfo> listChilds = listGroup.getListChilds();
		List<MediaInfo> dataList = listChilds.get(mCurrChildPos)
				.getMediaInfoList();
		int size = mMediaInfoList.size();
		File file = null;
		Intent share = new Intent();
		share.setType("image/*");
		if (getAllSelViews() > 1) {
			share.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			for (int i = 0; i < size; i++) {
				MediaInfo mediaInfo = mMediaInfoList.get(i);
				if (mediaInfo.isSelect()) {
					// Paths are the snapshot directory joined directly with the image name, the
					// same form the deletion code uses.
					file = new File(ApplicationAttr.getSnapshotImageDir()
							+ mediaInfo.getImageName());
					imageUris.add(Uri.fromFile(file));
				}
			}
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		} else {

			// The caller guarantees at least one selection, so the loop leaves file set to the one
			// selected picture.
			share.setAction(Intent.ACTION_SEND);
			for (int i = 0; i < size; i++) {
				MediaInfo mediaInfo = mMediaInfoList.get(i);
				if (mediaInfo.isSelect()) {
					file = new File(ApplicationAttr.getSnapshotImageDir()
							+ mediaInfo.getImageName());
				}
			}
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}

		Intent chooserIntent = Intent.createChooser(
				share,
				getString(com.client.rxcamview.R.string.choose_email_sender));

		if (chooserIntent != null)
			startActivity(chooserIntent);
	}

	private void showPicturesViews() {
		// The grid view is inflated and wired only once, then reattached to the content area on
		// each call.
		if (mPicturesView == null) {
			mPicturesView = LayoutInflater.from(getActivity()).inflate(
					R.layout.sel_picture_views, null, true);
			mPictureGridView = (GridView) mPicturesView
					.findViewById(R.id.picture_gridview);

			mImageAdapter = new ImgVideoAdapter(getActivity(), mMediaInfoList,
					0);
			mPictureGridView.setAdapter(mImageAdapter);

			mPictureGridView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							mPictureTool.setVisibility(View.VISIBLE);
							mDeleteBtn.getTextView().setText(R.string.bt_delete);
							return false;
						}
					});
			mPictureGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long id) {

							// In selection mode a tap toggles the picture's select flag and
							// highlight; otherwise it opens the gallery at that position and hides
							// the group list.
							if (mPictureTool.isShown()) {

								MediaInfo mediaInfo = mMediaInfoList
										.get(position);
								if (mediaInfo.isSelect()) {
									mediaInfo.setSelect(false);
									view.setBackgroundResource(R.color.white);
								} else {
									mediaInfo.setSelect(true);
									view.setBackgroundResource(R.color.sel_picture_color);
								}

								// The delete label shows the selection count, so three selected
								// pictures give the delete text followed by "(3)".
								int total = getAllSelViews();
								if (total > 0) {
									mDeleteBtn
											.getTextView()
											.setText(
													getString(R.string.bt_delete)
															+ "(" + total + ")");
								} else {
									mDeleteBtn
											.getTextView()
											.setText(
													getString(R.string.bt_delete));
								}

							} else {
								addPictureGalleryView(position);
								mDeviceListLayout.setVisibility(View.GONE);
							}
						}
					});

		}

		mPictureContentLayout.removeAllViews();
		mPictureContentLayout.addView(mPicturesView);
	}

	/**
	 * Counts the pictures whose select flag is set; returns 0 for an empty list.
	 */
	private int getAllSelViews() {
		int total = 0;
		for (MediaInfo mediaInfo : mMediaInfoList) {
			if (mediaInfo.isSelect()) {
				total++;
			}
		}

		return total;
	}

	/**
	 * Copies the child's pictures rather than keeping its list, so mMediaInfoList and the child's
	 * list can be changed separately, with matching indexes, during deletion.
	 */
	private void showSelectPictureView(List<MediaInfo> dataList) {
		mMediaInfoList.clear();
		if (dataList != null && dataList.size() > 0) {
			mMediaInfoList.addAll(dataList);
		}
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears every select flag and redraws the grid so the highlight backgrounds go away.
	 */
	private void cancelSel() {
		for (MediaInfo mediaInfo : mMediaInfoList) {
			if (mediaInfo.isSelect()) {
				mediaInfo.setSelect(false);
			}
		}
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Deletes every picture of the current child from the database and disk. The child is then
	 * removed, along with its group if that was its last child. The lists the adapters read change
	 * here, on the main thread; a worker thread deletes the copied pictures, and the UI is
	 * refreshed again through message 0 on the handler's thread.
	 */
	private void deleteSelListChild() {
		mProgressDialog.show();
		// A copy is taken because mMediaInfoList is cleared below, before the worker thread reads
		// the pictures.
		final List<MediaInfo> delList = new ArrayList<MediaInfo>(mMediaInfoList);
		GroupInfo listGroup = listGroups.get(mCurrGroupPos);
		List<ChildInfo> listChilds = listGroup.getListChilds();
		// The child is removed whatever the list held, since all of its pictures are deleted
		// below.
		listChilds.remove(mCurrChildPos);

		// A group with no children left is removed so the list shows no empty group.
		if (listChilds.size() == 0) {
			listGroups.remove(mCurrGroupPos);
		}

		mMediaInfoList.clear();
		refreshUIAfterDel();
		new Thread() {

			public void run() {

				MediaInfo mediaInfo = null;
				for (int i = 0, size = delList.size(); i < size; i++) {
					mediaInfo = delList.get(i);

					mDBhelper.deletePicture(mediaInfo.getDeviceName(),
							mediaInfo.getImageName());
					AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
							+ mediaInfo.getImageName());

				}

				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_DELETE_FILES);
				}
			};
		}.start();
	}

	/**
	 * The lists the adapters read change here, on the main thread; a worker thread deletes the
	 * removed pictures and sends message 0 when finished.
	 */
	private void deleteSelPicture() {
		mProgressDialog.show();
		final List<MediaInfo> delList = new ArrayList<MediaInfo>();
		GroupInfo listGroup = listGroups.get(mCurrGroupPos);
		List<ChildInfo> listChilds = listGroup.getListChilds();
		List<MediaInfo> dataList = listChilds.get(mCurrChildPos)
				.getMediaInfoList();
		int size = mMediaInfoList.size();
		MediaInfo mediaInfo = null;
		boolean isDelFirstMediaInfo = false;

		// After a removal, i and size both step back so the next picture, now moved to index i, is
		// checked too. With [a, b, c] and a and b selected: i=0 removes a, and i returns to 0 to
		// find b, removes it, leaving [c].
		for (int i = 0; i < size; i++) {

			mediaInfo = mMediaInfoList.get(i);
			if (mediaInfo.isSelect()) {

				if (i == 0) {
					isDelFirstMediaInfo = true;
				}

				delList.add(mediaInfo);
				mMediaInfoList.remove(i);
				// The same index is removed from the child's list, which relies on mMediaInfoList
				// having been copied from it in the same order.
				dataList.remove(i);
				i--;
				size--;
			}
		}

		// When the first picture was deleted, the child's image name is set to the new first
		// picture, if one is left.
		if (isDelFirstMediaInfo && mMediaInfoList.size() > 0) {
			mediaInfo = mMediaInfoList.get(0);
			ChildInfo listChild = listChilds.get(mCurrChildPos);
			listChild.setImageName(mediaInfo.getImageName());
		}

		if (dataList.size() == 0) {
			listChilds.remove(mCurrChildPos);
		}

		if (listChilds.size() == 0) {
			listGroups.remove(mCurrGroupPos);
		}
		refreshUIAfterDel();
		new Thread() {

			public void run() {
				for (MediaInfo mediaInfo : delList) {
					mDBhelper.deletePicture(mediaInfo.getDeviceName(),
							mediaInfo.getImageName());
					AppUtil.deleteFile(ApplicationAttr
							.getSnapshotImageDir() + mediaInfo.getImageName());
				}

				if (mHandler != null) {
					mHandler.sendEmptyMessage(Intents.ACTION_DELETE_FILES);
				}
			};
		}.start();
	}

	/**
	 * Deletes the picture shown on the current gallery page right away on the main thread, then
	 * keeps the pager on a valid page and updates the index text.
	 */
	private void deleteSelPictureInCurrPage() {
		if (mMediaInfoList.size() > 0) {
			GroupInfo listGroup = listGroups.get(mCurrGroupPos);
			List<ChildInfo> listChilds = listGroup.getListChilds();
			List<MediaInfo> dataList = listChilds.get(
					mCurrChildPos).getMediaInfoList();

			int page = mViewPager.getCurrentItem();

			MediaInfo mediaInfo = mMediaInfoList.get(page);
			mDBhelper.deletePicture(mediaInfo.getDeviceName(),
					mediaInfo.getImageName());
			AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
					+ mediaInfo.getImageName());
			mMediaInfoList.remove(page);
			dataList.remove(page);

			if (dataList.size() == 0) {
				listChilds.remove(mCurrChildPos);
			}

			if (listChilds.size() == 0) {
				listGroups.remove(mCurrGroupPos);

			}

			mImageAdapter.notifyDataSetChanged();
			mPictureViewPageAdapter.notifyDataSetChanged();
			// Stepping back a page is needed when the last page was deleted. With three pictures
			// on page 2, deletion leaves two, page becomes 1 and the text reads "2/2"; deleting
			// the only picture gives page -1 and "0/0".
			if (page > mMediaInfoList.size() - 1) {
				page = mMediaInfoList.size() - 1;
			}
			mViewPager.setCurrentItem(page);
			mShowPictureInfoTextView.setText(page + 1 + "/"
					+ mMediaInfoList.size());

			// When page 0 is left showing, the child's image name is set to the picture now first,
			// if any are left.
			if (page == 0 && mMediaInfoList.size() > 0) {
				MediaInfo mediaInfo1 = mMediaInfoList.get(0);
				ChildInfo listChild = listChilds.get(mCurrChildPos);
				listChild.setImageName(mediaInfo1.getImageName());
			}

			mPictureExpandableAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws both the group list and the grid after listGroups or mMediaInfoList has changed.
	 */
	private void refreshUIAfterDel() {
		mPictureExpandableAdapter.notifyDataSetChanged();
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * The gallery view is inflated and wired once; a new pager adapter is attached on every call
	 * so the pager starts from fresh pages.
	 */
	private void showPictureGalleryView() {
		if (mPicturesGalleryView == null) {

			mPicturesGalleryView = LayoutInflater.from(getActivity()).inflate(
					R.layout.picture_gallery_view, null, true);
			mPictureGalleryTitle = (RelativeLayout) mPicturesGalleryView
					.findViewById(R.id.picture_gallery_title);
			mShowPictureInfoTextView = (TextView) mPicturesGalleryView
					.findViewById(R.id.picture_index);
			mGobackImageView = (ButtonIcon) mPicturesGalleryView
					.findViewById(R.id.goback_btn);
			mViewPager = (ViewPager) mPicturesGalleryView
					.findViewById(R.id.image_viewpager);

			mDeleteToolLayout = (LinearLayout) mPicturesGalleryView
					.findViewById(R.id.delete_tool);

			mDeletePageViewerBtn = (ButtonIconText) mPicturesGalleryView
					.findViewById(R.id.delete_gallery_picture);

			// Replace the ViewPager's internal scroller to control the page-switch animation
			try {
				Field mScroller;
				mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				FixedScroller scroller = new FixedScroller(
						getActivity(), sInterpolator);
				mScroller.set(mViewPager, scroller);
			} catch (NoSuchFieldException | IllegalArgumentException
					| IllegalAccessException e) {
				// keep the default scroller
			}
			mViewPager.removeAllViews();
			mViewPager.setOnPageChangeListener(new PicturePageChangeListener());
			mGobackImageView.setOnClickListener(btnOnClickListener);

			mDeletePageViewerBtn.setOnClickListener(btnOnClickListener);

		}

		mPictureViewPageAdapter = new PictureViewPageAdapter();
		mViewPager.setAdapter(mPictureViewPageAdapter);
	}

	/**
	 * Swaps the grid for the gallery and opens the tapped picture: tapping index 4 of 10 shows
	 * "5/10".
	 */
	private void addPictureGalleryView(int page) {

		mPictureContentLayout.removeAllViews();
		mPictureContentLayout.addView(mPicturesGalleryView);

		// The adapter is notified before setCurrentItem so the pager knows the current list size
		// before it moves to that position.
		mPictureViewPageAdapter.notifyDataSetChanged();

		mViewPager.setCurrentItem(page);

		mShowPictureInfoTextView.setText(page + 1 + "/" + mMediaInfoList.size());
	}

	private void gobackShowPictures() {
		mDeviceListLayout.setVisibility(View.VISIBLE);
		mPictureContentLayout.removeAllViews();
		// The grid list is reloaded before the grid view is attached again, so pictures deleted in
		// the gallery are not shown.
		reShowPictureView();

		mPictureContentLayout.addView(mPicturesView);
	}

	class PicturePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Keeps the one-based index text in step with swiping, for example "3/7" on the third
			// of seven pictures.
			mShowPictureInfoTextView.setText(position + 1 + "/"
					+ mMediaInfoList.size());

		}
	}

	class PictureViewPageAdapter extends PagerAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Placeholder shown while loading, for an empty Uri and on failure; RGB_565 uses two bytes
		 * per pixel instead of ARGB_8888's four, and each loaded image fades in over 300 ms.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_defaultimage)
				.showImageForEmptyUri(R.drawable.image_defaultimage)
				.showImageOnFail(R.drawable.image_defaultimage)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		private LayoutInflater inflater;

		public PictureViewPageAdapter() {
			inflater = PictureFragment.this.getActivity()
					.getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			assert imageLayout != null;
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);

			imageView.setImageResource(R.drawable.image_defaultimage);

			// Tapping the picture toggles the title bar and delete toolbar together, so they are
			// both shown or both hidden.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mPictureGalleryTitle.isShown()) {
						mPictureGalleryTitle.setVisibility(View.GONE);
						mDeleteToolLayout.setVisibility(View.GONE);
					} else {
						mPictureGalleryTitle.setVisibility(View.VISIBLE);
						mDeleteToolLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			MediaInfo mediaInfo = mMediaInfoList.get(position);
			String url = "file:///" + ApplicationAttr.getSnapshotImageDir()
					+ mediaInfo.getImageName();
			imageLoader.displayImage(url, imageView, options,
					new SimpleImageLoadingListener());

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public int getCount() {
			return mMediaInfoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so a plain equality
			// check matches page and key.
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			// A list size is never negative, so this always returns POSITION_NONE, and every
			// notifyDataSetChanged makes the pager rebuild all pages from mMediaInfoList.
			return mMediaInfoList.size() >= 0 ? POSITION_NONE
					: super.getItemPosition(object);
		}
	}


	/**
	 * Holds the fragment through a weak reference so queued messages do not keep it in memory, and
	 * runs deletion results and dialog choices on the thread that created it.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<PictureFragment> mWeakReference;

		public ProcessHandler(PictureFragment pictureFragment) {
			mWeakReference = new WeakReference<PictureFragment>(pictureFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PictureFragment pictureFragment = mWeakReference.get();
			switch (msg.what) {
			// Sent by the deletion threads once files and database rows are gone: closes the
			// progress dialog and redraws the list and grid.
			case Intents.ACTION_DELETE_FILES:
				if (pictureFragment.mProgressDialog.isShowing()) {
					pictureFragment.mProgressDialog.dismiss();
				}
				pictureFragment.refreshUIAfterDel();
				break;

			case Intents.ACTION_OPERATION_BTN:
				// arg1 carries the dialog message resource and obj the Boolean flag that
				// progressDialogOperation branches on.
				pictureFragment.progressDialogOperation(msg.arg1,
						(Boolean) msg.obj);
				break;

			}
		}
	}
}
