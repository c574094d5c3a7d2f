/*
 * Keeps decoded photos in one process-wide LRU cache whose limit and sizes are both in kilobytes.
 * getInstance builds it on the first call from the device's memory class. getDrawable either
 * returns a hit or starts the ImageLoadTask it was handed. That task later calls put from
 * onPostExecute, so the next request for the same path hits.
 */
package daltenex.workspace.design;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's memory cache of decoded photos, keyed by asset path. It takes an eighth of the
 * memory an app may use, and drops the least recently used photos past that.
 */
public class ImageCache {
	private static ImageCache instance;
	private final LruCache<String, BitmapDrawable> drawables;

	private ImageCache(int maxKilobytes) {
		drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
			@Override
			protected int sizeOf(String assetPath, BitmapDrawable drawable) {
				// Sizes are in kilobytes to match the limit, with the fraction dropped: a
				// 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes and counts as 3906.
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// With a memory class of 64 MB the limit is 64*1024/8 = 8192 KB. The context matters
			// only on the first call.
			instance = new ImageCache(activityManager.getMemoryClass() * 1024 / 8);
		}
		return instance;
	}

	/**
	 * Returns the cached photo, or starts the task that loads it and returns null.
	 */
	public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
		BitmapDrawable drawable = drawables.get(assetPath);
		if (drawable == null) {
			task.execute();
		}
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		drawables.put(assetPath, drawable);
	}
}
