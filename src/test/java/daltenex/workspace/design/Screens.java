/*
 * Test helpers that reach screens by class name, because each gallery has its own grid class
 * GalleryN and its own viewer class GalleryN_Content. They build activities through Robolectric,
 * find thumbnails and viewer pages, and drive a context menu by an entry's title. They also read
 * gallery assets into bytes for comparison. Gallery ids and asset folders share one numbering: id
 * 112823 is folder gallery_0.
 */
package daltenex.workspace.design;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user would: open the screens, long-press and pick from a context menu.
 */
final class Screens {
	/**
	 * The six gallery ids, in the launcher's order.
	 */
	static final int[] GALLERIES = {112823, 112824, 112825, 112826, 112827, 112828};

	@SuppressWarnings("unchecked")
	static ActivityController<? extends AndromoActivity> build(String className, Intent intent) throws ClassNotFoundException {
		Class<? extends AndromoActivity> screen =
				(Class<? extends AndromoActivity>) Class.forName("daltenex.workspace.design." + className);
		return Robolectric.buildActivity(screen, intent);
	}

	/**
	 * setup carries the activity through create, start, resume and visible, so the screen comes
	 * back laid out.
	 */
	static AndromoActivity open(String className, Intent intent) throws ClassNotFoundException {
		return build(className, intent).setup().get();
	}

	/**
	 * Opens the screen with resources in which the gallery's photo_files array starts with an empty
	 * entry: a string of its own, as a resource table gives it, not the literal "".
	 */
	static AndromoActivity openWithFirstPhotoEmpty(String className, Intent intent, int gallery) throws ClassNotFoundException {
		ActivityController<? extends AndromoActivity> controller = build(className, intent);
		Resources app = RuntimeEnvironment.getApplication().getResources();
		final int photoFiles = app.getIdentifier("Gallery" + gallery + "_photo_files", "array", R.class.getPackage().getName());
		// The replacement goes into AppCompatActivity's cached resources field before setup, so
		// onCreate already reads the altered array.
		ReflectionHelpers.setField(AppCompatActivity.class, controller.get(), "mResources",
				new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						String[] entries = super.getStringArray(id);
						if (id == photoFiles) {
							// Only the first entry of that one array changes. Every other lookup
							// passes through as it was.
							entries[0] = new String();
						}
						return entries;
					}
				});
		return controller.setup().get();
	}

	static AndromoActivity grid(int gallery) throws ClassNotFoundException {
		return open("Gallery" + gallery, null);
	}

	static AndromoActivity viewer(int gallery, int position) throws ClassNotFoundException {
		return open("Gallery" + gallery + "_Content", new Intent().putExtra("index_position", position));
	}

	static View thumbnail(AndromoActivity grid, int position) {
		// getChildAt counts laid-out children, so this matches the adapter position only while the
		// first row sits at the top.
		return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
	}

	/**
	 * @return The page that the viewer's pager shows at the position.
	 */
	static View page(AndromoActivity viewer, int position) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// The viewer's adapter is expected to hand out PhotoViewerFragment pages.
		return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	/**
	 * Long-presses the view and picks the context menu entry with the given title.
	 */
	static void pickFromContextMenu(View view, int titleId) {
		view.performLongClick();
		// The context menu shows as the latest dialog, an AlertDialog whose list holds the
		// entries.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String title = RuntimeEnvironment.getApplication().getString(titleId);
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(items.getItemAtPosition(i).toString())) {
				shadowOf(items).performItemClick(i);
				// Idling lets the work the picked entry posted to the main looper finish before
				// the caller checks.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Fails the test when no entry has that title.
		throw new AssertionError("no " + title + " in the context menu");
	}

	static String assetPath(int gallery, String file) {
		// For gallery 112825 and photo2.jpg this gives Gallery112825/gallery_2/photo2.jpg.
		return "Gallery" + gallery + "/gallery_" + (gallery - 112823) + "/" + file;
	}

	static byte[] bytes(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			// The stream is closed whether or not reading succeeds.
			in.close();
		}
	}

	static byte[] asset(int gallery, String file) throws IOException {
		return bytes(RuntimeEnvironment.getApplication().getAssets().open(assetPath(gallery, file)));
	}

	static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Unwraps the intent the chooser was asked to offer, after checking it really is a
		// chooser.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
