/*
 * Builds one viewer page from its argument bundle: the title and caption text, their visibility,
 * and a photo taken from the image cache or loaded in the background. The arguments are the page's
 * lasting state, so setCaptionsVisible writes back into them. The photo view is tagged with its
 * asset path before the lookup, so a background load knows whether it may still fill that view.
 */
package daltenex.workspace.design;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, with its title and caption under it. A long press on
 * the photo opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	/**
	 * Not kept in the arguments, so a recreated page has none and takes the app's cache.
	 */
	private ImageCache imageCache;
	private TextView titleView;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
	                                              boolean captionsVisible, ImageCache imageCache) {
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View page = inflater.inflate(R.layout.photo_page, container, false);
		titleView = (TextView) page.findViewById(R.id.photo_title);
		titleView.setText(args.getString(TITLE));
		captionView = (TextView) page.findViewById(R.id.photo_caption);
		captionView.setText(args.getString(CAPTION));
		// Applied without animation, since the page is only being built.
		setCaptionsVisible(args.getBoolean(CAPTIONS_VISIBLE), false);

		if (imageCache == null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
		ImageView photo = (ImageView) page.findViewById(R.id.photo);
		String assetPath = args.getString(ASSET_PATH);
		// Tagging comes before the lookup because a miss starts the load that checks this tag when
		// it finishes.
		photo.setTag(assetPath);
		BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			// On a hit the tag is cleared at once, just as the load task clears it after filling a
			// view.
			photo.setTag(null);
		}
		registerForContextMenu(photo);
		return page;
	}

	/**
	 * Shows or hides the title and caption, fading them only when animate is true. A page not
	 * created yet shows the choice once it is.
	 */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		// Needs the arguments bundle, which every page made by newInstance has.
		getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		// titleView stays null until onCreateView runs, and captionView is set alongside it.
		if (titleView != null) {
			for (View view : new View[]{titleView, captionView}) {
				if (animate) {
					view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
							visible ? android.R.anim.fade_in : android.R.anim.fade_out));
				}
				// GONE rather than INVISIBLE, so the hidden text takes no space under the photo.
				view.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
}
