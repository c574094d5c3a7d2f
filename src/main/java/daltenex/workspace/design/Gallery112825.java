package daltenex.workspace.design;

import android.Manifest;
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

public class Gallery112825 extends AndromoActivity implements IndexCallback {
	
	/**
	 * Evaluated once when the class loads. Every holder and menu reads the same value.
	 */
	private static boolean wallpaperSupported = !BuildChecker.isWallpaperDisabled();
	private static boolean shareSupported = true;
	
	int styleId = -1;
	private static AndromoActivity.ParentNavigator parentChecker = new AndromoActivity.ParentNavigator();
	private int lastIndex = -1;
	
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// The toast is shown only for a change this activity started. Wallpaper changes made
			// by other apps also fire this broadcast and are ignored.
			if (Gallery112825.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery112825.this.wallpaperPending = false;
			}
		}
	}
	
	// Base classes to override for info and design
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery112825_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.canNavigateUp(this, "material");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	// Activity create bits
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Register a broadcast receiver so we can do something when the wallpaper changes
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
		
		// -1 marks the style as not yet resolved.
		if (styleId == -1) {
			styleId = ThemeResolver.getThemeId(this);
		}
		
		// Set the title - assumes simple string title
		setToolbarTitle(R.string.Gallery112825_activity_title);
		
		// Get the recycler view
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			
			// Get the display to size the grid
			final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display windowDisplay = windowManager.getDefaultDisplay();
			
			// Calculate the thumbnail size
			thumbnailSize = Math.min(windowDisplay.getWidth() / 3, windowDisplay.getHeight() / 3);
			
			// Set the column count
			columnCount = windowDisplay.getWidth() / thumbnailSize;
			// Integer division floors the column count, so it is rounded up whenever the width is
			// not an exact multiple of the size. Thumbnails then shrink to fill the row instead of
			// leaving a gap. For a 1000x1200 display, the size is min(333, 400) = 333, and
			// 1000/333 = 3 but 1000/333.0 ≈ 3.003, so there are 4 columns.
			if (columnCount < (double) windowDisplay.getWidth() / (double) thumbnailSize) {
				columnCount++;
			}
			// The size is recomputed from the final column count so the columns span the full
			// width. In the 1000x1200 case that gives 1000/4 = 250. On a 1080x1920 display it
			// gives 3 columns of 360.
			thumbnailSize = windowDisplay.getWidth() / columnCount;
			
			// Set the fixed size property on the list view
			recyclerView.setHasFixedSize(true);
			
			// Create the layout manager
			switch (layoutType) {
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			
			// Set the layout manager
			recyclerView.setLayoutManager(layoutManager);
			
			// Create the grid item adapter
			adapter = new ThumbnailAdapter(this, thumbnailSize, this);
			
			// Add the item decoration
			if (layoutType == 1) {
				// Spacing is added only in grid mode. The linear layout fallback gets none.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
			}
			
			// Set the adapter
			recyclerView.setAdapter(adapter);
		}
		
		// Create any ad containers
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}
	
	// Activity lifecycle functions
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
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
	
	// Activity/adapter specific bits
	// Onclick
	@Override
	public final void onIndexChanged(int newIndex) {
		// If the detail class cannot be loaded, the tap does nothing.
		try {
			// Get the detail class so we can launch it
			Class<?> detailClass = Class.forName("daltenex.workspace.design.Gallery112825_Content");
			
			// Create a new intent to launch the detail activity
			final Intent photoIntent = new Intent(this, detailClass);
			
			// Force the activity to launch a new instance always above this one
			photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Set the array resource details so the detail activity knows what to show
			photoIntent.putExtra("index_position", newIndex);
			
			// Start the photo activity
			ActivityLauncher.launch(this, photoIntent);
		}
		catch (ClassNotFoundException classNotFoundException) {
		}
	}
	
	// Other ivars
	int layoutType = 1;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	ThumbnailAdapter adapter;
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	public static final class ThumbnailAdapter extends RecyclerView.Adapter {
		
		// Image cache and inflater
		private ImageCache imageCache = null;
		private final LayoutInflater inflater;
		
		// Other iars
		private int thumbnailSize;
		private IndexCallback itemClickListener;
		String[] photoFiles;
		Resources resources;
		int photoIndexArrayRes = R.array.Gallery112825_photo_index_files;
		
		// Constructor
		public ThumbnailAdapter(Context context, int thumbnailSize, IndexCallback itemClickListener) {
			super();
			
			// Set up the layout inflater
			inflater = LayoutInflater.from(context);
			
			// Set up the image cache here
			imageCache = ImageCache.getInstance(context);
			
			resources = context.getResources();
			
			// Set the list of photo files from the array resource
			photoFiles = resources.getStringArray(photoIndexArrayRes);
			
			this.thumbnailSize = thumbnailSize;
			
			this.itemClickListener = itemClickListener;
		}
		
		// Adapter methods
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null)) {
				
				// This prefix must match the one in getPhotoPath so thumbnails and full images
				// come from the same asset folder.
				String newImagePath = "Gallery112825/gallery_2/" + photoFiles[position];
				
				// Retrieve an image for the destination ImageView - we provide a task here in case the image is not found in the cache
				ImageLoadTask imageTask = new ImageLoadTask(thumbnailHolder.thumbnail, newImagePath);
				
				// The tag records the path this view expects and is set before the cache lookup.
				// On a cache hit it is cleared, because the drawable is applied at once and
				// nothing is pending.
				thumbnailHolder.thumbnail.setTag(newImagePath);
				
				BitmapDrawable bitmapDrawable = imageCache.getDrawable(newImagePath, imageTask);
				
				if (bitmapDrawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(bitmapDrawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}
		
		/**
		 * Always called by RecyclerView to render this view when a new one is needed.
		 */
		@Override
		public final ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// renderedView is typically a ViewGroup created based on the layout file given earlier
			View renderedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
			
			// Return a new View holder for the new layout
			return new ThumbnailHolder(renderedView, thumbnailSize, itemClickListener);
		}
		
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			// An ImageView inside the cell, used to display the thumbnail.
			ImageView thumbnail = null;
			
			private IndexCallback clickListener;
			
			// Constructor for RecyclerView.ViewHolder: give it a View which is the root
			// object for the layout file
			public ThumbnailHolder(View v, int thumbnailSize, IndexCallback clickListener) {
				super(v);
				
				// Pass the click listener
				this.clickListener = clickListener;
				
				v.setOnClickListener(this);
				// The context menu is attached only when at least one of its actions can be
				// offered.
				if (wallpaperSupported || shareSupported) {
					v.setOnCreateContextMenuListener(this);
				}
				
				// Get the image view for the thumbnail
				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					
					// Set a new layout param for it
					// Here we assume a linear layout for now
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}
			
			// Click handler for each cell
			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					final int position = this.getAdapterPosition();
					clickListener.onIndexChanged(position);
				}
			}
			
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				final int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperSupported) {
					// The menu item id carries the adapter position and the group id picks the
					// action (1 wallpaper, 3 share). onContextItemSelected decodes both.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareSupported) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
	
	private String getPhotoPath(int itemId) {
		// Context menu item ids are adapter positions into the photo_index_files array, but the
		// path is looked up in photo_files. Both arrays must therefore have the same length and
		// order. An id past the end throws ArrayIndexOutOfBoundsException.
		final String[] photoArray = getResources().getStringArray(R.array.Gallery112825_photo_files);
		if (!"".equals(photoArray[itemId])) {
			return "Gallery112825/gallery_2/" + photoArray[itemId];
		}
		return "";
	}
	
	private void setAsWallpaper(int itemId) {
		
		if (wallpaperSupported) {
			// Below SDK 9, and only when no chooser is preferred, the asset is streamed straight
			// to WallpaperManager. Every other case goes through the system chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
				String imagePath = getPhotoPath(itemId);
				if (imagePath != "") {
					try {
						// The flag is set before setStream so the WALLPAPER_CHANGED broadcast
						// finds it. It is cleared again if the asset cannot be opened or written.
						wallpaperPending = true;
						InputStream wallpaperStream = getResources().getAssets().open(imagePath);
						WallpaperManager wpm = WallpaperManager.getInstance(this);
						try {
							wpm.setStream(wallpaperStream);
						}
						finally {
							wallpaperStream.close();
						}
						
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				chooseWallpaperAction(itemId);
			}
		}
	}
	
	private static final int WALLPAPER_PERMISSION_REQUEST = 2;
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			case WALLPAPER_PERMISSION_REQUEST: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// This resumes the request made in onContextItemSelected, using the position
					// stored before the permission prompt. A denial or an empty result drops it.
					setAsWallpaper(pendingItemPosition);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	// Choose a wallpaper through the system chooser
	private void chooseWallpaperAction(int itemId) {
		if (wallpaperSupported) {
			
			String imagePath = getPhotoPath(itemId);
			if (imagePath != "") {
				
				// Copy the image to the pictures directory and get a content URI for it from MediaStore
				Uri imageUri = saveImageToPictures(itemId, this.wallpaperSupported);
				Uri mediaStoreUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));
				if (mediaStoreUri != null) {
					
					Intent setAsWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsWallpaperIntent.setDataAndType(mediaStoreUri, "image/*");
					setAsWallpaperIntent.putExtra("mimeType", "image/*");
					
					setAsWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					Intent chooserIntent = Intent.createChooser(setAsWallpaperIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the receiving app start in its own task, separate from this
					// activity's stack.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivityTitleForAnalytics();
					
					try {
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException ex) {
						
						if (WallpaperSupport.hasWallpaperPicker()) {
							WallpaperSupport.openWallpaperPicker(this);
						}
						else {
							// No activity to set wallpaper - fall back to setting it directly
							try {
								if (imagePath != "") {
									wallpaperPending = true;
									InputStream wallpaperStream = getResources().getAssets().open(imagePath);
									WallpaperManager wpm = WallpaperManager.getInstance(this);
									try {
										wpm.setStream(wallpaperStream);
									}
									finally {
										wallpaperStream.close();
									}
									
									// Get the analytics info
									getActivityTitleForAnalytics();
								}
							}
							catch (IOException e) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
							catch (NullPointerException e) {
							}
						}
					}
				}
			}
		}
	}
	
	// Permission request support
	int permissionRequestCode;
	private int pendingItemPosition;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// getAdapterPosition returns -1 when the holder is not bound to an item, so such a menu
		// item is passed to the superclass instead.
		if (itemId != RecyclerView.NO_POSITION) {
			
			// Get the group id
			final int groupId = item.getGroupId();
			
			switch (groupId) {
				case 1: {
					
					// Wallpaper has been chosen
					if (wallpaperSupported) {
						permissionRequestCode = WALLPAPER_PERMISSION_REQUEST;
						// The position is kept in a field so the wallpaper can still be set for
						// this item after the asynchronous permission result arrives.
						pendingItemPosition = itemId;
						// Handle the permission flow - first check for permission
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								
								// Show an explanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.
								String rationale = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											// permissionRequestCode was set to
											// WALLPAPER_PERMISSION_REQUEST just before the dialog
											// was shown, so the result is routed to the wallpaper
											// case.
											ActivityCompat.requestPermissions(Gallery112825.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
										}
									}
								};
								// The same listener serves both dialog buttons. Only the positive
								// button goes on to request the permission.
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
							}
							else {
								
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										WALLPAPER_PERMISSION_REQUEST);
							}
						}
						else {
							setAsWallpaper(itemId);
						}
					}
					return true;
				}
				// Group 2 is consumed without any action.
				case 2: {
					return true;
				}
				case 3: {
					Intent shareIntent = null;
					if (shareSupported) {
						
						// Start an intent to share the file
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String path = getPhotoPath(itemId);
						if (path != "") {
							// The share URI is the provider authority followed by the asset path,
							// so the provider must resolve paths relative to the assets.
							Uri shareUri = Uri.parse("content://daltenex.workspace.design.provider.FileAssetProvider/" + path);
							shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
						else {
							shareIntent = null;
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
					
					return true;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
		}
		return super.onContextItemSelected(item);
	}
	
	private static Uri findOrInsertMediaUri(Context context, File imageFile) {
		
		String imagePath = imageFile.getAbsolutePath();
		
		// The DATA column is matched against the absolute path. An existing row is reused, so
		// saving the same path twice does not add a duplicate entry.
		Cursor contentCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{imagePath}, null);
		
		try {
			if (contentCursor != null && contentCursor.moveToFirst()) {
				int id = contentCursor.getInt(contentCursor.getColumnIndex(MediaStore.MediaColumns._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			}
			else if (imageFile.exists()) {
				
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
				
				// A row is inserted only when the file is actually on disk. A missing file yields
				// null, and the caller then skips the chooser.
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			else {
				return null;
			}
		}
		finally {
			if (contentCursor != null) {
				contentCursor.close();
			}
		}
	}
	
	private Uri saveImageToPictures(int itemId, boolean setAsWallpaper) {
		String imagePath = getPhotoPath(itemId);
		if (imagePath != "") {
			Uri assetFileUri = Uri.parse(imagePath);
			if (assetFileUri != null) {
				File newFile = null;
				String newFileName = assetFileUri.getLastPathSegment();
				// The extension keeps its leading dot. For "beach.jpg" this gives ".jpg", and for
				// a wallpaper the file becomes "wallpaper.jpg".
				String extension = newFileName.substring(newFileName.lastIndexOf("."));
				if (setAsWallpaper) {
					if ((newFileName != null) && !"".equals(newFileName)) {
						extension = newFileName.substring(newFileName.lastIndexOf("."));
						newFileName = "wallpaper";
					}
					else {
						newFileName = "wallpaper";
						extension = ".jpg";
					}
				}
				else if ((newFileName == null) || "".equals(newFileName)) {
					newFileName = "image";
					extension = ".jpg";
				}
				File directory;
				// 1. Retrieve the image data from the asset
				// 2. Retrieve the output file destination
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// On SDK 8 and later the copies go to a "Workspace Design" folder in the
					// public Pictures directory.
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
				}
				else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Workspace Design");
				}
				// Create the directory
				if (!directory.exists()) {
					directory.mkdirs();
				}
				// 3. If ok, save the asset into the output folder/file
				String destinationJpgPath = directory.getAbsolutePath();
				if (destinationJpgPath != null) {
					destinationJpgPath = uniqueFileUri(destinationJpgPath, newFileName, extension);
				}
				Uri destinationJpg;
				if (destinationJpgPath != null) {
					destinationJpg = Uri.parse(destinationJpgPath);
					if (destinationJpg != null) {
						newFile = new File(destinationJpg.getPath());
					}
				}
				else {
					destinationJpg = null;
				}
				if (newFile != null) {
					
					// Save the file from the asset now
					try {
						copyAssetToFile(getResources().getAssets().openFd(imagePath), newFile);
						// The scan broadcast makes the new copy visible to MediaStore and gallery
						// apps.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationJpg));
					}
					catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so that no chooser is offered a broken file.
						newFile.delete();
					}
				}
				return destinationJpg;
			}
		}
		
		return null;
	}
	
	/**
	 * Find a unique file name based on existing files
	 */
	private static String uniqueFileUri(String directory, String baseName, String extension) {
		// A counter goes between the base name and the extension until no file matches. If
		// wallpaper.jpg exists, the result is wallpaper1.jpg, then wallpaper2.jpg. The name is
		// only checked, not reserved.
		String fileName = baseName + extension;
		File file = new File(directory, fileName);
		int count = 0;
		while (file.exists()) {
			count++;
			fileName = baseName + count + extension;
			file = new File(directory, fileName);
		}
		return "file://" + directory + File.separator + fileName;
	}
	
	/**
	 * Copy an asset to a file
	 */
	@SuppressWarnings("resource")
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int numRead;
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));
			// read returns -1 only at end of stream. Each chunk, up to 8192 bytes, is written with
			// its actual length.
			while ((numRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// Both streams are closed even after a failed copy. An exception thrown while closing
			// replaces any exception from the copy itself.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
}
