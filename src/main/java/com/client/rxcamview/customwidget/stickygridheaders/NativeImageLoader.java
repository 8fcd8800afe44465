package com.client.rxcamview.customwidget.stickygridheaders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local images scaled down for a grid, keeping them in a memory cache of an eighth of the
 * heap. A cached image is returned at once; otherwise null is returned and the image is decoded on
 * a worker thread and handed to the callback on the main thread (null if it can't be read).
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	// Bound of the decoded size when the caller gives none.
	private static final int DEFAULT_SIZE = 256;
	private static final NativeImageLoader INSTANCE = new NativeImageLoader();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Set<String> mLoading = new HashSet<String>();

	private NativeImageLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * size: the wanted width and height; 0 or less for a default bound.
	 */
	public Bitmap loadNativeImage(final String path, Point size, final NativeImageCallBack callBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		final int width = size != null && size.x > 0 ? size.x : DEFAULT_SIZE;
		final int height = size != null && size.y > 0 ? size.y : DEFAULT_SIZE;
		synchronized (mLoading) {
			if (!mLoading.add(path)) {
				return null;
			}
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = decode(path, width, height);
				if (loaded != null) {
					mMemoryCache.put(path, loaded);
				}
				synchronized (mLoading) {
					mLoading.remove(path);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onImageLoader(loaded, path);
						}
					}
				});
			}
		});
		return null;
	}

	/** Frees the cached images (when a grid screen goes away). */
	public void trimMemCache() {
		mMemoryCache.evictAll();
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
