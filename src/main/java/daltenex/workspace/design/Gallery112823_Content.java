/*
 * Shows a set of photos bundled in the app assets as swipeable pages, and lets the user toggle
 * captions, share the current photo, or set it as the wallpaper. File names from a string array
 * become asset paths under a fixed folder prefix, and PhotoPagerAdapter turns each one into a
 * PhotoViewerFragment while keeping weak references so that caption changes reach pages that are
 * still alive. Setting a wallpaper first checks the storage permission, then exports the asset to
 * the public Pictures folder, registers it in MediaStore and offers an ATTACH_DATA chooser, with
 * the system picker and a direct WallpaperManager write as fallbacks. The caption flag survives
 * recreation under the "CaptionState" key. The wallpaperPending flag is shared with a
 * WALLPAPER_CHANGED receiver that onCreate registers and onDestroy unregisters.
 */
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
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
 * Listens to its own pager so that caption state is pushed to fragments whenever pages scroll or
 * are selected.
 */
public class Gallery112823_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance; only isParentReachable uses it.
     */
    private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();
    /**
     * Created in onCreate before it is set on the pager, so it is null until then.
     */
    PhotoPagerAdapter pagerAdapter;
    int pendingPosition = -1;
    /**
     * Its current item decides which photo the menu, context-menu and permission-result actions
     * work on.
     */
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance, when it is constructed; it gates both wallpaper menu entries and
     * both wallpaper methods.
     */
    private boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Final, so onCreate's registration and onDestroy's unregistration always refer to the same
     * receiver object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure, or by the receiver
     * after it shows the success toast. Wallpaper changes made while it is false produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption toggle: starts at captionsEnabled, may be restored from "CaptionState",
     * flipped by the captions menu item, and handed to every new fragment.
     */
    private boolean captionsVisible;
    /**
     * Assigned in onCreate and passed to each fragment that getItem builds.
     */
    private ImageCache imageCache;
    /**
     * Set to 2 each time setWallpaperWithPermission runs; the rationale dialog's request reads it
     * back.
     */
    private int storagePermissionRequestCode;

    public Gallery112823_Content() {
        // Field initializers have already run at this point, so this copies captionsEnabled's
        // initial value.
        captionsVisible = captionsEnabled;
        imageCache = null;
    }

    /**
     * Copies the asset into dest in 8 KB chunks. On any Throwable it closes whichever streams were
     * opened and rethrows, so an exception while closing replaces the original one. On success it
     * closes both streams after the loop.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            // read may return fewer bytes than the buffer holds, so only bytesRead bytes are
            // written. A 20000-byte asset reads as 8192, 8192 and 3616 bytes, then -1.
            while (true) {
                int bytesRead = in.read(buffer);
                if (bytesRead == -1) {
                    break;
                } else {
                    out.write(buffer, 0, bytesRead);
                }
            }
        } catch (Throwable e) {
            // Only IOExceptions are printed; other throwables are still closed over and rethrown.
            if (e instanceof IOException) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                throw e3;
            }
            // e is never reassigned and the try block throws only IOException or unchecked
            // exceptions, so Java's precise rethrow lets a Throwable be thrown from a method that
            // declares only IOException.
            throw e;
        }
        // Reached only after the copy loop ends normally, when both streams are known to be
        // non-null.
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI. If a row has _ID 42, the result is EXTERNAL_CONTENT_URI plus "/42". With no
     * row, it returns null when the file is missing and otherwise inserts a row holding only DATA,
     * returning the insert's URI. The cursor is closed on every path.
     */
    private static Uri insertImageIntoMediaStore(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        // The path is bound as a selection argument instead of being spliced into the selection
        // string.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
            } else if (!imageFile.exists()) {
                return null;
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Tries name+extension first, then appends 1, 2, and so on until no file of that name exists.
     * If wallpaper.jpg and wallpaper1.jpg exist, the result names wallpaper2.jpg. The extension is
     * expected to include its dot.
     */
    private static String uniqueFilePath(String filePath, String name, String extension) {
        String fullName = new StringBuilder(name).append(extension).toString();
        File existing = new File(filePath, fullName);
        int nameModifier = 0;
        while (existing.exists()) {
            nameModifier = nameModifier + 1;
            fullName = new StringBuilder(name).append(nameModifier).append(extension).toString();
            existing = new File(filePath, fullName);
        }
        return new StringBuilder("file://").append(filePath).append(File.separator).append(fullName).toString();
    }

    /**
     * Request code 2 must match the literal 2 used below and in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        this.storagePermissionRequestCode = 2;
        // Three outcomes: already granted applies the wallpaper at once; a needed rationale shows
        // a dialog first; otherwise the system request is made directly. Both request paths finish
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(this.pager.getCurrentItem());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Choosing cancel makes no request, so no wallpaper is set on this attempt.
            showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The same listener is attached to both dialog buttons,
                    // so only the positive one requests the permission.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery112823_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery112823_Content.this.storagePermissionRequestCode);
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * The bounds check drops positions outside the adapter, such as position + 1 while scrolling
     * on the last page. instantiateItem returns the existing fragment or creates one, and also
     * refreshes the adapter's weak-reference cache. refresh is passed through unchanged.
     */
    private void updateFragment(int position, boolean wantCaptions, boolean refresh) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(wantCaptions, refresh);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, the page at position and the page to its right can both be on screen, so
        // both receive the current caption state. With 5 pages and position 4, position 5 fails
        // the bounds check.
        updateFragment(position, this.captionsVisible, false);
        updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingTask before the newly selected page is updated.
        this.pager.pendingTask = null;
        updateFragment(position, this.captionsVisible, false);
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener callback) {
        // Backing out of the dialog cancels it without calling either button listener, so no
        // permission request follows.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, callback).setNegativeButton(android.R.string.cancel, callback).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under the current millisecond count
     * plus the original extension, such as 1234567.jpg for a .jpg asset. It then gets a content
     * URI from FileProviderWrapper using the authority packageName + ".provider" and attaches it
     * as EXTRA_STREAM. Returns null when sharing is off, the position has no asset, or the copy or
     * URI step throws.
     */
    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetSrcPath = getPhotoAssetPath(position);
            if (assetSrcPath != "") {
                String extension = assetSrcPath.substring(assetSrcPath.lastIndexOf("."));
                String temporaryImageName = new StringBuilder().append(System.currentTimeMillis()).append(extension).toString();
                File temporaryImage = new File(getFilesDir(), temporaryImageName);
                try {
                    InputStream is = getAssets().open(assetSrcPath);
                    byte[] buf = new byte[1024];
                    FileOutputStream os = new FileOutputStream(temporaryImage);
                    while (true) {
                        // Reads up to 1 KB at a time and stops at the first read that returns 0 or
                        // less.
                        int bytesRead = is.read(buf, 0, 1024);
                        if (bytesRead <= 0) {
                            break;
                        }
                        os.write(buf, 0, bytesRead);
                    }
                    os.close();
                    is.close();
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), new StringBuilder().append(getPackageName()).append(".provider").toString(), temporaryImage);
                    // The grant lets the receiving app read the
                    // stream URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return intent;
                } catch (Exception e) {
                    // Every failure collapses to null, so both callers skip starting an activity.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null from createShareIntent
     * passes straight through as null.
     */
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Re-reads the file-name array on each call. An out-of-range position or an empty entry gives
     * "". Entry "a.jpg" at position 0 gives "Gallery112823/gallery_0/a.jpg", the same prefix
     * getItem uses.
     */
    private String getPhotoAssetPath(int position) {
        String[] assetNames = getResources().getStringArray(R.array.Gallery112823_photo_files);
        if (position < 0 || position >= assetNames.length || "".equals(assetNames[position])) {
            return "";
        }
        return "Gallery112823/gallery_0/" + assetNames[position];
    }

    /**
     * On SDK 9 and above, or when WallpaperSupport.prefersChooser() holds, this hands off to
     * setAsWallpaper. Only older devices reach the direct WallpaperManager path below.
     */
    private void applyWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
                setAsWallpaper(position);
                return;
            }
            // Direct path: the asset is streamed into WallpaperManager and closed in finally.
            // wallpaperPending is raised first so the WALLPAPER_CHANGED broadcast produces the
            // success toast.
            String assetSrcPath = getPhotoAssetPath(position);
            if (assetSrcPath != "") {
                try {
                    this.wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetSrcPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // The broadcast will not come after a failed write, so the flag is dropped
                    // here and a failure toast is shown instead.
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Exports the asset to public storage, registers it with MediaStore and offers a chooser of
     * apps that accept ATTACH_DATA for the image. If no app can take it, it opens the wallpaper
     * picker when WallpaperSupport reports one, and otherwise writes the asset straight to
     * WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            String assetSrcPath = getPhotoAssetPath(position);
            if (assetSrcPath != "") {
                Uri srcUri = exportImage(position, this.wallpaperEnabled);
                Uri imageUri = insertImageIntoMediaStore(this, new File(srcUri.getPath()));
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants both read and write access on imageUri to the chosen app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // The picker is preferred over the direct write, and choosing it returns
                        // at once.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                            return;
                        }
                        try {
                            if (assetSrcPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(assetSrcPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e3) {
                            // nothing more to fall back to
                        }
                    }
                }
            }
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery112823_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts. For example,
     * UnpinnedNoImage becomes PinnedNoImage, and any other style id is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int res = super.getDetailOverridesResId();
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return res == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : res;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" argument.
        return navigationHelper.canNavigateUp(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem item) {
        // A position of -1 is handed to the superclass; otherwise the group id picks the action.
        int position = this.pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // onCreateContextMenu adds every item with id 0, so only the group id tells them apart: 1
        // is wallpaper and 3 is share. Group 2 is consumed without any action.
        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    setWallpaperWithPermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (this.shareEnabled) {
                    Intent shareIntent = createShareChooser(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery112823_activity_title);
        // A saved state wins, and it defaults to true if the key is absent. A fresh start uses
        // captionsEnabled.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with onDestroy's unregisterReceiver, which throws
        // IllegalArgumentException for a receiver that is not registered.
        registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // This is a 16dp margin; at density 2.0 it is 32 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter is attached before the listener and before the jump to the intent index.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            int positionIndex;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                positionIndex = bundle.getInt("index_position", -1);
            } else {
                positionIndex = -1;
            }
            // -1 means the extra was absent, and the pager then stays on its default page. Any
            // other value is applied without scroll animation.
            if (positionIndex != -1) {
                this.pager.setCurrentItem(positionIndex, false);
            }
        }
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Group ids 1 and 3 must match the cases in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Entries for disabled features are removed from the inflated menu, and the share item is
        // added in code with id R.id.share, which onOptionsItemSelected matches.
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // XOR with true flips the flag.
                this.captionsVisible ^= true;
                int curPosition = this.pager.getCurrentItem();
                // Only the visible page is refreshed. Other live fragments get the new state
                // without a refresh, and fragments created later read captionsVisible in getItem.
                updateFragment(curPosition, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // An entry may be missing, or its reference may have been cleared by
                    // destroyItem or the garbage collector; both leave cached null and skip the
                    // update.
                    WeakReference<Fragment> weakRef = this.pagerAdapter.fragmentCache.get(i);
                    if (weakRef != null) {
                        cached = weakRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != curPosition && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. A denial, or an empty result from a cancelled
        // request, does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(this.pager.getCurrentItem());
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default that onCreate uses, before the superclass restores
            // views.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the key that onCreate and onRestoreInstanceState read back.
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    private Uri exportImage(int position, boolean wallpaper) {
        String assetSrcPath = getPhotoAssetPath(position);
        File exportFile = null;
        if (assetSrcPath != "") {
            Uri assetUri = Uri.parse(assetSrcPath);
            if (assetUri == null) {
                return null;
            }
            String fileName = assetUri.getLastPathSegment();
            String extension = fileName.substring(fileName.lastIndexOf("."));
            if (wallpaper) {
                if (fileName != null && !"".equals(fileName)) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    fileName = "wallpaper";
                    extension = ".jpg";
                }
            } else if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
            File externalShareDir;
            // FROYO is API 8. Older builds assemble the Pictures path by hand from the external
            // storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                externalShareDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
            } else {
                externalShareDir = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).append("Pictures").append(File.separator).append("Workspace Design").toString());
            }
            if (!externalShareDir.exists()) {
                externalShareDir.mkdirs();
            }
            String filePath = externalShareDir.getAbsolutePath();
            if (filePath != null) {
                filePath = uniqueFilePath(filePath, fileName, extension);
            }
            Uri exportUri;
            if (filePath != null) {
                exportUri = Uri.parse(filePath);
                if (exportUri != null) {
                    exportFile = new File(exportUri.getPath());
                }
            } else {
                exportUri = null;
            }
            if (exportFile != null) {
                try {
                    // openFd works only on assets stored uncompressed; a compressed asset makes it
                    // throw an IOException, which ends in the catch below.
                    copyAssetToFile(getResources().getAssets().openFd(assetSrcPath), exportFile);
                    // The scan request makes the new file visible to gallery-type apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is removed, so that no chooser is offered a broken file.
                    exportFile.delete();
                }
            }
            return exportUri;
        }
        return null;
    }

    /**
     * Shows the success toast only for a write this activity started, then clears the flag so
     * later wallpaper changes stay silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery112823_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery112823_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * fragmentCache maps each position to a weak reference to the fragment last instantiated
     * there. It lets the captions toggle reach live fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but the map entry stays, so later lookups see a reference
            // whose get() is null.
            WeakReference<Fragment> weakRef = this.fragmentCache.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        public final int getCount() {
            // Re-read from resources on every call, from the same array that getPhotoAssetPath
            // indexes.
            return Gallery112823_Content.this.getResources().getStringArray(R.array.Gallery112823_photo_files).length;
        }

        /**
         * The title and caption arrays must have at least as many entries as the file array, since
         * all three are indexed by the same position. Each fragment receives the current caption
         * flag and the shared image cache.
         */
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = Gallery112823_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery112823_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery112823_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery112823_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    fragment = PhotoViewerFragment.newInstance(new StringBuilder("Gallery112823/gallery_0/").append(photoFiles[position]).toString(), photoTitles[position], photoCaptions[position], Gallery112823_Content.this.captionsVisible, Gallery112823_Content.this.imageCache);
                }
            }
            return fragment;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a fragment it still holds or builds one through getItem; the
            // cast assumes every page is a PhotoViewerFragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakRef = this.fragmentCache.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                // The earlier reference for this position is cleared above and replaced, so the
                // map holds at most one reference per position.
                this.fragmentCache.put(position, new WeakReference<>(fragment));
            }
            return item;
        }
    }
}
