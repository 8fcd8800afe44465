/*
 * Shows locally stored snapshots or recordings described by MediaInfo objects. The constructor
 * fixes the type (0 for images, anything else for record files) and builds one DisplayImageOptions
 * whose loading, empty-URI and failure placeholders depend on that type. getView loads each item's
 * thumbnail asynchronously through the shared ImageLoader singleton, colours the row by the item's
 * selection flag and sets its name. clearCache empties that loader's memory and disk caches.
 */
package com.client.rxcamview.hd.customadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.rxcamview.R;
import com.client.rxcamview.db.ApplicationAttr;
import com.client.rxcamview.viewdata.MediaInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImgVideoAdapter extends BaseAdapter {
	private static final String TAG = ImgVideoAdapter.class.getSimpleName ();
	
	/**
	 * The list is held by reference, so changes made by the caller show up after
	 * notifyDataSetChanged.
	 */
	private List<MediaInfo> mMediaInfoList;
	private Context mContext;
	private ViewHolder mViewHolder;
	// 0: images, otherwise record files
	private int mType = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public ImgVideoAdapter(Context c, List<MediaInfo> list, int type) {
		mContext = c;
		mMediaInfoList = list;
		mType = type;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder ();
		if (mType == 0) {

			builder.showImageOnLoading (R.drawable.image_defaultimage);
			builder.showImageForEmptyUri (R.drawable.image_defaultimage);
			builder.showImageOnFail (R.drawable.image_defaultimage);
		} else {
			builder.showImageOnLoading (R.drawable.recordfile);
			builder.showImageForEmptyUri (R.drawable.recordfile);
			builder.showImageOnFail (R.drawable.recordfile);
		}
		// resetViewBeforeLoading clears a recycled ImageView before each load, so the previous
		// item's thumbnail does not linger while the new one loads.
		builder.resetViewBeforeLoading (true);
		builder.cacheOnDisk (true);
		builder.imageScaleType (ImageScaleType.EXACTLY);
		// RGB_565 uses two bytes per pixel and has no alpha, which halves bitmap memory compared
		// with ARGB_8888.
		builder.bitmapConfig (Bitmap.Config.RGB_565);
		builder.considerExifParams (true);
		// Each loaded thumbnail fades in over 300 ms.
		builder.displayer (new FadeInBitmapDisplayer (300));
		options = builder.build ();
	}

	@Override
	public int getCount() {
		return mMediaInfoList != null ? mMediaInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMediaInfoList != null ? mMediaInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids carry no meaning for this adapter.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate (mContext, R.layout.picture_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.picture_item_img);
			mViewHolder.mName = (TextView) convertView.findViewById(R.id.picture_item_name);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (mType == 0) {
			// For images the default picture is set at once; record files rely on the recordfile
			// placeholder from the options.
			mViewHolder.mItemImg.setImageResource (R.drawable.image_defaultimage);
		} 
		final MediaInfo mediaInfo = (MediaInfo) getItem(position);
		final String url = "file:///" + ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName ();
		imageLoader.displayImage(url, mViewHolder.mItemImg, options, new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		});
		// Selection state lives on each MediaInfo, and both branches set the background so a
		// recycled row never keeps the previous row's colour.
		if (mediaInfo.isSelect()) {
			convertView.setBackgroundResource(R.color.sel_picture_color);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		mViewHolder.mName.setText(mediaInfo.getName());
		return convertView;
	}

	public class ViewHolder {
		public ImageView mItemImg;
		public TextView mName;
	}
	public void clearCache() {
		// Both caches belong to the ImageLoader singleton, so this also drops images cached for
		// any other user of that loader.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}
}
