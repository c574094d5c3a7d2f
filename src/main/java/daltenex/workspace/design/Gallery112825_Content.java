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

// Content activity for the photo gallery.
public class Gallery112825_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	private static AndromoActivity.ParentNavigator detailHelper = new AndromoActivity.ParentNavigator();

	/**
	 * Pages come from three parallel string arrays indexed by position. The count comes from the
	 * file names alone, so titles and captions need at least as many entries.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		// Keeps track of what fragments are active so they can be updated when the caption visibility is toggled.
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		// Drops the tracked reference to the destroyed fragment.
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// The map entry stays. Its weak reference now yields null, which the caption toggle
			// treats as no fragment.
			WeakReference<Fragment> weakRef = fragments.get(position);
			if (weakRef != null)
				weakRef.clear();
		}

		@Override
		public final int getCount()
		{
			// The array is read on each call, so the count always equals the number of file names.
			Resources resources = getResources();
			String[] imageFilenames = resources.getStringArray(R.array.Gallery112825_photo_files);

			return imageFilenames.length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Fragment fragment = null;
			Resources resources = getResources();

			if (resources != null)
			{
				String[] imageFilenames = resources.getStringArray(R.array.Gallery112825_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery112825_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery112825_photo_captions);

				if (imageFilenames != null && photoTitles != null && photoCaptions != null)
				{
					// This prefix must stay the same as the one in getAssetPath, since both name
					// the same asset.
					String imageFilename = "Gallery112825/gallery_2/" + imageFilenames[position];
					String title = photoTitles[position];
					String caption = photoCaptions[position];

					// Each new page gets the current caption state, so pages created after a
					// toggle match the others.
					fragment = PhotoViewerFragment.newInstance(imageFilename, title, caption, captionsVisible, imageCache);
				}
			}

			return fragment;
		}

		// Tracks the instantiated fragment, replacing any previous reference for the position.
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			Object item = super.instantiateItem(container, position);

			if (item != null)
			{
				// Every page comes from getItem as a PhotoViewerFragment, which this cast relies
				// on.
				PhotoViewerFragment viewerFragment = (PhotoViewerFragment)item;

				// Check for previous instantiation and clean up, if found.
				WeakReference<Fragment> weakRef = fragments.get(position);
				if (weakRef != null)
					weakRef.clear();

				fragments.put(position, new WeakReference<Fragment>(viewerFragment));
			}

			return item;
		}
	}

	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int lastIndex = -1;

	/**
	 * Holds the code that the rationale dialog passes to requestPermissions. Only code 2 is
	 * dispatched in onRequestPermissionsResult.
	 */
	private int permissionRequestCode; // Used for deferring action until permissions are granted.

	// START: REGION -- Option overrides. --
		// Preference overrides for save state support.
		private boolean restoreIndex = true;
		// Preference overrides for wallpaper support.
		private boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();
		// Preference overrides for share support. (Share menu only.)
		private boolean shareEnabled = true;
		// Photo caption visibility and the photo caption show/hide menu item.
		private boolean captionsEnabled = true;
	// --END: REGION -- Option overrides. -- //

	// Shows a confirmation once a requested wallpaper change has been broadcast.
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set only just before a direct setStream call, so the change broadcast shows the success
	 * toast only for changes this activity made. It is cleared on failure or by the first
	 * broadcast. The chooser path never sets it.
	 */
	private boolean wallpaperPending = false;

	// Current caption visibility.
	private boolean captionsVisible = captionsEnabled;

	private ImageCache imageCache = null;

	// Copies the asset at the specified index into the public external pictures directory under a unique file name and
	// returns the uri of the copy.
	private Uri exportPhotoToPictures(int index, boolean isWallpaper)
	{
		// Get the path to the asset.
		String imagePath = getAssetPath(index);
		File targetFile = null;
		// Skip indices without an asset.
		if (imagePath != "")
		{
			Uri imageUri = Uri.parse(imagePath);
	
			if (imageUri != null)
			{
				String filename = imageUri.getLastPathSegment();
				// The extension keeps its dot. For example, "beach.png" gives ".png".
				String extension = filename.substring(filename.lastIndexOf("."));
	
				// For a wallpaper, the asset's extension is kept but the base becomes "wallpaper".
				// Copies therefore land as wallpaper.png, wallpaper1.png and so on.
				if (isWallpaper)
					if (filename == null || "".equals(filename))
					{
						filename = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
				else
					if (filename == null || "".equals(filename))
					{
						filename = "image";
						extension = ".jpg";
					}
	
				File workspaceImageDirectory;
	
				// Get or make the workspace photo directory for external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					workspaceImageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
				else
					workspaceImageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Workspace Design");
	
				if (!workspaceImageDirectory.exists())
					workspaceImageDirectory.mkdirs();
	
				String directoryPath = workspaceImageDirectory.getAbsolutePath();
				String newUri = null;
	
				if (directoryPath != null)
					newUri = uniqueFileUri(directoryPath, filename, extension);
	
				Uri targetUri;
	
				if (newUri != null)
				{
					targetUri = Uri.parse(newUri);
					if (targetUri != null)
						targetFile = new File(targetUri.getPath());
				}
				else
					targetUri = null;
	
				// Save a copy of the asset to the new file.
				if (targetFile != null)
				{
					try
					{
						// openFd needs the asset stored uncompressed in the package. Otherwise it
						// throws, which lands in the catch below.
						copyAssetToFile(getResources().getAssets().openFd(imagePath), targetFile);
						// Let the system know that the file has been added.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A partial copy is removed, so that no chooser is offered a broken file.
						targetFile.delete();
					}
				}
	
				// The uri is returned even when the copy failed. findOrInsertMediaUri inserts only
				// files that exist, so a failed copy ends as a null media uri and no chooser is
				// shown.
				return targetUri;
			}
		}
		return null;
	}

	// Helper method used to look for an existing MediaStore entry, and if found uses that, and if not it creates a new
	// entry for the specified file.
	private static Uri findOrInsertMediaUri(Context context, File file)
	{
		String path = file.getAbsolutePath();
		Uri fromMediaUri = null;
		ContentResolver contentResolver = context.getContentResolver();
		// Looks up an existing row by the absolute path held in the DATA column.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
		try
		{
			if (cursor != null && cursor.moveToFirst())
			{
				int idindex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int id = cursor.getInt(idindex);

				// The row id is appended to the external images uri. For example, id 42 gives the
				// images uri followed by "/42".
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			}

			// Only a file that exists is inserted. Otherwise null is returned and the caller skips the
			// chooser.
			if (file.exists())
			{
				ContentValues values = new ContentValues();

				values.put(MediaStore.Images.Media.DATA, path);
				fromMediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}

			return fromMediaUri;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	// Determines a unique file uri in the specified directory for the given file name base and extension. While the
	// file exists, a sequentially incremented counter is appended directly after the file name base.
	private static String uniqueFileUri(String workspacePath, String fileNameBase, String fileNameExtension)
	{
		File testFile;
		// Worked example: base "wallpaper", extension ".jpg", with wallpaper.jpg and
		// wallpaper1.jpg present, gives wallpaper2.jpg. The counter goes straight after the base,
		// with no separator.
		int counter = 0;
		String fileName = fileNameBase + fileNameExtension;

		testFile = new File(workspacePath, fileName);

		while (testFile.exists())
		{
			counter++;
			fileName = fileNameBase + counter + fileNameExtension;
			testFile = new File(workspacePath, fileName);
		}

		return "file://" + workspacePath + File.separator + fileName;
	}

	// Announces a completed wallpaper change that was started by this activity.
	final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The receiver gets every wallpaper change on the device, and this flag keeps the
			// toast to our own.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	// Sets the wallpaper directly on old platforms, otherwise through a "set as" chooser.
	private void applyWallpaper(int position)
	{
		if (wallpaperEnabled)
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser())
			{
				// Get the path to the asset.
				String imagePath = getAssetPath(position);
				// Skip indices without an asset.
				if (imagePath != "")
				{
					try
					{
						// Set before setStream so the change broadcast that follows finds the flag
						// already raised.
						wallpaperPending = true;

						InputStream inputStream = getResources().getAssets().open(imagePath);

						try
						{
							WallpaperManager.getInstance(this).setStream(inputStream);
						}
						finally
						{
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
				setAsWallpaperViaIntent(position);
	}

	// Offers the photo to other apps through an attach data chooser, falling back to setting it directly.
	private void setAsWallpaperViaIntent(int position)
	{
		if (wallpaperEnabled)
		{
			// Get the path to the asset.
			String imagePath = getAssetPath(position);
			// Skip indices without an asset.
			if (imagePath != "")
			{
				// Prepare a copy of the image in the public external pictures directory.
				Uri existingImageUri = exportPhotoToPictures(position, wallpaperEnabled);

				// Use the MediaStore to get a proper uri.
				Uri mediaUri = findOrInsertMediaUri(this, new File(existingImageUri.getPath()));

				if (mediaUri != null)
				{
					Intent setAsWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsWallpaperIntent.setDataAndType(mediaUri, "image/*");
					setAsWallpaperIntent.putExtra("mimeType", "image/*");
					// Lets the app picked in the chooser open the MediaStore uri.
					setAsWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
					Intent wrapperIntent = Intent.createChooser(setAsWallpaperIntent, getString(R.string.set_as_chooser_title));
					wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
					getActivityTitleForAnalytics();
					try
					{
						startActivity(wrapperIntent);
					}
					catch (ActivityNotFoundException e)
					{
						// Reached when no app handles ATTACH_DATA. The app then uses the
						// WallpaperSupport fallback if there is one, or else sets the stream
						// directly.
						if (WallpaperSupport.hasWallpaperPicker())
							WallpaperSupport.openWallpaperPicker(this);
						else
							try
							{
								if (imagePath != "")
								{
									try
									{
										wallpaperPending = true;

										InputStream inputStream = getResources().getAssets().open(imagePath);

										try
										{
											WallpaperManager.getInstance(this).setStream(inputStream);
										}
										finally
										{
											inputStream.close();
										}
										getActivityTitleForAnalytics();
									}
									catch (IOException ioe)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException ne)
							{
								; // Do nothing. Intentionally empty.
							}
					}
				}
			}
		}
	}

	private String getAssetPath(int index)
	{
		Resources resources = getResources();
		String photoFiles[] = resources.getStringArray(R.array.Gallery112825_photo_files);
		String photoPath = "";
		// Indices outside the array give an empty string, which callers read as "no asset".
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
			photoPath = "Gallery112825/gallery_2/" + photoFiles[index];

		return photoPath;
	}

	// Copies the data from the specified asset to the specified file.
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException
	{
		// Copies in 8 KiB chunks.
		final int ASSET_COPY_BUFFER_SIZE = 8192;

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
			byte[] buffer = new byte[ASSET_COPY_BUFFER_SIZE];

			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

			int count;

			// read returns -1 at the end, and only count bytes are written because the last read
			// may fill part of the buffer.
			while ((count = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, count);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Close errors are rethrown, so a failure while flushing the buffered output still
			// reaches the caller.
			try
			{
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	// Initiates a permission rationale dialog using the specified message and listener for positive/negative options.
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	// Creates a share intent for the currently shown photo.
	private Intent createShareIntent(int position)
	{
		if (shareEnabled)
		{
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String imagePath = getAssetPath(position);
			if (imagePath != "")
			{
				// Obtain the file extension.
				String fileExtension = imagePath.substring(imagePath.lastIndexOf("."));

				// The millisecond time stamp plus the asset's extension gives each share its own
				// file in the private files directory.
				String tempFilename = System.currentTimeMillis() + fileExtension;
				File tempFile = new File(this.getFilesDir(), tempFilename);

				try
				{
					InputStream inputStream = this.getAssets().open(imagePath);
					int bytesRead;
					byte[] buffer = new byte[1024];
					FileOutputStream outputStream;

					outputStream = new FileOutputStream(tempFile);

					while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0)
						outputStream.write(buffer, 0, bytesRead);

					outputStream.close();
					inputStream.close();

					// Provide file data to share intent.
					Uri uriToFile = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", tempFile);
					// Lets the receiving app read the shared content uri.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uriToFile);

					return shareIntent;
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}

		return null;
	}

	// Creates a share chooser for the currently shown photo.
	private Intent createShareChooser(int position)
	{
		if (shareEnabled)
		{
			Intent shareIntent = createShareIntent(position);

			if (shareIntent != null)
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return null;
	}

	@Override
	public final void onPageScrollStateChanged(int state) { }

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		updateFragmentCaption(position, captionsVisible, false);
		updateFragmentCaption(position + 1, captionsVisible, false); // Force the next fragment widget layout.
	}

	@Override
	public final void onPageSelected(int position)
	{
		viewPager.pendingTask = null;
		updateFragmentCaption(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		String title = getString(R.string.Gallery112825_activity_title);

		return title;
	}

	// Uses the pinned variants of the detail overrides.
	@Override
	protected int getDetailOverridesResId()
	{
		int globalResource = super.getDetailOverridesResId();

		// Each unpinned detail style is swapped for its pinned counterpart, and other styles pass
		// through unchanged.
		if (globalResource == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (globalResource == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;
		else
			return globalResource;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	// This activity does not apply a custom window color.
	@Override
	protected boolean getHandleCustomWindowColor()
	{
			return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		Resources res = getResources();
		String parentClasses[] = res.getStringArray(R.array.activity_000_classes);

		return parentClasses;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return detailHelper.canNavigateUp(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = viewPager.getCurrentItem();

		if (position != -1)
		{
			// Handle context menu selections.
			switch (item.getGroupId())
			{
				// Group ids match the context menu: 1 is wallpaper and 3 is share. Group 2 is
				// consumed with no action.
				case 1:
					if (wallpaperEnabled)
						setWallpaperWithPermission();
					return true;
	
				case 2:
					return true;
	
				case 3:
					if (shareEnabled)
					{
						Intent shareChooserIntent = createShareChooser(position);

						if (shareChooserIntent != null)
							startActivity(shareChooserIntent);
					}
					return true;

				default:
					return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery112825_activity_title);

		// A missing saved key defaults to visible. A fresh start uses captionsEnabled.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

		imageCache = ImageCache.getInstance(this);

		// Register for wallpaper changes.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, and the two must stay paired.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager)findViewById(R.id.pager);

		// 16 dp converted to pixels. For example, at density 2.0 this gives 32 px.
		int pageMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

		viewPager.setPageMargin(pageMarginPx);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// Open at the position passed in by the launching activity.
		if (restoreIndex)
		{
			Bundle inputBundle = getIntent().getExtras();
			// -1 means no position was passed, and only an explicit index moves the pager.
			int positionIndex = inputBundle != null ? inputBundle.getInt("index_position", -1) : -1;
			if (positionIndex != -1)
				viewPager.setCurrentItem(positionIndex, false);
		}

		// Load the banner ad into the content ad layout.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View caller, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(menu, caller, contextMenuInfo);

		// Context menu group ids start at 1.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);

			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		// Add the share menu item to the action bar when sharing is enabled.
		if (shareEnabled)
		{
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Load the banner ad into the content ad layout.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregister the wallpaper receiver.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Toggle the captions of the current and all other tracked fragments.
			case R.id.captions:
				// The current page is animated. Other tracked pages switch without animation, and
				// pages whose fragment is gone are skipped.
				captionsVisible = !captionsVisible;
				int selectedPosition = viewPager.getCurrentItem();
				updateFragmentCaption(selectedPosition, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(i);
					PhotoViewerFragment fragment;

					if (weakRef != null)
						fragment = (PhotoViewerFragment)weakRef.get();
					else
						fragment = null;

					if (i != selectedPosition && fragment != null)
						fragment.setCaptionsVisible(captionsVisible, false);
				}
				return true;

			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;

			case R.id.share:
				Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
				if (shareChooser != null)
					startActivity(shareChooser);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	// Run the specified operation if the related permission has been granted.
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Dispatch only the code from the wallpaper permission request.
			case 2:
				// grantResults is empty when the request is interrupted, so the length is checked
				// before reading the first entry.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					applyWallpaper(viewPager.getCurrentItem());
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		if (savedState != null)
		{
			// Uses the same key and default as onCreate.
			captionsVisible = savedState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// Save the state.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	// Check for permission, and defer wallpaper action while prompting if necessary.
	private void setWallpaperWithPermission()
	{
		permissionRequestCode = 2; // Remember the type of permission being requested.

		// The chooser path copies the photo into the public pictures directory, which needs this
		// permission.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Present a rationale for the permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int whichButton)
					{
						switch (whichButton)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery112825_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
								break;
							default:
								break;
						}
					}
				};
	
				showPermissionRationale(getString(R.string.file_save_permission_request), positiveListener);
			}
			else
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
		}
		else
			applyWallpaper(viewPager.getCurrentItem());
	}

	// Uses the pager adapter to look up the fragment at the specified index, and for non-null results sets the caption.
	private void updateFragmentCaption(int index, boolean visible, boolean animate)
	{
		if (index >= 0 && index < pagerAdapter.getCount())
		{
			// Returns the fragment already held for the position or builds one, and in both cases
			// records it in the adapter's map. The bounds check above keeps the scroll callback's
			// position + 1 from running past the last page.
			Object item = pagerAdapter.instantiateItem(viewPager, index);
			if (item != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}
}
