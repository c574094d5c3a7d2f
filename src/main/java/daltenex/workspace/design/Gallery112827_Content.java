/*
 * Shows one gallery of bundled asset images in a swipeable pager, with one PhotoViewerFragment per
 * entry of three parallel string arrays (files, titles, captions). The activity keeps a single
 * caption-visibility flag, saved under "CaptionState" when the activity is recreated. It pushes
 * that flag into live fragments through the adapter's weak fragment map when pages scroll or the
 * menu toggles it. Share and set-as-wallpaper actions come from the options menu or a context
 * menu, and both first copy the selected asset out to a file. Sharing uses a private file exposed
 * through a provider URI; the chooser wallpaper path uses a uniquely named file under Pictures.
 * Wallpaper actions go through the storage permission check first, and a registered broadcast
 * receiver shows a toast once a wallpaper change this activity started arrives.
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
 * Implements the page-change listener so that it can reapply the caption flag to the pages that
 * become visible; the toolbar, ad and navigation hooks overridden below come from AndromoActivity.
 */
public class Gallery112827_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so all instances share it; only isParentReachable uses it.
     */
    private static AndromoActivity.ParentNavigator helper = new AndromoActivity.ParentNavigator();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * Set to 2 in ensureStoragePermission before any request, and onRequestPermissionsResult
     * compares against that same literal, so the two must change together.
     */
    private int permissionRequestCode;
    private boolean scrollToIntentIndex = true;
    /**
     * Evaluated once when the activity object is built, so a change in the build check takes
     * effect only for a new activity instance.
     */
    private boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * True only between starting a direct wallpaper write and the broadcast that confirms it, so
     * the receiver's toast shows only for changes this activity started; an IOException during the
     * write resets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in textual order, so captionsEnabled is already true here; onCreate
     * overwrites this value from the saved state anyway.
     */
    private boolean captionsShown = this.captionsEnabled;
    private ImageCache imageCache = null;

    /**
     * Non-static inner class, so it can read and reset the activity's wallpaperPending flag.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // Wallpaper-change broadcasts that arrive while the flag is false produce no toast.
            if (Gallery112827_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery112827_Content.this.wallpaperPending = false;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle;
        int startIndex = -1;
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery112827_activity_title);
        // The saved flag defaults to true when the key is absent; a fresh start takes
        // captionsEnabled instead.
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabled;
        }
        // Must come before the adapter is created, because getItem hands this cache to every new
        // fragment.
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole life and unregistered in onDestroy; the two calls
        // must stay paired.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // This is a 16dp gap between pages, e.g. 48px at density 3.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The listener is attached before the jump to the start index below, so page-change
        // callbacks from that jump can reach this activity.
        this.pager.setOnPageChangeListener(this);
        // An extra "index_position" of 3 opens the fourth photo without a scroll animation;
        // without the extra, startIndex stays -1 and the pager stays on page 0.
        if (this.scrollToIntentIndex) {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                startIndex = bundle.getInt("index_position", -1);
            }
            if (startIndex != -1) {
                this.pager.setCurrentItem(startIndex, false);
            }
        }
        // onDelayedAdLoad loads into the same layout and placement again.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Captions and wallpaper items come from the inflated menu and are removed when
            // disabled; the share item is not in that menu and is added in code only when sharing
            // is enabled.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Share stays in the toolbar rather than the overflow.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The toggled flag is also what getItem passes to fragments created later, so
                // pages built after this point open in the new state.
                this.captionsShown = !this.captionsShown;
                int currentItem = this.pager.getCurrentItem();
                // Only the visible page animates; the others change silently below.
                setFragmentCaptions(currentItem, this.captionsShown, true);
                // Fragments are held only weakly, so destroyed or collected pages give null and
                // are skipped; they pick up the flag when getItem or onPageScrolled reaches them
                // again.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionsVisible(this.captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // The wallpaper is applied only after the permission check resolves, either at
                // once or from onRequestPermissionsResult.
                ensureStoragePermission();
                return true;
            case R.id.share:
                // A null chooser means the asset copy failed or sharing is off, and the menu tap
                // then does nothing.
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Out-of-range positions are ignored; for example, position 5 in a five-photo gallery is
     * skipped. For an in-range page, instantiateItem returns the fragment the adapter already
     * holds, or builds one through getItem, and the override below records it in fragmentRefs.
     */
    private void setFragmentCaptions(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment viewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (viewerFragment != null) {
                viewerFragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    // Page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, both the left page and the one to its right are on screen, so both get
        // the flag; on the last page, position + 1 equals getCount and is filtered out.
        setFragmentCaptions(position, this.captionsShown, false);
        setFragmentCaptions(position + 1, this.captionsShown, false);
    }

    // Page selected
    @Override
    public final void onPageSelected(int position) {
        this.pager.pendingTask = null;
        setFragmentCaptions(position, this.captionsShown, false);
    }

    // Page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    private static String buildUniqueFileUri(String directory, String fileName, String fileExtension) {
        String baseName = fileName + fileExtension;
        File file = new File(directory, baseName);
        int count = 0;
        while (file.exists()) {
            count++;
            baseName = fileName + count + fileExtension;
            file = new File(directory, baseName);
        }
        return "file://" + directory + File.separator + baseName;
    }

    /**
     * Copies the photo at a position into Pictures/Workspace Design under an unused name, asks the
     * media scanner to index it, and returns its file URI; a position with no asset path gives
     * null. In wallpaper mode the base name becomes "wallpaper" and the extension is kept, so
     * "desk.png" becomes wallpaper.png, or wallpaper1.png when that name is taken.
     */
    private Uri saveImageToPictures(int position, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(position);
        File file = null;
        if (assetPath != "") {
            Uri imageUri = Uri.parse(assetPath);
            if (imageUri == null) {
                return null;
            }
            String fileName = imageUri.getLastPathSegment();
            // The extension keeps its dot: "desk.png" gives ".png".
            String fileExtension = fileName.substring(fileName.lastIndexOf("."));
            if (isWallpaper) {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "wallpaper";
                    fileExtension = ".jpg";
                } else {
                    fileExtension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                }
            } else if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExtension = ".jpg";
            }
            File workspaceDir;
            // Both branches resolve to the same Pictures/Workspace Design folder; the
            // public-directory call exists only from Froyo on, so older builds assemble the path
            // by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                workspaceDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
            } else {
                workspaceDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Workspace Design");
            }
            if (!workspaceDir.exists()) {
                workspaceDir.mkdirs();
            }
            String directoryPath = workspaceDir.getAbsolutePath();
            if (directoryPath != null) {
                directoryPath = buildUniqueFileUri(directoryPath, fileName, fileExtension);
            }
            Uri parsedUri;
            if (directoryPath != null) {
                parsedUri = Uri.parse(directoryPath);
                if (parsedUri != null) {
                    file = new File(parsedUri.getPath());
                }
            } else {
                parsedUri = null;
            }
            if (file != null) {
                try {
                    // AssetManager.openFd opens only assets stored uncompressed in the package; a
                    // compressed asset throws IOException and lands in the catch below.
                    copyStream(getResources().getAssets().openFd(assetPath), file);
                    // The scan makes the file appear in MediaStore, which is where findMediaUri
                    // looks for it afterwards.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, parsedUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is removed, so that no chooser is offered a broken file.
                    file.delete();
                }
            }
            return parsedUri;
        }
        return null;
    }

    /**
     * Resolves a file to a MediaStore content URI by matching its path in the DATA column. A match
     * with _ID 42 gives the images collection URI with "/42" appended. If the file exists but has
     * no row yet, a new row is inserted and its URI is returned; a missing file gives null. The
     * cursor is closed in finally on every path.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else if (!file.exists()) {
                return null;
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Code 2 matches permissionRequestCode set in ensureStoragePermission. grantResults can be
     * empty when the request is interrupted. A denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty grantResults array or a denial leaves the wallpaper unchanged and shows
            // nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(this.pager.getCurrentItem());
                return;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Has three outcomes: if permission is already granted, the wallpaper is applied now; after an
     * earlier denial, a rationale dialog shows first; otherwise the system request is made at
     * once. The last two resume in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True after the user has denied the permission once, so the reason is explained
            // before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button other than the positive one closes the rationale without requesting.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery112827_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery112827_Content.this.permissionRequestCode);
                        }
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.permissionRequestCode);
            return;
        }
        // The wallpaper is taken from whichever page is current now, not from the page when the
        // request began.
        applyWallpaper(this.pager.getCurrentItem());
    }

    // Copies the asset into the file; streams are always closed and errors are logged and rethrown.
    private static void copyStream(AssetFileDescriptor in, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Reads in 8 KB chunks until read returns -1 at end of stream.
            byte[] buff = new byte[8192];
            is = new BufferedInputStream(in.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int len = is.read(buff);
                if (len == -1) {
                    break;
                }
                os.write(buff, 0, len);
            }
        } catch (IOException ex2) {
            ex2.printStackTrace();
            throw ex2;
        } finally {
            // Closing the buffered output flushes its last bytes to the file, so the copy is
            // complete only once this block finishes.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex22) {
                ex22.printStackTrace();
                throw ex22;
            }
        }
    }

    /**
     * The same listener serves both buttons; its onClick tells them apart by the which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = this.pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed with no action, and every other group goes to the superclass.
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    ensureStoragePermission();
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
                return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Both items use item id 0, so selections are told apart only by their group id.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery112827_activity_title);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the unpinned variants of the detail style for their pinned versions and leaves any
     * other style unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" argument; the result decides whether
        // up-navigation to a parent is offered.
        return helper.canNavigateUp(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Reads the same key and default as onCreate, so both restore paths agree.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Written after super so this key is added to the bundle the superclass has filled.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsShown);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * millisecond time plus the asset's extension, so each share gets a new file. It then exposes
     * that file through the provider authority packageName + ".provider". Any exception during the
     * copy or URI lookup gives null.
     */
    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            String fileName;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                String ext = assetPath.substring(assetPath.lastIndexOf("."));
                fileName = System.currentTimeMillis() + ext;
                File imageFileToShare = new File(getFilesDir(), fileName);
                try {
                    InputStream ims = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream out = new FileOutputStream(imageFileToShare);
                    while (true) {
                        // A read of 0 or -1 ends the copy.
                        int read = ims.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    ims.close();
                    // The authority string must match the provider declared for this package, or
                    // getUriForFile fails and the catch returns null.
                    Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFileToShare);
                    // The receiving app needs this grant to open the provider URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Null from createShareIntent passes straight through, so callers must check before
     * startActivity.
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
     * Position 2 with entry "b.jpg" gives "Gallery112827/gallery_4/b.jpg"; an out-of-range
     * position or a blank entry gives "". getItem builds the same prefix, so both must change
     * together.
     */
    private String getPhotoAssetPath(int position) {
        int photoFilesArrayId = R.array.Gallery112827_photo_files;
        String displayPath = "";
        String[] photoFiles = getResources().getStringArray(photoFilesArrayId);
        if (!(position < 0 || position >= photoFiles.length || "".equals(photoFiles[position]))) {
            displayPath = "Gallery112827/gallery_4/" + photoFiles[position];
        }
        return displayPath;
    }

    /**
     * Below Gingerbread, unless WallpaperSupport prefers a chooser, the asset stream is written
     * straight into WallpaperManager; every other case goes through attachAsWallpaper.
     */
    private void applyWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream, because the system may deliver the
                        // wallpaper-changed broadcast as soon as the write happens.
                        this.wallpaperPending = true;
                        InputStream photoInputStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(photoInputStream);
                        } finally {
                            photoInputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            attachAsWallpaper(position);
        }
    }

    /**
     * Saves a copy of the photo to Pictures, resolves its MediaStore URI and offers it to "set as"
     * handlers through an ACTION_ATTACH_DATA chooser. If no activity can take the chooser, it
     * opens the system wallpaper picker when one exists, or else writes the stream directly as
     * applyWallpaper does.
     */
    private void attachAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                Uri imageUri = saveImageToPictures(position, this.wallpaperEnabled);
                Uri mediaUri = findMediaUri(this, new File(imageUri.getPath()));
                if (mediaUri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(mediaUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Grants both read and write URI permission to the chosen handler.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // This fallback runs only when startActivity throws
                        // ActivityNotFoundException for the chooser.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    this.wallpaperPending = true;
                                    InputStream photoInputStream = getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(photoInputStream);
                                    } finally {
                                        photoInputStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e2) {
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e3) {
                            }
                        }
                    }
                }
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Page count and pages both come from R.array.Gallery112827_photo_files. The titles and
     * captions arrays are indexed with the same position, so each must have at least as many
     * entries as the files array.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Weak references to the fragments currently instantiated, by position.
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Only clears the reference and leaves the map entry in place, so later lookups for this
         * position return a reference whose get() gives null.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        public final int getCount() {
            // Reads the resource array on each call, so the count follows the resources rather
            // than a cached value.
            return Gallery112827_Content.this.getResources().getStringArray(R.array.Gallery112827_photo_files).length;
        }

        public final Fragment getItem(int position) {
            Resources resources = Gallery112827_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery112827_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery112827_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery112827_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The fragment starts with the caption flag as it is at creation time; later
                    // toggles reach it through setCaptionsVisible.
                    return PhotoViewerFragment.newInstance("Gallery112827/gallery_4/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery112827_Content.this.captionsShown, Gallery112827_Content.this.imageCache);
                }
            }
            return null;
        }

        /**
         * Each call replaces any older reference stored for this position, so the map holds at
         * most one fragment per page.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
