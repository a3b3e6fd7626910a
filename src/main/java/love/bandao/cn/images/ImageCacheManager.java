/*
 * Keeps one Volley ImageLoader backed by an in-memory LRU bitmap cache. init builds the loader on
 * the queue RequestManager holds, so RequestManager.init must run first, and getImageLoader
 * returns null until init has run.
 */
package love.bandao.cn.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import love.bandao.cn.http.RequestManager;

/**
 * Holds the app's one ImageLoader; needs RequestManager.init first, for its queue.
 */
public class ImageCacheManager {

	public enum CacheType {
		MEMORY
	}

	private static ImageCacheManager mInstance;

	private ImageLoader mImageLoader;

	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * Only the memory cache exists, so uniqueName, compressFormat and quality go unused; cacheSize
	 * is in bytes.
	 */
	public void init(Context context, String uniqueName, int cacheSize, CompressFormat compressFormat,
			int quality, CacheType type) {
		// Each call makes a new loader with an empty cache.
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new BitmapLruImageCache(cacheSize));
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private static class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapLruImageCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Weighs each bitmap by its pixel bytes, so cacheSize limits memory rather than the
			// number of entries; a 100x200 ARGB_8888 bitmap counts 400 × 200 = 80000.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			// Volley passes its own cache key, which covers the requested size as well as the URL.
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
