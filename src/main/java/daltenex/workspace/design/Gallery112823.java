/*
 * Shows a fixed set of bundled image assets as a grid of square thumbnails and reacts to taps and
 * long-presses on them. A tap goes through IndexCallback.onIndexChanged and opens a content
 * activity at that index. A long-press builds a context menu whose items carry the photo position,
 * and onContextItemSelected either shares the asset through a content URI or starts the wallpaper
 * flow. The wallpaper flow checks the storage permission, waiting for onRequestPermissionsResult
 * if needed, then hands the image to a "set as" chooser or streams it straight to
 * WallpaperManager. pendingPosition carries the chosen photo across the permission request, and
 * wallpaperPending links a direct wallpaper set to the broadcast receiver that confirms it.
 */
package daltenex.workspace.design;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity acts as the adapter's IndexCallback, so every thumbnail tap ends up in
 * onIndexChanged below.
 */
public class Gallery112823 extends AndromoActivity implements IndexCallback {
	// wallpaper actions are offered only when the build check does not rule them out
	private static boolean wallpaperAllowed = !BuildChecker.isWallpaperDisabled();
	/**
	 * Static, like wallpaperAllowed, so the static nested ThumbnailHolder can read both flags
	 * without a reference to the activity.
	 */
	private static boolean shareAllowed = true;
	/**
	 * Used only by isParentReachable to decide whether up-navigation is offered.
	 */
	private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();
	/**
	 * The same instance must be passed to registerReceiver in onCreate and to unregisterReceiver
	 * in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	// for context menu
	private int pendingPosition;

	/**
	 * Set to 2 before a permission request, and read later by the rationale dialog's OK handler.
	 * The value has to match the case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it in only in that case.
	 */
	int themeId = -1;
	private int lastPosition = -1;

	PhotoAdapter adapter;

	/**
	 * True only between the start of a direct WallpaperManager.setStream call and either the
	 * wallpaper-changed broadcast or a failure. It keeps the success toast from showing for
	 * wallpaper changes made elsewhere.
	 */
	private boolean wallpaperPending = false;

	private int thumbnailSize = 0;
	private int columnCount = 0;

	/** use list or grid view */
	private int layoutMode = MODE_GRID;
	/**
	 * Any value other than these two falls back to a single-column list in onCreate.
	 */
	private static final int MODE_LIST = 0;
	private static final int MODE_GRID = 1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Registers the wallpaper receiver, then sizes the thumbnails to the screen and attaches the
	 * layout manager, decoration and adapter. If the layout has no recycler view, only the ad is
	 * loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		if (themeId == -1) {
			themeId = ThemeResolver.getThemeId(this);
		}
		setToolbarTitle(R.string.Gallery112823_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// we want at least 3 images per row
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// The column count is rounded up so that the columns cover the full width. On a
			// 1080x1920 screen the thumbnail is min(360, 640) = 360 and the count is 3. On a
			// 1920x1080 screen the thumbnail is 360, 1920/360 is 5 and the true quotient is 5.33,
			// so the count becomes 6 and the thumbnail shrinks to 1920/6 = 320.
			columnCount = display.getWidth() / thumbnailSize;
			// The cast makes the right side a floating-point division, so any remainder pushes the
			// integer count up by one.
			if (columnCount <(double) display.getWidth() / thumbnailSize) {
				columnCount++;
			}
			// adjust size in case columns for screen do not cover the whole screen
			thumbnailSize = display.getWidth() / columnCount;

			// Tells RecyclerView that adapter changes do not alter its own size, which lets it
			// skip a full relayout on such changes.
			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case MODE_LIST:
					layoutManager = new LinearLayoutManager(this);
					break;

				case MODE_GRID:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// thumbnailSize must already be final here, because every holder the adapter creates
			// fixes its image to this square size.
			adapter = new PhotoAdapter(this, thumbnailSize, this);

			if (layoutMode == MODE_GRID) {
				// Spacing is added only in grid mode; the list layout gets no decoration.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		// load ad into inline ad container
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery112823_activity_title);
	}

