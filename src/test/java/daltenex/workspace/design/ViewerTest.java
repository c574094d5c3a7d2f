/*
 * Drives the photo viewer screens under Robolectric: opening at a given position, paging right,
 * toggling captions from the menu, keeping hidden captions across recreation, and the long-press
 * menu. Screens provides the viewers, pages and asset bytes. Every page check goes through
 * assertPage, which compares the page's title with the gallery's title array, the title and
 * caption visibility with the expected value, and one pixel of the shown image with the decoded
 * asset.
 */
package daltenex.workspace.design;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	@Before
	public void loadPhotosAtOnce() {
		// AsyncTask work then runs on the calling thread as soon as it is started, so whatever the
		// screens load that way is finished before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * photo is 1-based: titles[photo - 1] is its title and photoN.jpg its asset. The array is
	 * found by name, e.g. gallery 112825 gives Gallery112825_photo_titles. If it is absent
	 * getIdentifier returns 0 and getStringArray throws. Only pixel (5, 5) is compared, so both
	 * bitmaps must be at least 6 pixels wide and high.
	 */
	private static void assertPage(View page, int gallery, int photo, int visibility) throws Exception {
		TextView title = (TextView) page.findViewById(R.id.photo_title);
		TextView caption = (TextView) page.findViewById(R.id.photo_caption);
		String[] titles = page.getResources().getStringArray(page.getResources().getIdentifier(
				"Gallery" + gallery + "_photo_titles", "array", page.getContext().getPackageName()));
		assertEquals(titles[photo - 1], title.getText().toString());
		assertEquals(visibility, title.getVisibility());
		assertEquals(visibility, caption.getVisibility());
		byte[] asset = Screens.asset(gallery, "photo" + photo + ".jpg");
		ImageView image = (ImageView) page.findViewById(R.id.photo);
		assertEquals(BitmapFactory.decodeByteArray(asset, 0, asset.length).getPixel(5, 5),
				((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void eachViewerOpensAtTheGivenPhotoAndPagesToTheNext() throws Exception {
		for (int gallery : Screens.GALLERIES) {
			AndromoActivity viewer = Screens.viewer(gallery, 1);
			ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
			// Pager items are 0-based and photos 1-based, so item 1 shows photo 2.
			assertEquals(1, pager.getCurrentItem());
			assertPage(Screens.page(viewer, 1), gallery, 2, View.VISIBLE);
			// The expected caption counts galleries from 112822, e.g. gallery 112825 expects
			// "Caption of photo 2 in gallery 3".
			assertEquals("Caption of photo 2 in gallery " + (gallery - 112822),
					((TextView) Screens.page(viewer, 1).findViewById(R.id.photo_caption)).getText().toString());

			pager.arrowScroll(View.FOCUS_RIGHT);
			// Idling the main looper runs the work the scroll posted, so item 2 is current and
			// built before it is checked.
			ShadowLooper.idleMainLooper();
			assertEquals(2, pager.getCurrentItem());
			assertPage(Screens.page(viewer, 2), gallery, 3, View.VISIBLE);
		}
	}

	@Test
	public void theCaptionsItemHidesAndShowsTitleAndCaptionOnEveryLivePage() throws Exception {
		AndromoActivity viewer = Screens.viewer(112825, 1);

		shadowOf(viewer).clickMenuItem(R.id.captions);
		// With the viewer at item 1 and the pager keeping one page either side by default, pages 0
		// to 2 are all live, so the toggle has to reach the off-screen pages too.
		for (int photo = 1; photo <= 3; photo++) {
			assertPage(Screens.page(viewer, photo - 1), 112825, photo, View.GONE);
		}

		// A second click must bring both views back to VISIBLE, so the item toggles rather than
		// only hides.
		shadowOf(viewer).clickMenuItem(R.id.captions);
		for (int photo = 1; photo <= 3; photo++) {
			assertPage(Screens.page(viewer, photo - 1), 112825, photo, View.VISIBLE);
		}
	}

	@Test
	public void hiddenCaptionsStayHiddenWhenTheScreenIsRecreated() throws Exception {
		// index_position 2 opens at item 2, photo 3.
		ActivityController<Gallery112828_Content> controller = Robolectric.buildActivity(Gallery112828_Content.class,
				new Intent().putExtra("index_position", 2)).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.captions);

		// recreate() runs the save-and-restore cycle, so the hidden state must survive it. The
		// left scroll then checks that page 0, built after recreation, also starts hidden.
		controller.recreate();
		assertPage(Screens.page(controller.get(), 2), 112828, 3, View.GONE);
		((ViewPager) controller.get().findViewById(R.id.pager)).arrowScroll(View.FOCUS_LEFT);
		ShadowLooper.idleMainLooper();
		assertPage(Screens.page(controller.get(), 0), 112828, 1, View.GONE);

		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		// After the left scroll item 1 is current, and the click must show captions again there.
		// This proves the toggle reads the restored state.
		assertPage(Screens.page(controller.get(), 1), 112828, 2, View.VISIBLE);
	}

	@Test
	public void aLongPressOnThePhotoOpensTheViewersMenu() throws Exception {
		AndromoActivity viewer = Screens.viewer(112826, 0);
		Screens.page(viewer, 0).findViewById(R.id.photo).performLongClick();

		// The long-press menu is a framework AlertDialog whose list holds the wallpaper entry
		// first and the share entry second.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, menu.getListView().getCount());
		assertEquals(viewer.getString(R.string.photo_context_menu_wallpaper), menu.getListView().getItemAtPosition(0).toString());
		assertEquals(viewer.getString(R.string.photo_context_menu_share), menu.getListView().getItemAtPosition(1).toString());
	}
}
