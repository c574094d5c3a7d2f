/*
 * Shows a swipeable detail screen for a fixed list of photos kept in the app's assets, whose file
 * names, titles and captions come from parallel string-array resources. A ViewPager fed by the
 * inner PhotoPagerAdapter creates one PhotoViewerFragment per position. A single activity-wide
 * caption flag is pushed into fragments on scroll, on page selection and on the options-menu
 * toggle, and it is saved across recreation. Sharing copies the asset into private storage and
 * offers it through a chooser. Setting a wallpaper first confirms storage permission, then either
 * streams the asset straight into WallpaperManager or exports it to the public Pictures folder and
 * offers a MediaStore URI to a "set as" chooser; a receiver registered in onCreate reports success
 * when a directly set wallpaper change is broadcast.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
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

/**
 * The activity is its own page-change listener, so pager movement can push the shared caption flag
 * into the fragments being shown.
 */
public class Gallery112824_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * One static navigator is shared by every instance; isParentReachable asks it with the
     * "material" key.
     */
    private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Stays null until onCreate fetches the shared instance, and every fragment built by the
     * adapter's getItem receives this same cache.
     */
    private ImageCache imageCache = null;
    /**
     * captionsEnabled is the feature switch, so when false the captions menu item is removed.
     * captionsVisible is the live toggle, which starts from that switch and is overwritten from
     * the saved "CaptionState" value.
     */
    private boolean captionsEnabled = true;
    private boolean captionsVisible = captionsEnabled;
    /**
     * Held in a final field so that the object unregistered in onDestroy is the same one
     * registered in onCreate.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /* Wallpaper setting
       ================= */
    private boolean wallpaperPending = false;
    /**
     * checkStoragePermission sets this to 2 before any request, and the dialog listener reads it
     * later; onRequestPermissionsResult only acts on that same value.
     */
    private int permissionRequestCode;
    /**
     * Evaluated once when the activity is constructed; it gates the context-menu entry, the
     * options-menu item and both wallpaper paths.
     */
    private boolean wallpaperEnabled = ! BuildChecker.isWallpaperDisabled(); // Wallpaper setting feature.
    int selectedPosition = -1;
    /**
     * While true, onCreate opens the pager at the "index_position" extra from the launching
     * intent.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Checked when both menus are built, and again inside createShareChooser and
     * createShareIntent.
     */
    private boolean shareEnabled = true; // Share feature.

    @Override
    public final void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
        // Apply the current caption state to this page and the next one.
        updateFragmentCaptions(i, captionsVisible, false);
        // During a drag, i is the page on the left and the page to its right is partly visible, so
        // both get the flag. For example, dragging from page 3 toward 4 updates pages 3 and 4. At
        // the last page, i + 1 is out of range and updateFragmentCaptions ignores it.
        updateFragmentCaptions(i + 1, captionsVisible, false);
    }

    /**
     * Nothing to do here, because caption state is applied from the scroll and selection
     * callbacks.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Apply the current caption state to the page at this position.
        viewPager.pendingTask = null;
        updateFragmentCaptions(i, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The analytics title reuses the string resource that onCreate sets as the toolbar title.
        return getString(R.string.Gallery112824_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Starts from the style the base class picked; any value other than the two unpinned
        // styles is returned unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        // Use the pinned variant of the unpinned detail styles.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent activities come from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static navigator using the "material" key.
        return navigationHelper.canNavigateUp(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean contextItemHandled;
        // The menu acts on whatever page is current; a position of -1 skips all handling here and
        // defers to the base class.
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition == -1) {
            contextItemHandled = super.onContextItemSelected(menuItem);
        } else {
            // Group ids must match those added in onCreateContextMenu: 1 is wallpaper and 3 is
            // share. Group 2 is consumed with no action, and any other group goes to the base
            // class.
            contextItemHandled = true;
            switch (menuItem.getGroupId()) {
                default:
                    contextItemHandled = super.onContextItemSelected(menuItem);
                    break;

                case 3: // Share feature
                    if (shareEnabled) {
                        // createShareChooser returns null when sharing is off or the asset copy
                        // failed, and then nothing is launched.
                        Intent shareIntent = createShareChooser(currentPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 2:
                    break;

                case 1: // Wallpaper setting feature
                    if (wallpaperEnabled) {
                        // Leads to setWallpaperForPosition either at once, if permission is
                        // already held, or later through onRequestPermissionsResult.
                        checkStoragePermission();
                    }
                    break;
            }
        }
        return contextItemHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery112824_activity_title);
        // Read the saved value, if any.  Otherwise, use the default.
        captionsVisible = (savedInstanceState != null)
                ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        // Must be set before the adapter's getItem runs, because each new fragment receives this
        // cache; getItem is first reached after setAdapter below.
        imageCache = ImageCache.getInstance(this);
        // Register for broadcasts on wallpaper change.
        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver only reacts while
        // wallpaperPending is set.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);
        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Set the horizontal distance between the pages.
        int pageMarginDip = 16;
        // Converts 16 dp into pixels for the current screen; at a density of 2.0 this gives 32 px,
        // and the cast truncates any fraction.
        viewPager.setPageMargin((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMarginDip,
                        this.getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // Scroll and selection events from here on drive the caption updates implemented above.
        viewPager.setOnPageChangeListener(this);
        // Start at the position passed in the intent, if any.
        if (restoreIndexFromIntent) {
            Bundle intentExtras = getIntent().getExtras();
            // Missing extras or a missing key both give -1, which leaves the pager on its first
            // page. A valid index is applied without animation, so the screen opens directly on
            // that photo.
            int startingPosition =
                (intentExtras != null) ? intentExtras.getInt("index_position", -1) : -1;
            if (startingPosition != -1) {
                viewPager.setCurrentItem(startingPosition, false);
            }
        }
        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The group ids passed to menu.add are the keys onContextItemSelected switches on, so the
        // two methods must change together.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, ContextMenu.NONE, ContextMenu.NONE,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, ContextMenu.NONE, ContextMenu.NONE,
                R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the captions and wallpaper items, and each is removed below when
        // its feature is off.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Hide menu items based on currently enabled features (captions, wallpaper).
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Share feature.
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Uses the same container and placement as onCreate, so a delayed ad fills the slot the
        // first attempt left.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Unregister the broadcast receiver.
        super.onDestroy();
        // Balances registerReceiver in onCreate. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two calls must stay paired.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // New fragments read this flag in getItem, so pages created later also follow the
                // toggle.
                captionsVisible = !captionsVisible;
                // Hide or show captions for the visible position first, then the others, as currently appropriate.
                int currentPagerPosition = viewPager.getCurrentItem();
                // The current page gets setToCurrent true, and the loop then updates only other
                // live fragments. For example, with five photos and page 2 current, page 2 is
                // updated first, then pages 0, 1, 3 and 4 if their references still hold a
                // fragment.
                updateFragmentCaptions(currentPagerPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragmentRef = null;
                    // Positions never instantiated have no entry and give null; destroyed ones
                    // hold a cleared reference, and both are skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        fragmentRef = weakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentRef;
                    if ((i != currentPagerPosition) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share: // Share feature
                // The item only exists when sharing is enabled, and createShareChooser checks the
                // flag again.
                Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.set_as_wallpaper: // Wallpaper setting feature
                // This item is removed from the menu when the wallpaper feature is off, so it is
                // only reached when enabled.
                checkStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 2 is the value checkStoragePermission stores in permissionRequestCode before
            // requesting.
            case 2:
                // Storage permission requested for setting the wallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperForPosition(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            // Runs after onCreate and reapplies the same saved flag; a missing key defaults to
            // visible.
            captionsVisible = inState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The "CaptionState" key is read back in both onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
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

    @Override
    protected void setContentView() {
        // Supplies the layout in which onCreate looks up the pager and the ad container by id.
        setContentView(R.layout.photo_main);
    }

    /**
     * Copy the photo at the given position from the assets into the public pictures folder
     * under a unique name, and return the file URI of the copy.
     */
    private Uri exportImageToPictures(int position, boolean isWallpaper) {
        Uri imageUri = null;
        // An empty path means the position is out of range or its array entry is blank; then no
        // export happens and null is returned.
        String photoFileName = getPhotoAssetPath(position);
        if (photoFileName != "") {
            Uri photoFileUri = Uri.parse(photoFileName);
            if (photoFileUri != null) {
                // Work out the base name and extension of the exported file.
                File externalStorageDevice = null;
                // For an asset path ending in "desk.jpg", the last segment is "desk.jpg" and the
                // extension is ".jpg". In the wallpaper case the base name becomes "wallpaper", so
                // the export is named "wallpaper.jpg" before uniqueness numbering.
                String wallpaperFileName = photoFileUri.getLastPathSegment();
                String wallpaperFileExtension =
                        wallpaperFileName.substring(wallpaperFileName.lastIndexOf("."));
                if (isWallpaper) {
                    if ((wallpaperFileName == null) || "".equals(wallpaperFileName)) {
                        wallpaperFileName = "wallpaper";
                        wallpaperFileExtension = ".jpg";
                    } else {
                        wallpaperFileExtension =
                                wallpaperFileName.substring(wallpaperFileName.lastIndexOf("."));
                        wallpaperFileName = "wallpaper";
                    }
                } else {
                    if ((wallpaperFileName == null) || "".equals(wallpaperFileName)) {
                        wallpaperFileName = "image";
                        wallpaperFileExtension = ".jpg";
                    }
                }
                // Both branches target a "Workspace Design" folder inside the shared Pictures
                // directory; before Froyo, the path is built by hand from the storage root.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                    externalStorageDevice =
                            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    File.separator + "Workspace Design");
                } else {
                    // Android 2.1 or lower.
                    externalStorageDevice =
                            new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                                    File.separator + "Workspace Design");
                }
                // Creates the whole folder tree on the first export.
                if (!externalStorageDevice.exists()) {
                    externalStorageDevice.mkdirs();
                }
                String pictureFolderPath = externalStorageDevice.getAbsolutePath();
                if( pictureFolderPath != null ) {
                    pictureFolderPath = buildUniqueFileUrl(pictureFolderPath,
                            wallpaperFileName, wallpaperFileExtension);
                }
                if (pictureFolderPath != null) {
                    imageUri = Uri.parse(pictureFolderPath);
                }
                File wallpaperFile = null;
                if (imageUri != null) {
                    wallpaperFile = new File(imageUri.getPath());
                }
                if (wallpaperFile != null) {
                    try {
                        // openFd throws an IOException subclass for assets stored compressed, and
                        // that lands in the catch below with the other copy errors.
                        copyAssetToFile(getResources().getAssets()
                                .openFd(photoFileName), wallpaperFile);
                        // Ask the media scanner to index the copied picture.
                        Intent broadcastIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        // The scan broadcast lets MediaStore and gallery apps see the new file;
                        // findOrInsertMediaUri later looks the file up there.
                        sendBroadcast(broadcastIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so that no chooser is offered a broken file.
                        wallpaperFile.delete();
                    }
                }
            }
        }
        return imageUri;
    }

    /**
     * Find the MediaStore content URI of the given image file, inserting it if it isn't registered yet.
     */
    private static Uri findOrInsertMediaUri(Context appContext, File imageFile) {
        // Looks the file up by its absolute path in the DATA column and builds the content URI
        // from the first match's id. For example, id 42 gives EXTERNAL_CONTENT_URI with "/42"
        // appended.
        Uri imageFileUri = null;
        String newFilePath = imageFile.getAbsolutePath();
        ContentResolver imageContentResolver = appContext.getContentResolver();
        Cursor imageCursor = imageContentResolver.query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID}, Media.DATA + "=? ",
                new String[] {newFilePath}, null);
        if (imageCursor != null && imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor
                    .getColumnIndex(Media._ID));
            imageFileUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()) {
            ContentValues newImageValues = new ContentValues();
            newImageValues.put(Media.DATA, newFilePath);
            imageFileUri = imageContentResolver.insert(
                    Media.EXTERNAL_CONTENT_URI, newImageValues);
        }
        // The cursor is closed whether or not a row matched.
        if (imageCursor != null) {
            imageCursor.close();
        }
        return imageFileUri;
    }

    /**
     * Enumerate filenames in the given directory until finding one that does not already exist.
     */
    private static String buildUniqueFileUrl(String parentDirectory,
                                             String fileName,
                                             String fileExtension) {
        int i = 0;
        String identifier = "";
        String baseFileName = fileName + identifier + fileExtension;
        File baseFile = new File(parentDirectory, baseFileName);
        while (baseFile.exists()) {
            i++;
            identifier = String.valueOf(i);
            baseFileName = fileName + identifier + fileExtension;
            baseFile = new File(parentDirectory, baseFileName);
        }
        String _baseFilePath = "file://" + parentDirectory + File.separator + baseFileName;
        return _baseFilePath;
    }

    /**
     * Verify that storage permission has been granted, and request it if not.
     * If permission has been granted, set the wallpaper.
     */
    private void checkStoragePermission() {
        // Must equal the case 2 handled in onRequestPermissionsResult.
        permissionRequestCode = 2;
        // When permission is already held the wallpaper is set at once. Otherwise the request is
        // asynchronous and the flow resumes in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String alertMessage = getString(R.string.file_save_permission_request);

                // Show an explanation to the user; the permission is requested
                // once the user accepts it.
                showRationaleDialog(alertMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons; only the positive one
                        // requests permission, and cancel just dismisses the dialog with no
                        // wallpaper set.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery112824_Content.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);

            }

        } else {

            setWallpaperForPosition(viewPager.getCurrentItem());

        }
    }

    /**
     * Command captions to be shown or hidden, as appropriate, on the page at the given position.
     */
    private void updateFragmentCaptions(int fragmentPosition, final boolean showCaptions, boolean setToCurrent) {
        // The bounds check lets callers pass i + 1 past the last page, or -1, without effect.
        if ((fragmentPosition >= 0) && (fragmentPosition < pagerAdapter.getCount())) {
            // Obtain the fragment at this position, creating it if needed.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, fragmentPosition);
            if (fragment != null) {
                // setToCurrent is true only when the menu toggle updates the current page; scroll
                // and selection pass false.
                fragment.setCaptionsVisible(showCaptions, setToCurrent);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks. Both streams are closed in finally, input first, and errors
     * are logged then rethrown so exportImageToPictures can delete a partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The descriptor's createInputStream covers just this asset's bytes.
            inputStream = new BufferedInputStream(sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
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
     * Show a dialog to request permission.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener onClickListener) {
        // Both buttons call the same listener, so the listener must check which button was
        // pressed.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Pass the image URI in a share intent.
     */
    private Intent createShareIntent(int position) {
        // Returns null when sharing is off, when the asset path is empty, or when anything fails
        // while copying; callers check for null.
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoFileName = this.getPhotoAssetPath(position);
            Uri shareImageUri = null;
            if (photoFileName != "") {
                String extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                // The copy is named from the current time plus the asset's extension; for example,
                // 1000 ms and ".jpg" give "1000.jpg" in the app's private files folder.
                String internalFileName = String.valueOf(System.currentTimeMillis()) + extension;
                File imageInternalFile = new File(this.getFilesDir(), internalFileName);
                InputStream imageInputStream = null;
                try {
                    imageInputStream = getAssets().open(photoFileName);
                    int buffSize = 1024;
                    byte[] buff = new byte[buffSize];
                    int len = 0;
                    FileOutputStream imageOutputStream = new FileOutputStream(imageInternalFile);
                    while ((len = imageInputStream.read(buff, 0, buffSize)) > 0) {
                        imageOutputStream.write(buff, 0, len);
                    }
                    imageOutputStream.close();
                    imageInputStream.close();
                    shareImageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), this.getPackageName() + ".provider", imageInternalFile);
                    // The read-grant flag gives whichever app handles the share access to the
                    // content URI for a file that lives in private storage.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareImageUri);
                } catch (Exception e) {
                    // Any exception, including copy errors and URI lookup errors, yields null, so
                    // no share is started.
                    return null;
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    private Intent createShareChooser(int position) {
        Intent shareChooser = null;
        if (shareEnabled) {
            Intent shareIntent = this.createShareIntent(position);
            if (shareIntent != null) {
                // The chooser lists apps that accept ACTION_SEND for an image, under the "share
                // using" title.
                shareChooser =
                        Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareChooser;
    }

    /**
     * Obtain the file name of the photo in the assets/ folder.
     */
    private String getPhotoAssetPath(int pagerPosition) {
        String photoFileName = "";
        // This folder prefix must match the one the adapter's getItem prepends, or share and
        // wallpaper would read a different file from the one shown.
        String galleryImageFolder = "Gallery112824/gallery_1/";
        Resources sourceResources = this.getResources();
        String[] sourceFilesArray = sourceResources.getStringArray(R.array.Gallery112824_photo_files);
        // Out-of-range positions and blank entries give "", which every caller treats as no photo.
        if ((pagerPosition >= 0) && (pagerPosition < sourceFilesArray.length) && !"".equals(sourceFilesArray[pagerPosition])) {
            photoFileName = galleryImageFolder + sourceFilesArray[pagerPosition];
        }
        return photoFileName;
    }

    /**
     * Set the wallpaper on the device using the current image.
     */
    private void setWallpaperForPosition(int position) {
        if (wallpaperEnabled) {
            // The direct stream path is used only before Gingerbread, and only when
            // WallpaperSupport does not prefer a chooser; every other case goes through
            // launchSetAsIntent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                // Set the wallpaper directly from the asset.
                String photoFileName = this.getPhotoAssetPath(position);
                if (photoFileName != "") {
                    try {
                        // Set before setStream, so the receiver shows the success toast when the
                        // change broadcast arrives; a failure resets it and shows an error
                        // instead.
                        wallpaperPending = true;
                        InputStream bitmapData = this.getResources().getAssets().open(photoFileName);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(bitmapData);
                        } finally {
                            bitmapData.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetAsIntent(position);
            }
        }
    }

    private void launchSetAsIntent(int position) {
        if (wallpaperEnabled) {
            String photoFileName = this.getPhotoAssetPath(position);
            if (photoFileName != "") {
                // Export the image so that we will be able to find it in other gallery/media
                // applications.
                Uri photoFileUri = exportImageToPictures(position, wallpaperEnabled);
                File imageFile = new File(photoFileUri.getPath());
                // The chooser receives a MediaStore content URI, not the file URI; a null result
                // skips the chooser.
                Uri imageContentUri = Gallery112824_Content.findOrInsertMediaUri(this, imageFile);
                if (imageContentUri != null) {
                    // Start SET_AS intent for the image file located on the photo
                    // storage device.
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(imageContentUri, "image/*");
                    // The MIME type is also passed as a "mimeType" extra, alongside the one set on
                    // the intent itself.
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent finalIntent =
                            Intent.createChooser(setAsIntent,
                                    getString(R.string.set_as_chooser_title));
                    // The NEW_TASK flag opens the chooser in a new task.
                    finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(finalIntent);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        // No activity can handle the chooser; set the wallpaper another way.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                        } else {
                        try {
                            if (photoFileName != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream bitmapData = this.getResources()
                                            .getAssets().open(photoFileName);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    try {
                                        wallpaperManager.setStream(bitmapData);
                                    } finally {
                                        bitmapData.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this,
                                            R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one fragment per photo and keeps weak references by position, so the activity can
     * reach live fragments for caption updates without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays after destruction but holds a cleared reference, which the
            // caption toggle loop treats as absent.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        public final int getCount() {
            // The count is read from resources on each call. getItem indexes titles and captions
            // at the same position, so those arrays need at least as many entries as this one.
            String[] photos = getResources().getStringArray(R.array.Gallery112824_photo_files);
            return photos.length;
        }

        public final Fragment getItem(int position) {
            Fragment fragment = null;
            String[] photoFileName;
            String[] photoTitle;
            String[] photoCaption;
            final Resources resources = getResources();
            if (resources != null) {
                photoFileName = resources.getStringArray(R.array.Gallery112824_photo_files);
                photoTitle = resources.getStringArray(R.array.Gallery112824_photo_titles);
                photoCaption = resources.getStringArray(R.array.Gallery112824_photo_captions);
                if ((photoFileName != null) && (photoTitle != null) && (photoCaption != null)) {
                    // The fragment captures the caption flag at creation; later changes reach it
                    // through setCaptionsVisible.
                    fragment = PhotoViewerFragment.newInstance("Gallery112824/gallery_1/" + photoFileName[position], photoTitle[position], photoCaption[position],
                            Gallery112824_Content.this.captionsVisible, Gallery112824_Content.this.imageCache);
                }
            }
            return fragment;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment for this position or creates one, and any older
            // reference is cleared before the new one is stored.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // Store a weak reference to the fragment at this position.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    /**
     * Reads and resets the outer wallpaperPending flag, so one success toast is shown per direct
     * wallpaper set.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere also arrive here, but they are ignored unless a
            // direct set is pending.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }
}
