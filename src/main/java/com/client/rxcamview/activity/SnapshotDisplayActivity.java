/*
 * Shows a device's saved snapshots full screen in a swipeable pager, with a slideshow, a share
 * action and a delete action. Building the pager adapter loads the device's picture records from
 * the database into mGirdList, which the adapter, the page listener and the send and delete
 * actions all index by the pager's current item. A timer thread drives the slideshow by posting
 * messages to a handler on the main thread, which advances the pager. Deleting removes the
 * database row, the file and the list entry, then makes the pager rebuild every page.
 */
package com.client.rxcamview.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.customwidget.HeadLayout;
import com.client.rxcamview.customwidget.Intents;
import com.client.rxcamview.customwidget.PhotoView;
import com.client.rxcamview.customwidget.stickygridheaders.YMComparator;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.db.DBhelper;
import com.client.rxcamview.viewdata.MediaInfo;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SnapshotDisplayActivity extends AppBaseActivity {

	private ViewPager mViewPager;
	private ButtonIcon mImagePlayBtn;
	private ButtonIcon mImageSendBtn;
	private ButtonIcon mImageDelBtn;

	private ImagePagerAdapter imagePagerAdapter;

	private TextView image_position_text;

	private String mDevName;
	/**
	 * Index of the picture to open first, taken from the "position" extra; stays 0 when no extras
	 * arrive.
	 */
	private int imagePostion = 0;

	private TextView image_name;
	private TextView image_channel;
	private TextView image_devicename;

	private RelativeLayout snapshotMenuLayout;
	private LinearLayout snapshotMenuLayoutBottom;

	private float rawX;
	private float rawY;

	/**
	 * Largest horizontal travel in pixels between down and up that still counts as a tap for
	 * toggling the menu; a swipe moves farther and leaves the menu alone.
	 */
	private final int FLING_MIN_DISTANCE = 5;

	/**
	 * True while the slideshow runs; autoPlayImage flips it and creates or cancels playTimer to
	 * match.
	 */
	private boolean isImagePlaying;
	private Timer playTimer;
	/**
	 * Snapshots of the current device, sorted by YMComparator; list positions are pager positions,
	 * so any change to the list has to be followed by notifyDataSetChanged.
	 */
	private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();

	/**
	 * Created last in onCreate; the slideshow task checks it for null before posting.
	 */
	private Handler mHanlder;

	private String imageName;
	/**
	 * Snapshot folder; file names are appended to it directly, with no separator added.
	 */
	private String imageDIR;

	/**
	 * Holds the activity weakly so queued slideshow messages do not keep a finished activity
	 * alive; once it has been collected, messages are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<SnapshotDisplayActivity> mWeakReference;

		public ProcessHandler(SnapshotDisplayActivity snapshotDisplayActivity) {
			mWeakReference = new WeakReference<SnapshotDisplayActivity>(
					snapshotDisplayActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SnapshotDisplayActivity mSnapshotDisplayActivity = mWeakReference
					.get();
			if (mSnapshotDisplayActivity == null) {
				return;
			}
			switch (msg.what) {
			case Intents.SNAPSHOT_PLAY_NEXT_IMAGE:
				mSnapshotDisplayActivity.playNextImage();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.snapshotdisplay);

		imageDIR = ApplicationAttr.getSnapshotImageDir();

		image_name = (TextView) findViewById(R.id.image_name_text);
		image_channel = (TextView) findViewById(R.id.image_channel_text);
		image_devicename = (TextView) findViewById(R.id.image_device_text);
		image_position_text = (TextView) findViewById(R.id.image_position_text);
		snapshotMenuLayout = (RelativeLayout) findViewById(R.id.snapshot_menu_layout);
		snapshotMenuLayoutBottom = (LinearLayout) findViewById(R.id.snapshot_menu_bottom_layout);
		initButtons();

		setHeadListener();

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The device name has to be read before the adapter is built below, because the adapter's
		// constructor queries the database by it.
		if (null != bundle) {
			mDevName = bundle.getString("devicename");
			imageName = bundle.getString("imagename");
			imagePostion = bundle.getInt("position");
			image_devicename.setText(mDevName);
			image_name.setText(imageName);
		}

		mViewPager = (ViewPager) findViewById(R.id.snapshot_viewpager);
		// Constructing the adapter fills mGirdList, so the size checks that follow see the loaded
		// list.
		imagePagerAdapter = new ImagePagerAdapter(SnapshotDisplayActivity.this);
		// Keeps up to four pages on each side of the current one alive, so nearby images are not
		// reloaded on every swipe.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(imagePagerAdapter);
		if (mGirdList.size() > 0) {
			image_position_text.setText((imagePostion + 1) + "/"
					+ mGirdList.size());
		}

		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mViewPager.setCurrentItem(imagePostion);
		// onPageSelected is only dispatched when the item changes, so opening at position 0 would
		// leave the channel label empty without this; the guard skips it when there are no extras
		// or the index is past the list.
		if (null != bundle && mGirdList.size()>imagePostion) {
			image_channel.setText(getString(R.string.channel) + mGirdList.get(imagePostion).getChannel());
		}

		mHanlder = new ProcessHandler(this);
	}

	@Override
	protected void onResume() {
		// Registers with the application's activity list on every resume; onDestroy removes it
		// again.
		application.addActivity(SnapshotDisplayActivity.this);
		initBroadcastReceiver();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further slideshow ticks once the activity is gone.
		if (null != playTimer) {
			playTimer.cancel();
			playTimer = null;
		}
		application.removeActivity(SnapshotDisplayActivity.this);
		super.onDestroy();
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.title_menu_image, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SnapshotDisplayActivity.this.finish();
			}
		});
	}

	/**
	 * One listener for all three menu buttons, dispatching on the clicked view's id.
	 */
	View.OnClickListener imageBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_send_btn:
				sendImage();
				break;
			case R.id.image_play_btn:
				autoPlayImage();
				break;
			case R.id.image_delete_btn:
				delImage();
				break;

			default:
				break;
			}
		}
	};

	private void initButtons() {
		mImagePlayBtn = (ButtonIcon) findViewById(R.id.image_play_btn);
		mImageSendBtn = (ButtonIcon) findViewById(R.id.image_send_btn);
		mImageDelBtn = (ButtonIcon) findViewById(R.id.image_delete_btn);

		mImagePlayBtn.setOnClickListener(imageBtnListener);
		mImageSendBtn.setOnClickListener(imageBtnListener);
		mImageDelBtn.setOnClickListener(imageBtnListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Remembers where the finger went down, so the up event can tell a tap from a swipe
			// and where the tap began.
			rawX = ev.getX();
			rawY = ev.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			// a tap between the top buttons and the bottom menu toggles the menu
			if (ev.getY() > mImageDelBtn.getBottom()
					&& ev.getY() < snapshotMenuLayoutBottom.getTop()
					&& Math.abs(ev.getX() - rawX) < FLING_MIN_DISTANCE) {
				// When the menu is showing, a tap hides it unless it began inside the bottom bar;
				// when hidden, any qualifying tap shows it.
				if (snapshotMenuLayout.isShown()) {
					Rect frame = new Rect();
					snapshotMenuLayoutBottom.getHitRect(frame);
					if (!frame.contains((int) rawX, (int) rawY)) {
						snapshotMenuLayout.setVisibility(View.GONE);
					}

				} else {
					snapshotMenuLayout.setVisibility(View.VISIBLE);
				}
			}

			break;
		}
		}

		// The event is passed on in every case, so the pager and buttons still receive the taps
		// and swipes that toggled the menu.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Toggles the slideshow: stopping cancels and drops the timer and swaps the button icon back;
	 * starting swaps the icon and schedules a tick after 500 ms and then every 2500 ms.
	 */
	private void autoPlayImage() {
		if (isImagePlaying) {
			isImagePlaying = false;
			if (null != playTimer) {
				playTimer.cancel();
				playTimer = null;
			}
			mImagePlayBtn.getIcon().setImageResource(R.drawable.image_play_on);
		} else {
			isImagePlaying = true;
			mImagePlayBtn.getIcon().setImageResource(R.drawable.image_play_off);
			TimerTask imgTask = new TimerTask() {

				@Override
				public void run() {
					if (mHanlder != null) {
						mHanlder.sendEmptyMessage(Intents.SNAPSHOT_PLAY_NEXT_IMAGE);
					}
				}
			};
			if (null == playTimer) {
				playTimer = new Timer();
			}
			playTimer.schedule(imgTask, 500, 2500);
		}
	}

	/**
	 * Shares the current snapshot through a chooser of apps that accept ACTION_SEND with an image
	 * type, attaching the file by file URI, with a subject built from the app name and a body
	 * listing device and channel.
	 */
	private void sendImage() {
		int locateImage = mViewPager.getCurrentItem();
		if (locateImage != -1 && locateImage < mGirdList.size()) {
			File file = new File(imageDIR
					+ mGirdList.get(locateImage).getImageName());
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("image/*");

			String subject = getString(R.string.subject) + " "
					+ getString(R.string.app_name);
			String body = "\n";
			body = body + getString(R.string.device) + " : " + mDevName
					+ "\n\n" + getString(R.string.channel) + " : "
					+ mGirdList.get(locateImage).getChannel();

			emailIntent
					.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

			if (file != null) {
				Intent chooserIntent = Intent.createChooser(emailIntent,
						getString(R.string.choose_email_sender));
				if (chooserIntent != null) {
					startActivity(chooserIntent);
				}
			}
		}
	}

	/**
	 * Asks for confirmation first; only the accept button calls deleteImage, and the cancel
	 * listener does nothing.
	 */
	private void delImage() {
		Dialog dialog = new Dialog(this, getString(R.string.title_delete_image)
				, getString(R.string.msg_confirm_delete_images), getString(R.string.bt_cancel), getString(R.string.confirm));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteImage();
			}
		});
		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}

	/**
	 * Advances one page with animation and wraps past the end: with 3 images, item 2 goes to 0;
	 * with a single image it stays on 0.
	 */
	private void playNextImage() {
		int currItem = mViewPager.getCurrentItem();
		if (currItem < mGirdList.size() - 1) {
			currItem++;
		} else {
			currItem = 0;
		}
		mViewPager.setCurrentItem(currItem, true);
	}

	/**
	 * Removes the current snapshot's database row, then its file if present, then its list entry.
	 */
	private void deleteImage() {
		int locateImage = mViewPager.getCurrentItem();
		if (locateImage != -1 && locateImage < mGirdList.size()) {
			String delFilePath = imageDIR
					+ mGirdList.get(locateImage).getImageName();
			File delFile = new File(delFilePath);
			deleteImageDB(mDevName, mGirdList.get(locateImage).getImageName());
			if (delFile.exists()) {
				delFile.delete();
			}
			mGirdList.remove(locateImage);
			// With no snapshots left the screen is closed.
			if (imagePagerAdapter.getCount() == 0) {
				onBackPressed();
			}
			// The labels show the image that takes the removed one's place: deleting index 4 of 5
			// leaves 4 items, so min(4, 3) gives index 3 and the text "4/4"; deleting index 1 of 5
			// shows the new index 1 as "2/4".
			if (mGirdList.size() > 0) {
				image_position_text.setText((Math.min(locateImage, mGirdList.size() - 1) + 1) + "/"
						+ mGirdList.size());
				image_name.setText(mGirdList.get(Math.min(locateImage, mGirdList.size() - 1)).getImageName());
				image_channel.setText(getString(R.string.channel)
						+ mGirdList.get(Math.min(locateImage, mGirdList.size() - 1)).getChannel());
			}
			// Since getItemPosition returns POSITION_NONE, this recreates every page from the
			// shortened list.
			imagePagerAdapter.notifyDataSetChanged();
		}
	}

	private void deleteImageDB(String deviceName, String fileName) {
		DBhelper dbhelper = DBhelper.getInstance(this);

		dbhelper.deletePicture(deviceName, fileName);
	}

	/**
	 * Replaces mGirdList with the device's picture records, sorted by YMComparator; the list is
	 * cleared first, so it stays empty when the database is unavailable, the device name is empty
	 * or nothing is found.
	 */
	private void getImagesFromDB() {
		DBhelper helper = DBhelper.getInstance(this);

		mGirdList.clear();

		if (null == helper || null == helper.getSqlDB()
				|| mDevName.equals("")) {
			return;
		}

		List<MediaInfo> list = helper.getImageMediaInfos(this, mDevName);
		if (null != list && list.size() > 0) {
			mGirdList.addAll(list);
			Collections.sort(mGirdList, new YMComparator());
		}

	}

	class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Refreshes the labels for the newly shown page; the counter is 1-based, so position 0
			// of 7 reads "1/7".
			image_name.setText(mGirdList.get(position).getImageName());
			image_channel.setText(getString(R.string.channel)
					+ mGirdList.get(position).getChannel());
			image_position_text.setText((position + 1) + "/"
					+ mGirdList.size());
		}
	}

	/**
	 * Pages read mGirdList directly; each page is a layout holding a PhotoView whose image the
	 * image loader fills asynchronously from the snapshot file.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
		private LayoutInflater inflater;

		public ImagePagerAdapter(Context ctx) {
			getImagesFromDB();
			// Each page shows the default image while loading, for an empty URI and on failure, is
			// reset before loading, caches to disk, decodes in RGB_565 scaled to the view size
			// with EXIF orientation applied, and fades in over 300 ms.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_defaultimage)
					.showImageForEmptyUri(R.drawable.image_defaultimage)
					.showImageOnFail(R.drawable.image_defaultimage)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();

			inflater = getLayoutInflater();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which
			// deleteImage relies on after positions shift.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mGirdList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.image_defaultimage);
			// The snapshot is loaded by a file URI built from the folder and the file name.
			String url = "file:///"
					+ imageDIR
					+ mGirdList.get(position)
							.getImageName();
			imageLoader.displayImage(url, imageView, options,
					new SimpleImageLoadingListener());

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a page matches its key by identity.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}
	
	@Override
       public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
        }

}