	/**
	 @return Type of activity used for analytics
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	/**
	 @return Names of the parent activity classes
	 */
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource rather than from code.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 @return True if custom colors should be handled, false otherwise
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 Sets the layout of this activity
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 @return True if activity has parent that can be navigated, false otherwise
	 */
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.canNavigateUp(this,
				"material");
	}

	/**
	 @return True if activity should enable the toolbar, false otherwise
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 @return True if activity is a detail activity, false otherwise
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Shows the success toast only while wallpaperPending is set, and clears the flag so that one
	 * wallpaper set produces at most one toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		private WallpaperChangeReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Gallery112823.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery112823.this.wallpaperPending = false;
			}
		}
	}

	/**
	 * Supplies one thumbnail per entry of the index file array, loading the images through the
	 * shared ImageCache and passing clicks and context menus on to its holders.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private IndexCallback listener;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		String[] photoFiles;
		int photoFilesRes = R.array.Gallery112823_photo_index_files;

		Resources resources = null;

		// thumbnail size in pixels
		private int thumbnailSize;

		/**
		 * The file list is read once here, so getItemCount and onBindViewHolder work from the same
		 * array for the adapter's lifetime.
		 */
		public PhotoAdapter(Context context, int thumbnailSize, IndexCallback listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesRes);
			this.thumbnailSize = thumbnailSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		/**
		 * Builds the asset path from the index array name and asks the cache for it, passing a
		 * load task to use on a miss.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String assetName = "Gallery112823/gallery_0/" + photoFiles[position];

				ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetName);
				// The tag records which asset this view is waiting for. A cache hit sets the
				// drawable at once and clears the tag, while a miss leaves the tag and the task
				// set up for it.
				thumbnailHolder.thumbnail.setTag(assetName);
				BitmapDrawable drawable = imageCache.getDrawable(assetName, task);

				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every row uses the same entry layout, whatever the view type.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailHolder(v, thumbnailSize, listener);
		}

		/**
		 * Fixes each thumbnail to a thumbnailSize square and forwards clicks and context-menu
		 * creation with the holder's current adapter position.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
			private IndexCallback listener;
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView, int thumbnailSize, IndexCallback listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				// Long-press menus are registered only when at least one of the two actions is
				// enabled.
				if (wallpaperAllowed || shareAllowed) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view) {
				if (listener != null) {
					// getAdapterPosition returns RecyclerView.NO_POSITION when the holder is no
					// longer bound, and that value is passed on unchanged.
					int position = getAdapterPosition();
					listener.onIndexChanged(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
			                                      ContextMenu.ContextMenuInfo menuInfo) {
				// The photo position becomes the menu item id, and the group id picks the action:
				// 1 for wallpaper, 3 for share. Long-pressing the fifth thumbnail therefore adds
				// items (group 1, id 4) and (group 3, id 4), which onContextItemSelected decodes
				// back.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperAllowed) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareAllowed) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Reads back the photo position from the item id and the action from the group id. Group 2 is
	 * consumed without doing anything, and unknown groups go to the superclass.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		// An item id of RecyclerView.NO_POSITION means no photo can be resolved
		// and the item goes to the superclass.
		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1: {
				if (wallpaperAllowed) {
					// The position is stored because a permission request finishes asynchronously
					// in onRequestPermissionsResult, which then needs to know which photo to use.
					permissionRequestCode = 2;
					pendingPosition = position;
					// check storage permission
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						// The rationale dialog appears when the system says an explanation should
						// be shown. Only its OK button starts the request; Cancel falls through
						// the switch and does nothing.
						if (ActivityCompat.shouldShowRequestPermissionRationale(
								this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);

							// create handler for permission dialog
							DialogInterface.OnClickListener listener =
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													ActivityCompat.requestPermissions(Gallery112823.this,
															new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
															permissionRequestCode);
											}
										}
									};

							// show dialog asking for storage permission
							new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();

						} else {
							// The literal 2 matches permissionRequestCode and the case in
							// onRequestPermissionsResult.
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
					} else {
						// The permission is already held, so the wallpaper is set without waiting
						// for a callback.
						setWallpaper(pendingPosition);
					}
				}
				return true;
			}

			case 2: {
				return true;
			}

			case 3: {
				if (shareAllowed) {
					Intent intent = null;
					if (shareAllowed) {
						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						// getPhotoPath reads the photo file array, not the index array the adapter
						// uses for thumbnails, so both arrays must list the photos in the same
						// order.
						String photoPath = getPhotoPath(position);
						if (photoPath != "") {
							// share the asset through the file asset provider
							String host = "daltenex.workspace.design.provider.FileAssetProvider";
							String imageUrl = ContentResolver.SCHEME_CONTENT
									+ "://" + host
									+ "/" + photoPath;
							Uri uri = Uri.parse(imageUrl);
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							// Wrapping the intent in a chooser makes the user pick the target app
							// each time.
							intent = Intent.createChooser(
									intent,
									getString(R.string.share_using));
						} else {
							intent = null;
						}
					}
					// An empty photo path leaves the intent null, so nothing is launched.
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			}

			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// load ad into inline ad container
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public final void onIndexChanged(int position) {
		// The content activity is looked up by name at run time; if the class cannot be found, the
		// tap does nothing. CLEAR_TOP reuses an existing instance in the task by finishing the
		// activities above it, and the tapped position travels under the key "index_position".
		Class<?> className = null;
		try {
			className = Class.forName("daltenex.workspace.design.Gallery112823_Content");
			Intent intent = new Intent(this, className)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// add current position
			intent.putExtra("index_position", position);

			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	private Uri saveAssetImage(int position, boolean setAsWallpaper) {
		Uri destUri = null;
		String photoPath;
		String extension;
		String baseName;
		photoPath = getPhotoPath(position);
		if (photoPath != "") {
			Uri origUri = Uri.parse(photoPath);
			if (origUri != null) {
				// The last path segment of the asset-relative path is the bare file name, for
				// example beach.jpg.
				baseName = origUri.getLastPathSegment();
				extension = baseName.substring(baseName.lastIndexOf("."));
				if (setAsWallpaper) {
					if (baseName != null && !"".equals(baseName)) {
						extension = baseName.substring(baseName.lastIndexOf("."));
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (baseName == null || "".equals(baseName)) {
						baseName = "image";
						extension = ".jpg";
					}
				}

				String dirPath;

				// save image as a file in the public pictures folder
				File outputDirectory;
				// From API 8 the public Pictures directory comes from the platform; older builds
				// assemble the same path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ((java.io.File.separator) + ("Workspace Design")));
				} else {
					outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Workspace Design");
				}

				if(!outputDirectory.exists()) {
					// Any missing parent directories are created, so the first save also creates
					// the folder.
					outputDirectory.mkdirs();
				}
				dirPath = outputDirectory.getAbsolutePath();
				String fileLink;
				File destFile;
				if (dirPath != null) {
					fileLink = uniqueFileName(
							dirPath,
							baseName,
							extension);
				} else {
					fileLink = null;
				}
				if (fileLink != null) {
					destUri = Uri.parse(fileLink);
				}
				if (destUri != null) {
					destFile = new File(destUri.getPath());
				} else {
					destFile = null;
				}

				if (destFile != null) {
					try {
						// The asset is opened as a file descriptor and streamed into the
						// destination file.
						copyAssetToFile(this.getResources().getAssets().openFd(photoPath), destFile);

						// announce the new file
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so that no chooser is offered a broken file.
						destFile.delete();
					}
				}
			}
		}
		return destUri;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content URI, built from the row's _ID. If no row is found and the file exists, it
	 * inserts a row holding just the path and returns the inserted URI; otherwise it returns null.
	 * The cursor is closed on every path.
	 */
	private static Uri mediaUriForFile(Context context, File file) {
		Uri result = null;
		String path = file.getAbsolutePath();
		Cursor cur = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] {
						path
				}, null);
		if (cur != null && cur.moveToFirst()) {
			int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			result = Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else {
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, path);
				result = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}

	private static String uniqueFileName(String baseFolder,
	                                     String baseName,
	                                     String extension) {
		String result = null;
		int appendix = 0;
		String fullName = baseName + extension;
		File uniqueName = new File(baseFolder, fullName);

		while (uniqueName.exists()) {
			appendix++;
			fullName = baseName + appendix + extension;
			uniqueName = new File(baseFolder, fullName);
		}
		result = "file://" + baseFolder + File.separator + fullName;

		return result;
	}

	/**
	 * Streams the asset through an 8 KB buffer until read returns -1. IO errors are printed and
	 * rethrown to the caller, and both streams are closed in finally; closing the buffered output
	 * stream also flushes it.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File destinationFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] bytes = new byte[8192];
			inputStream = new BufferedInputStream(assetDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			int count;
			while ((count = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a position to an asset-relative path from the photo file array. An empty entry yields
	 * "", which every caller checks before opening anything. The position must be a valid index
	 * into the array.
	 */
	private String getPhotoPath(int position) {
		String pathToAdd;
		String assetName;
		int filenamesId;

		pathToAdd = "";
		filenamesId = R.array.Gallery112823_photo_files;

		String photoFiles[] = this.getResources().getStringArray(filenamesId);
		assetName = photoFiles[position];
		if (!"".equals(assetName)) {
			pathToAdd += "Gallery112823/gallery_0/" + assetName;
		}
		return pathToAdd;
	}

	/**
	 * On API 9 and later, or whenever WallpaperSupport prefers it, this goes through the "set as"
	 * chooser. Otherwise it streams the asset straight into WallpaperManager, setting
	 * wallpaperPending first so the receiver can confirm success and clearing it again if the
	 * stream fails.
	 */
	private void setWallpaper(int position) {
		if (wallpaperAllowed) {
			Boolean isWallpaperSetStocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
			if (isWallpaperSetStocked || WallpaperSupport.prefersChooser()) {
				launchSetAsChooser(position);
			} else {
				String path = getPhotoPath(position);
				if (path != "") {
					try {
						wallpaperPending = true;
						InputStream inStream = this.getResources().getAssets().open(path);
						WallpaperManager wallpaperManager;
						// set wallpaper
						wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(inStream);
						} finally {
							inStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Saves a copy of the photo, resolves it to a MediaStore content URI and offers it to apps
	 * that handle ACTION_ATTACH_DATA. If no app accepts it, the method opens the platform
	 * wallpaper picker when one exists; otherwise it streams the asset directly, the same way
	 * setWallpaper does.
	 */
	private void launchSetAsChooser(int position) {
		if (wallpaperAllowed) {
			String path = getPhotoPath(position);
			if (path != "") {
				// wallpaperAllowed is true inside this branch, so the copy is always saved under
				// the base name "wallpaper".
				Uri sourceUri = saveAssetImage(position, wallpaperAllowed);
				Uri imageUri = mediaUriForFile(this, new File(sourceUri.getPath()));
				if (imageUri != null) {
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(imageUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					// The grant flags let the chosen app open the content URI, which it could not
					// otherwise access.
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					setAsIntent = Intent.createChooser(
							setAsIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK starts the chooser in its own task.
					setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(setAsIntent);
					} catch (ActivityNotFoundException e) {
						// ActivityNotFoundException means no app handles the request, so the
						// method falls back to the picker or to a direct set.
						if (WallpaperSupport.hasWallpaperPicker()) {
							WallpaperSupport.openWallpaperPicker(this);
						} else {
							try {
								if (path != "") {
									try {
										wallpaperPending = true;
										InputStream inStream = this.getResources().getAssets().open(path);
										WallpaperManager wallpaperManager;
										// set wallpaper
										wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(inStream);
										} finally {
											inStream.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e1) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e1) {
								// ignore a missing wallpaper service
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only request code 2, the storage request from the wallpaper action, is handled here. When
	 * the permission is granted, the wallpaper flow resumes with the position saved in
	 * pendingPosition; a denial or an empty result does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pendingPosition);
				}
				return;
			}
			default:
				// Other request codes go to the base activity.
				super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}
}
