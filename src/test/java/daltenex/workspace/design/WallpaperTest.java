/*
 * Tests setting a photo as wallpaper from the grid's context menu and from the viewer's menu item.
 * With write permission granted, the asset is expected to be copied under Pictures/Workspace
 * Design, inserted into MediaStore and offered through ATTACH_DATA. Without it, the permission is
 * requested, after a rationale dialog where one is due. Other tests cover the fallback when
 * nothing can be chosen and the removal of the wallpaper items when the device disallows
 * wallpapers.
 */
package daltenex.workspace.design;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static File copy(String name) {
		// Builds the expected path of a copy without creating it, so a test reads only what the
		// screens wrote.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Workspace Design/" + name);
	}

	/**
	 * Asserts that the photo was copied under the name, entered into the MediaStore, and handed to
	 * the "set as" chooser.
	 */
	private void assertSetAs(AndromoActivity screen, int gallery, String photo, String name, int inserts) throws Exception {
		// Byte-for-byte equality means the copy must be the asset file unchanged, not a re-encoded
		// image.
		assertArrayEquals(Screens.asset(gallery, photo), Screens.bytes(new FileInputStream(copy(name))));
		// inserts is the 1-based count of inserts so far, so each call checks the newest
		// statement, e.g. the second copy in a test reads index 1.
		ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(inserts - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		// DATA must hold the copy's absolute path, which ties the MediaStore row to the written
		// file.
		assertEquals(copy(name).getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		Intent setAs = Screens.chosen(shadowOf(screen).getNextStartedActivity());
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// Only the prefix is checked because the id after the slash is assigned by the insert.
		assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
	}

	@Test
	public void theGridsMenuCopiesThePhotoAndOffersItToSetAs() throws Exception {
		// Granting up front skips the permission request so the menu pick goes straight to the
		// copy.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AndromoActivity grid = Screens.grid(112824);

		// Thumbnail 1 is photo2.jpg. The second pick in the same test is expected as
		// wallpaper1.jpg because wallpaper.jpg already exists.
		Screens.pickFromContextMenu(Screens.thumbnail(grid, 1), R.string.photo_context_menu_wallpaper);
		assertSetAs(grid, 112824, "photo2.jpg", "wallpaper.jpg", 1);

		Screens.pickFromContextMenu(Screens.thumbnail(grid, 2), R.string.photo_context_menu_wallpaper);
		assertSetAs(grid, 112824, "photo3.jpg", "wallpaper1.jpg", 2);
	}

	@Test
	public void theViewersMenuCopiesTheCurrentPhotoAndOffersItToSetAs() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The viewer opens at item 2, so the current photo, and the asset expected, is photo3.jpg.
		AndromoActivity viewer = Screens.viewer(112827, 2);

		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		assertSetAs(viewer, 112827, "photo3.jpg", "wallpaper.jpg", 1);
	}

	@Test
	public void withoutThePermissionItIsRequestedAndOnlyAGrantCarriesOn() throws Exception {
		AndromoActivity grid = Screens.grid(112823);
		// Nothing is granted here, so the pick must only ask for the permission, with request code
		// 2.
		Screens.pickFromContextMenu(Screens.thumbnail(grid, 0), R.string.photo_context_menu_wallpaper);

		ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// The request is also recorded as a started ACTION_REQUEST_PERMISSIONS activity, and
		// reading it here clears that from the started queue for the checks below.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());

		grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		// A denial must start nothing and write no file.
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertFalse(copy("wallpaper.jpg").exists());

		// Replaying the same request with a grant must finish the earlier pick of thumbnail 0,
		// photo1.jpg. The photo chosen before the request therefore has to be kept until the
		// result arrives.
		grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertSetAs(grid, 112823, "photo1.jpg", "wallpaper.jpg", 1);
	}

	@Test
	public void whereARationaleIsDueTheDialogAsksBeforeTheRequest() throws Exception {
		// With a rationale due, the menu item must show a dialog and hold back the request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		AndromoActivity viewer = Screens.viewer(112825, 0);

		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		assertNull(shadowOf(viewer).getLastRequestedPermission());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button must end the flow; idling runs anything the click posted before
		// checking that still no request was made.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(viewer).getLastRequestedPermission());

		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoChooserThePickerThenTheDirectWriteIsTried() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// checkActivities(true) makes startActivity throw when no activity resolves the intent.
		// With no handler for the chooser, the code has to fall back.
		shadowOf(app).checkActivities(true);
		AndromoActivity grid = Screens.grid(112826);

		Screens.pickFromContextMenu(Screens.thumbnail(grid, 0), R.string.photo_context_menu_wallpaper);
		// With no picker either, the photo must go straight to the WallpaperManager, and no toast
		// may show yet.
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertNull(ShadowToast.getTextOfLatestToast());
		// The success toast has to wait for the WALLPAPER_CHANGED broadcast, which the test sends
		// by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		ComponentName picker = new ComponentName("com.example.wallpapers", "com.example.wallpapers.Picker");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
		// An activity with a default-category SET_WALLPAPER filter makes a picker resolvable, so
		// the next viewer must start the picker instead of writing the wallpaper itself.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
		AndromoActivity viewer = Screens.viewer(112826, 1);
		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
	}

	@Test
	public void whereTheDeviceForbidsWallpapersTheWallpaperItemsAreAbsent() throws Exception {
		// Each case builds a new viewer after changing the flags, so only the toolbar menu as
		// first made is checked.
		AndromoActivity allowed = Screens.viewer(112823, 0);
		assertNotNull(((Toolbar) allowed.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));

		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
		AndromoActivity unsupported = Screens.viewer(112823, 0);
		assertNull(((Toolbar) unsupported.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
		Screens.page(unsupported, 0).findViewById(R.id.photo).performLongClick();
		// Without wallpaper support the long-press menu keeps only one of its two entries.
		assertEquals(1, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(true);
		// Support back on but setting disallowed must remove the item as well, so both flags are
		// needed for it to appear.
		shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
		AndromoActivity notAllowed = Screens.viewer(112823, 0);
		assertNull(((Toolbar) notAllowed.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
	}
}
