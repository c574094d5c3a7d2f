/*
 * Tests browsing: the launcher list, each gallery's grid and its hand-off to the viewer, and a
 * failed photo load. The @Before hook makes every AsyncTask run its background work on the calling
 * thread, so ImageLoadTask decodes without a worker thread. Its result still reaches the view
 * through the main looper.
 */
package daltenex.workspace.design;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Before
	public void loadPhotosAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void launcherListsTheSixGalleriesAndOpensTheTappedOne() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) launcher.findViewById(R.id.list);
		// Six rows, one per entry of MainActivity's arrays. Row 3 is the fourth gallery, 112826.
		assertEquals(6, list.getCount());
		assertEquals(launcher.getString(R.string.Gallery112826_activity_title), list.getItemAtPosition(3));

		shadowOf(list).performItemClick(3);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Gallery112826.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void eachGridShowsItsTitleUpAndASquareThumbnailPerPhoto() throws Exception {
		for (int gallery : Screens.GALLERIES) {
			AndromoActivity grid = Screens.grid(gallery);
			// The title is found by the name Gallery<id>_activity_title, so each gallery's own
			// string is checked.
			int titleId = grid.getResources().getIdentifier("Gallery" + gallery + "_activity_title", "string", grid.getPackageName());
			assertEquals(grid.getString(titleId), ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle());
			assertTrue((grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

			RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
			// Each gallery holds three photos, so thumbnail 2 is the last one.
			assertEquals(3, recycler.getAdapter().getItemCount());
			int columns = ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
			ImageView thumbnail = (ImageView) Screens.thumbnail(grid, 2).findViewById(R.id.thumbnail);
			// The side is the screen width shared evenly over the columns by integer division. At
			// 1080 pixels and 3 columns it would be 360.
			assertEquals(grid.getResources().getDisplayMetrics().widthPixels / columns, thumbnail.getLayoutParams().width);
			assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);

			Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
			byte[] asset = Screens.asset(gallery, "photo3_thumb.jpg");
			// A pixel matching the decoded asset shows the grid drew photo3_thumb.jpg, the file at
			// position 2.
			assertEquals(BitmapFactory.decodeByteArray(asset, 0, asset.length).getPixel(5, 5), shown.getPixel(5, 5));
		}
	}

	@Test
	public void tappingAThumbnailOpensThatGallerysViewerAtThatPhoto() throws Exception {
		for (int gallery : Screens.GALLERIES) {
			AndromoActivity grid = Screens.grid(gallery);
			Screens.thumbnail(grid, 1).performClick();

			Intent started = shadowOf(grid).getNextStartedActivity();
			assertEquals("daltenex.workspace.design.Gallery" + gallery + "_Content", started.getComponent().getClassName());
			// The tapped position travels as the index_position extra, the same key Screens.viewer
			// uses.
			assertEquals(1, started.getIntExtra("index_position", -1));
		}
	}

	@Test
	public void aPhotoThatCannotBeReadLeavesTheViewAsItWas() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		Drawable before = new ColorDrawable(Color.GRAY);
		view.setImageDrawable(before);
		// Tagged as a caller would, so only a load that never succeeds leaves the tag in place.
		view.setTag("Gallery112823/gallery_0/missing.jpg");

		new ImageLoadTask(view, "Gallery112823/gallery_0/missing.jpg").execute();
		// Runs onPostExecute, which the background work posted to the main looper.
		ShadowLooper.idleMainLooper();

		// Neither the drawable nor the tag changed, since the task produced null.
		assertSame(before, view.getDrawable());
		assertEquals("Gallery112823/gallery_0/missing.jpg", view.getTag());
	}
}
