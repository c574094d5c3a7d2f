/*
 * Tests sharing from grids and viewers end to end. It checks the started chooser, the ACTION_SEND
 * inside it, and what a receiving app would read back through the content resolver. A grid shares
 * the asset itself through FileAssetProvider, while the viewer shares a copy under the provider
 * authority. Both must give back the asset's exact bytes, and an empty photo entry must share
 * nothing.
 */
package daltenex.workspace.design;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stands in for the receiving app: its queries and reads go through the resolver to the
	 * provider.
	 */
	private final ContentResolver receiver = app.getContentResolver();

	@Test
	public void theGridSharesTheAssetThroughFileAssetProvider() throws Exception {
		AndromoActivity grid = Screens.grid(112827);
		Screens.pickFromContextMenu(Screens.thumbnail(grid, 1), R.string.photo_context_menu_share);

		Intent send = Screens.chosen(shadowOf(grid).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// After the provider authority, the URI path is the asset path itself.
		assertEquals(Uri.parse("content://daltenex.workspace.design.provider.FileAssetProvider/"
				+ Screens.assetPath(112827, "photo2.jpg")), uri);

		byte[] photo = Screens.asset(112827, "photo2.jpg");
		Cursor row = receiver.query(uri, null, null, null, null);
		// The provider answers with one row carrying the file name, the asset's byte length and
		// its type.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("photo2.jpg", row.getString(row.getColumnIndex("_display_name")));
		assertEquals(photo.length, row.getLong(row.getColumnIndex("_size")));
		assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
		row.close();
		assertArrayEquals(photo, Screens.bytes(receiver.openInputStream(uri)));
	}

	@Test
	public void aUriNamingNoAssetCannotBeOpened() {
		Uri uri = Uri.parse("content://daltenex.workspace.design.provider.FileAssetProvider/Gallery112823/gallery_0/none.jpg");
		try {
			receiver.openAssetFileDescriptor(uri, "r");
			fail();
		} catch (FileNotFoundException e) {
			// The failure message is the unable_to_open_file string formatted with the URI.
			assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
		}
	}

	@Test
	public void anEmptyPhotoEntryIsSharedFromNoGridAndNoViewer() throws Exception {
		for (int gallery : Screens.GALLERIES) {
			// In every gallery, position 0 is the emptied entry.
			AndromoActivity grid = Screens.openWithFirstPhotoEmpty("Gallery" + gallery, null, gallery);
			Screens.pickFromContextMenu(Screens.thumbnail(grid, 0), R.string.photo_context_menu_share);
			// No chooser is started.
			assertNull(shadowOf(grid).getNextStartedActivity());

			AndromoActivity viewer = Screens.openWithFirstPhotoEmpty("Gallery" + gallery + "_Content",
					new Intent().putExtra("index_position", 0), gallery);
			shadowOf(viewer).clickMenuItem(R.id.share);
			assertNull(shadowOf(viewer).getNextStartedActivity());
		}
	}

	private void assertSharedCopy(Intent chooser, int gallery, String photo) throws Exception {
		Intent send = Screens.chosen(chooser);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The read grant lets the receiving app open the URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Only the authority is fixed; the path of the copy is not checked.
		assertEquals("daltenex.workspace.design.provider", uri.getAuthority());
		assertArrayEquals(Screens.asset(gallery, photo), Screens.bytes(receiver.openInputStream(uri)));
	}

	@Test
	public void theViewerSharesACopyOfTheCurrentPhotoFromItsToolbarAndItsMenu() throws Exception {
		AndromoActivity viewer = Screens.viewer(112828, 1);

		// The toolbar item and the page's context menu must both share photo2.jpg, the photo at
		// position 1.
		shadowOf(viewer).clickMenuItem(R.id.share);
		assertSharedCopy(shadowOf(viewer).getNextStartedActivity(), 112828, "photo2.jpg");

		Screens.pickFromContextMenu(Screens.page(viewer, 1).findViewById(R.id.photo), R.string.photo_context_menu_share);
		assertSharedCopy(shadowOf(viewer).getNextStartedActivity(), 112828, "photo2.jpg");
	}
}
