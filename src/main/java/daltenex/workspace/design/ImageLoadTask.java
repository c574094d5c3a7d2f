/*
 * Loads one asset photo off the main thread in two decoding passes. onPreExecute fixes the target
 * size on the main thread. doInBackground reads only the bounds, picks a power-of-two sample size
 * and then decodes for real. onPostExecute caches the result and sets it on the view. The view's
 * tag is the handshake: the caller tags the view with the asset path before executing, and the
 * image goes onto the view only while the tag still matches, after which the tag is cleared.
 */
package daltenex.workspace.design;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo from the assets in the background, scaled down to the view's layout size, or
 * to the largest bitmap a canvas draws where the layout gives no size. The photo goes into the
 * ImageCache, and onto the view if the view's tag still names it.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView view;
	private final String assetPath;
	private int width;
	private int height;

	public ImageLoadTask(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
	}

	@Override
	protected void onPreExecute() {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to the canvas limit just
		// as a missing layout does.
		width = params != null && params.width > 0 ? params.width : TextureSizeLimits.maxBitmapWidth;
		height = params != null && params.height > 0 ? params.height : TextureSizeLimits.maxBitmapHeight;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		AssetManager assets = view.getContext().getAssets();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(assets, options);
			// Halve the size while the photo stays at least as large as the view on both sides.
			options.inSampleSize = 1;
			// For a 4000x3000 photo and a 1000x700 view, sample 2 gives 2000x1500 and sample 4
			// gives 1000x750. Sample 8 would give only 500 wide, so the loop stops at 4.
			while (options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(assets, options);
			return bitmap != null ? new BitmapDrawable(view.getResources(), bitmap) : null;
		} catch (IOException e) {
			// A missing or unreadable asset yields null, which onPostExecute ignores, leaving the
			// view and its tag as they were.
			return null;
		}
	}

	private Bitmap decode(AssetManager assets, BitmapFactory.Options options) throws IOException {
		// Each pass opens its own stream, and the finally block closes it even when decoding
		// throws.
		InputStream in = assets.open(assetPath);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable != null) {
			ImageCache.getInstance(view.getContext()).put(assetPath, drawable);
			if (assetPath.equals(view.getTag())) {
				view.setImageDrawable(drawable);
				// Clearing the tag marks the view as filled, so a later task for the same path no
				// longer matches it.
				view.setTag(null);
			}
		}
	}
}
