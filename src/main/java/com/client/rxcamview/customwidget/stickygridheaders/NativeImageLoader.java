package com.client.rxcamview.customwidget.stickygridheaders;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * Loads local images scaled down for a grid through the app's ImageLoader (initialised by the
 * main screen). An image in its memory cache is returned at once; otherwise null is returned and
 * the image is decoded by ImageLoader and handed to the callback on the main thread (null if it
 * can't be read).
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	// Bound of the decoded size when the caller gives none.
	private static final int DEFAULT_SIZE = 256;
	private static final NativeImageLoader INSTANCE = new NativeImageLoader();

	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

	private NativeImageLoader() {
	}

	public static NativeImageLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * size: the wanted width and height; 0 or less for a default bound.
	 */
	public Bitmap loadNativeImage(final String path, Point size, final NativeImageCallBack callBack) {
		ImageLoader loader = ImageLoader.getInstance();
		String uri = "file://" + path;
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache());
		if (!cached.isEmpty()) {
			return cached.get(0);
		}
		int width = size != null && size.x > 0 ? size.x : DEFAULT_SIZE;
		int height = size != null && size.y > 0 ? size.y : DEFAULT_SIZE;
		loader.loadImage(uri, new ImageSize(width, height), mOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				deliver(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				deliver(null);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				deliver(null);
			}

			private void deliver(Bitmap bitmap) {
				if (callBack != null) {
					callBack.onImageLoader(bitmap, path);
				}
			}
		});
		return null;
	}

	/** Frees the cached images (when a grid screen goes away). */
	public void trimMemCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
