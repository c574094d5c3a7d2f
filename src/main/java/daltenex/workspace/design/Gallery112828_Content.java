package daltenex.workspace.design;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import daltenex.workspace.design.ads.AdPlacement;

/**
 * Activity that displays a ViewPager for photo viewing.
 */
public class Gallery112828_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int lastPosition = -1;
	private boolean useIndexExtra = true;
	private boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;
	private int permissionRequestCode;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in declaration order, so captionsAvailable is already set here.
	 * onCreate overwrites this value in either branch.
	 */
	private boolean captionState = captionsAvailable; // Start turned on if we have captions.
	private ImageCache imageCache = null;

	/**
	 * Static, so one navigator is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();

	/**
	 * Save an image asset from the gallery to the public Pictures folder.
	 *
	 * @param position      Position in the gallery.
	 * @param isWallpaper   If true, name the new file "wallpaper"; otherwise, use the current
	 *                      asset name.
	 *
	 * @return URI of the saved file.
	 */
	private Uri saveImage(int position, boolean isWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		File outputFile = null;
		if (assetPath != "") {
			Uri uri = Uri.parse(assetPath);
			if (uri != null) {
				String assetName = uri.getLastPathSegment();
				// The extension keeps its dot: "beach.png" gives ".png".
				String ext = assetName.substring(assetName.lastIndexOf("."));
				// When true, the file is named "wallpaper" but keeps the asset's extension.
				// Repeated saves then become wallpaper.png, wallpaper1.png and so on.
				if (isWallpaper) {
					if (assetName != null && !"".equals(assetName)) {
						ext = assetName.substring(assetName.lastIndexOf("."));
						assetName = "wallpaper";
					} else {
						assetName = "wallpaper";
						ext = ".jpg";
					}
				} else if (assetName == null || "".equals(assetName)) {
					assetName = "image";
					ext = ".jpg";
				}
				final File outputDir;
				// From FROYO on, the public Pictures directory comes from the API. Older builds
				// assemble the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
				} else {
					outputDir = new File(Environment.getExternalStorageDirectory() + File.separator +
					                     "Pictures" + File.separator +
					                     "Workspace Design");
				}
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}

				// Save the image.
				String uriString = null;
				String outputLocation = outputDir.getAbsolutePath();
				if (outputLocation != null) {
					// Find an unused filename based on the asset filename.
					uriString = buildUniqueFileUri(outputLocation, assetName, ext);
				}
				if (uriString != null) {
					uri = Uri.parse(uriString);
					if (uri != null) {
						outputFile = new File(uri.getPath());
					}
				} else {
					uri = null;
				}
				if (outputFile != null) {
					try {
						Resources resources = getResources();
						final AssetManager assets = resources.getAssets();
						// AssetManager.openFd throws for assets stored compressed. Any IOException
						// here is logged and the partial file deleted; the URI below is returned
						// whether or not the copy succeeded.
						copyAssetToFile(assets.openFd(assetPath), outputFile);
						// Asks the media scanner to index the new file so other apps and the media
						// store can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException exc) {
						exc.printStackTrace();
						// A partial copy is removed, so that no chooser is offered a broken file.
						outputFile.delete();
					}
				}
				return uri;
			}
		}
		return null;
	}

	/**
	 * Get a content URI for an image file from the given file. If the image is already in the media
	 * store, its original URI will be returned. If not, then the given file itself will be inserted into
	 * the media store and a new URI generated.
	 *
	 * @param context Context.
	 * @param imageFile File for the image.
	 *
	 * @return Content URI for the image, or null if the file does not exist or is not accessible.
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) {
		final String filePath = imageFile.getAbsolutePath();
		// Looks the image up by its absolute path in the DATA column.
		final Cursor cursor = context.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
			new String[] {filePath}, null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// Builds the row URI from the id, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42".
				return Uri.withAppendedPath(baseUri, "" + id);
			} else if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Create a URI for a file based on a given path and prefix, using an appropriate suffix to
	 * ensure that the URI is unique (i.e. does not match an existing file).
	 *
	 * @param path   Path leading up to the file name.
	 * @param prefix File name prefix, which is unique unless a suffix is added.
	 * @param ext    Extension (including the ".")
	 *
	 * @return Unique URI.
	 */
	private static String buildUniqueFileUri(String path, String prefix, String ext) {
		File outputFile;
		String modPrefix = "";

		modPrefix = prefix + ext;
		outputFile = new File(path, modPrefix);
		int suffix = 0;
		// The counter goes between prefix and extension. If "photo.jpg" exists, try "photo1.jpg",
		// then "photo2.jpg", until a name is free.
		while (outputFile.exists()) {
			suffix++;
			modPrefix = prefix + suffix + ext;
			outputFile = new File(path, modPrefix);
		}
		return "file://" + path + File.separator + modPrefix;
	}

	/**
	 * Show a permission rationale before requesting the permission.
	 *
	 * @param message           Message indicating why the permission is needed.
	 * @param onClickListener   Click listener for the dialog's buttons.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, onClickListener)
			.setNegativeButton(android.R.string.cancel, onClickListener)
			.create()
			.show();
	}

	/**
	 * Ensure that the permissions for saving files exists, or request write permission if not.
	 */
	private void ensureStoragePermission() {
		// The request code must match case 2 in onRequestPermissionsResult. The direct request
		// below uses the literal 2 for the same reason.
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale appears only when the system asks for one. The request is then made
			// only if the user presses the positive button.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request),
				                        new DialogInterface.OnClickListener() {
					                        @Override
					                        public final void onClick(DialogInterface dialog, int which) {
						                        if (which == DialogInterface.BUTTON_POSITIVE) {
							                        ActivityCompat.requestPermissions(
								                        Gallery112828_Content.this,
								                        new String[]
									                        {
										                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
									                        },
								                        permissionRequestCode);
						                        }
					                        }
				                        });
			} else {
				ActivityCompat.requestPermissions(this,
				                                  new String[]
					                                  {
						                                  android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					                                  }, 2);
			}
		} else {
			// Already has permission; set the wallpaper.
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Get a PhotoViewerFragment from the pager and refresh it.
	 *
	 * @param position      Index of the fragment.
	 * @param showCaption   True to show the fragment's caption, false to hide it.
	 * @param animated      True to animate the transition, false if not.
	 */
	private void refreshFragment(int position, boolean showCaption, boolean animated) {
		// The range check lets callers pass position + 1 on the last page without effect.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// Returns the fragment the adapter already holds for this position, or has one
			// created.
			final PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(showCaption, animated);
			}
		}
	}

	/**
	 * Copy the given asset to the given file.
	 *
	 * @param descriptor    FileDescriptor of the asset.
	 * @param outputFile    File to write to.
	 *
	 * @throws IOException IOException, which will be thrown if the asset cannot be read or the file
	 *                     cannot be written.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File outputFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			int bytesRead;
			byte[] buffer = new byte[8192];

			in = new BufferedInputStream(descriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));

			// read returns -1 only at end of stream. Each pass writes exactly the bytes read.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} catch (IOException exc) {
			exc.printStackTrace();
			// Rethrown after logging so saveImage sees the copy failed.
			throw exc;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException exc) {
				exc.printStackTrace();
				throw exc;
			}
		}
	}

	/**
	 * Create an intent for sharing an image asset from the gallery.
	 *
	 * @param position  Position in the gallery.
	 *
	 * @return An intent that can be used with either startActivity() or createChooser().
	 */
	private Intent createShareIntent(int position) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String assetFileName = getPhotoAssetPath(position);
			if (assetFileName != "") {
				// Make a copy with a content Uri, as an asset is not a viable attachment.
				String ext = assetFileName.substring(assetFileName.lastIndexOf("."));
				// Named by the current time in milliseconds plus the asset extension, e.g.
				// "1234567.png". Each share writes a new file into the internal files directory.
				String outFileName = "" + System.currentTimeMillis() + ext;

				File outputFile = new File(getFilesDir(), outFileName);
				try {
					InputStream in = getAssets().open(assetFileName);
					byte[] buf = new byte[1024];
					int len;
					OutputStream out = new FileOutputStream(outputFile);
					while ((len = in.read(buf, 0, buf.length)) > 0) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					// The authority is the package name plus ".provider". The read-grant flag lets
					// the receiving app open the content URI without storage access.
					Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
					                                getPackageName() + ".provider", outputFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					return shareIntent;
				} catch (Exception exc) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Create a chooser with an intent to share an image asset from the gallery. This chooser instance
	 * can be started using startActivity().
	 *
	 * @param position  Position in the gallery.
	 *
	 * @return An intent that can be used with startActivity().
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		// Null when sharing is off or no share intent could be built.
		return null;
	}

	/**
	 * Get the asset path of the photo at the given index, or an empty string if there is no file
	 * available.
	 *
	 * @param position Index of the photo.
	 *
	 * @return Asset path, as used by Asset Manager, or an empty string if the file does not exist.
	 */
	private String getPhotoAssetPath(int position) {
		// Position indexes this resource array. An out-of-range position yields "".
		final String[] photoAssets = getResources().getStringArray(R.array.Gallery112828_photo_files);
		if (position >= 0 && position < photoAssets.length) {
			if (!"".equals(photoAssets[position])) {
				// Asset paths are relative to the assets root, e.g.
				// "Gallery112828/gallery_5/a.jpg".
				return "Gallery112828/gallery_5" + "/" + photoAssets[position];
			}
		}
		return "";
	}

	/**
	 * Set the wallpaper, through a chooser where supported, or directly through the wallpaper
	 * manager otherwise.
	 *
	 * @param position  Position in the gallery.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			// From GINGERBREAD on, or when the chooser is supported, the user picks the app.
			// Otherwise the asset is streamed straight to WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
			    || WallpaperSupport.prefersChooser()) {
				setAsWallpaperWithChooser(position);
			} else {
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					try {
						final WallpaperManager manager = WallpaperManager.getInstance(this);
						// Set before setStream so the WALLPAPER_CHANGED broadcast that follows
						// shows the success toast. It is reset if opening the asset fails.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(assetPath);
						try {
							manager.setStream(stream);
						} finally {
							stream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException exc) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Save the image and launch a chooser so the user can select an app to set it as wallpaper. If
	 * no activity can handle the chooser, the wallpaper is set another way.
	 *
	 * @param position  Position in the gallery.
	 */
	private void setAsWallpaperWithChooser(int position) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				// wallpaperEnabled is true on this path, so the saved copy is named "wallpaper"
				// plus the asset's extension.
				Uri wallpaperUri = saveImage(position, wallpaperEnabled);
				Uri contentUri = getMediaStoreUri(this, new File(wallpaperUri.getPath()));
				if (contentUri != null) {
					final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(contentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// The chooser starts in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try {
						// If nothing handles the chooser, use WallpaperSupport's fallback when it
						// has one. Otherwise set the wallpaper directly as setWallpaper does.
						startActivity(chooser);
					} catch (ActivityNotFoundException exc) {
						// No activity could handle the chooser.
						if (WallpaperSupport.hasWallpaperPicker()) {
							WallpaperSupport.openWallpaperPicker(this);
						} else {
							try {
								if (assetPath != "") {
									try {
										wallpaperPending = true;
										InputStream stream = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager.getInstance(this).setStream(stream);
										} finally {
											stream.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException exc2) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e) {
							}
						}
						return;
					}
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * Refresh the captions of the current and the next page while scrolling.
	 *
	 * @param position Position of the current page.
	 * @param positionOffset Offset of the page.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		refreshFragment(position, captionState, false);
		// Also refresh the page scrolling into view. On the last page, position + 1 is out of
		// range and refreshFragment ignores it.
		refreshFragment(position + 1, captionState, false);
	}

	/**
	 * Clear the pager's pending state and refresh the caption of the selected page.
	 *
	 * @param position Current page of the selected PhotoPagerAdapter.
	 */
	@Override
	public final void onPageSelected(int position) {
		pager.pendingTask = null;
		refreshFragment(position, captionState, false);
	}

	/**
	 * Get the activity title for analytics reporting.
	 *
	 * @return Activity title for analytics.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery112828_activity_title);
	}

	/**
	 * Get a string representing the activity type for analytics reporting.
	 *
	 * @return Activity type name for reporting.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Return the resource ID for the DetailOverrides style, which is used to set toolbar flags for
	 * proper display.
	 */
	@Override
	protected int getDetailOverridesResId() {
		// Always use a pinned style.
		int resId = super.getDetailOverridesResId();
		// Unpinned overrides map to their pinned counterparts. Any other style passes through
		// unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	/**
	 * Get the value for whether the custom window color should be applied to the toolbar.
	 *
	 * @return False; the photo viewer does not apply the custom window color.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Get the class names of this activity's parent activities.
	 *
	 * @return Parent class names.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * @return True, as this is a detail activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * @return True if there is a valid parent activity for the activity, false if not.
	 */
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.canNavigateUp(this, "material");
	}

	/**
	 * Return true from this function to add a Toolbar object.
	 *
	 * @return true if a Toolbar object should be added, false otherwise.
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handle context menu item selections.
	 *
	 * @param item  Menu item.
	 *
	 * @return True if handled; false if not.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			// Group ids 1 and 3 are the ones added in onCreateContextMenu. Group 2 is consumed
			// with no action.
			switch (item.getGroupId())
			{
				case 1:	// Set as wallpaper.
					if (wallpaperEnabled) {
						ensureStoragePermission();
					}
					return true;
				case 2:
					return true;
				case 3:	// Share.
					if (shareEnabled) {
						Intent sendIntent = createShareChooser(currentItem);
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Set up the toolbar, the wallpaper receiver, the pager and the banner ad.
	 *
	 * @param savedInstanceState saved instance state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the toolbar title.
		setToolbarTitle(R.string.Gallery112828_activity_title);

		// Extract captionState if present.
		if (savedInstanceState != null) {
			// Defaults to true when the saved state lacks the key. The key must match
			// onSaveInstanceState.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionState = captionsAvailable;
		}

		imageCache = ImageCache.getInstance(this);

		// Wallpaper receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole activity lifetime. onDestroy unregisters it, so the two calls
		// must stay paired.
		registerReceiver(wallpaperReceiver, filter);

		// View setup for the pager.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Set a 16dp page margin.
		int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 16,
		                                                  getResources().getDisplayMetrics());
		pager.setPageMargin(pagerMargin);

		// The adapter must be set before setCurrentItem below, or the start index has no pages to
		// select.
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIndexExtra) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			// -1 means no "index_position" extra, so the pager stays on page 0.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		// Load an ad into the banner layout.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
		    AdPlacement.CONTENT);
	}

	/**
	 * Create the context menu with the wallpaper and share items, where enabled.
	 *
	 * @param menu        Menu that will be added to.
	 * @param v           View that the context menu is displayed for.
	 * @param menuInfo    Menu info.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Group ids here (1 wallpaper, 3 share) are what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Create the the Action Bar's Overflow menu.
	 *
	 * @param menu Menu resource.
	 *
	 * @return If you return false the menu will not be displayed; otherwise, it will be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// Remove extra menu items.
		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Add Share as a toolbar action.
		if (shareEnabled) {
			// The share item is added in code rather than from the menu resource.
			// onOptionsItemSelected handles it by R.id.share.
			final MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Load an ad into the banner layout.
		AdLoader.loadAd(Gallery112828_Content.this, (LinearLayout)findViewById(R.id.contentAdLayout),
		    AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Handle options menu item clicks.
	 *
	 * @param item  Item that was selected.
	 *
	 * @return Whether the Android system handled the item that was selected in addition to the
	 *         superclass's handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.captions: {
				// The current page animates its caption change. Other live pages switch without
				// animation.
				captionState = !captionState;
				int currentItem = pager.getCurrentItem();
				refreshFragment(currentItem, captionState, true);
				// Refresh caption states for all pages that have been initialized or instantiated.
				for (int idx = 0; idx < pagerAdapter.getCount(); idx++) {
					// Positions never instantiated, or whose weak reference was cleared or
					// collected, are skipped.
					WeakReference<Fragment> fragmentWeakReference = pagerAdapter.fragments.get(idx);
					PhotoViewerFragment viewerFragment = null;
					if (fragmentWeakReference != null) {
						viewerFragment = (PhotoViewerFragment)fragmentWeakReference.get();
					}
					if (idx != currentItem && viewerFragment != null) {
						viewerFragment.setCaptionsVisible(captionState, false);
					}
				}
				return true;
			}

			case R.id.share: {	// Toolbar button, not a menu option.
				Intent sendIntent = createShareChooser(pager.getCurrentItem());
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
				return true;
			}

			case R.id.set_as_wallpaper: {
				ensureStoragePermission();
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: // Set as wallpaper.
				// An empty result array means the request was cancelled. A denial also does
				// nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pager.getCurrentItem());
				}
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Restore the caption state.
	 *
	 * @param savedInstanceState Instance state to restore.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Same key and default as in onCreate, applied again before the superclass restores
			// views.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Set the photo viewer layout as the content view.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Adapter that provides one fragment per photo.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Weak references keyed by position. They do not keep fragments alive after the state
		 * adapter drops them.
		 */
		Map<Integer, WeakReference<Fragment>> fragments =
			new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentWeakRef = fragments.get(position);
			if (fragmentWeakRef != null) {
				// Clears the reference but keeps the map entry, so callers must handle get()
				// returning null.
				fragmentWeakRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count comes from the photo file array. getItem indexes titles and captions
			// with the same position, so those arrays need at least as many entries.
			return getResources().getStringArray(R.array.Gallery112828_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			PhotoViewerFragment fragment;
			Resources res = getResources();
			if (res != null) {
				String [] photos = res.getStringArray(R.array.Gallery112828_photo_files);
				String [] titles = res.getStringArray(R.array.Gallery112828_photo_titles);
				String [] captions = res.getStringArray(R.array.Gallery112828_photo_captions);
				if (photos != null && titles != null && captions != null) {
					fragment = PhotoViewerFragment.newInstance("Gallery112828/gallery_5" + "/" + photos[position],
						titles[position], captions[position], captionState, imageCache);
					return fragment;
				}
			}
			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);
			if (fragment != null) {
				WeakReference<Fragment> fragmentWeakRef = fragments.get(position);
				if (fragmentWeakRef != null) {
					fragmentWeakRef.clear();
				}
				// Replaces any older reference for this position with the fragment now attached.
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return fragment;
		}
	}

	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Toasts only for changes this activity started. Wallpaper changes from elsewhere are
			// ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
