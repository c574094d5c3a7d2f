/*
 * Shows a grid of photo thumbnails read from bundled assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * columns from the display and attaches a PhotoGridAdapter to the RecyclerView. The adapter's view
 * holders report taps back through IndexCallback to onIndexChanged, and build the context menu
 * with the item's position as the menu item id. onContextItemSelected reads that id back; the
 * wallpaper path first secures storage-write permission and keeps the position in pendingPosition
 * so onRequestPermissionsResult can resume with it. The wallpaper is either streamed straight into
 * WallpaperManager or copied to the public Pictures folder, registered with MediaStore and handed
 * to a "Set as" chooser, while a wallpaper-change receiver shows a success toast whenever
 * wallpaperPending is set.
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

public class Gallery112826 extends AndromoActivity implements IndexCallback {

    /**
     * Computed once when the class loads. It gates the context-menu entry, the view holders'
     * long-press listener and every wallpaper method.
     */
    private static boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();

    /**
     * Private and never reassigned in this class, so the share entry and share handling are always
     * active.
     */
    private static boolean shareEnabled = true;

    /**
     * Request code that the rationale dialog passes to requestPermissions. It is set to 2, the
     * code that onRequestPermissionsResult checks for.
     */
    int pendingPermissionRequest;

    /**
     * Adapter position of the photo waiting on the storage permission. It is read again once the
     * permission result arrives.
     */
    private int pendingPosition;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeId = -1;

    private int lastPosition = -1;

    /**
     * True from the start of a direct setStream until the next wallpaper-changed broadcast, so the
     * receiver only reports changes started here. An IOException clears it.
     */
    private boolean wallpaperPending = false;

    /**
     * Final, so the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    PhotoGridAdapter adapter;
    /**
     * Side length in pixels of one square thumbnail, and the number of grid columns; both are
     * computed in onCreate before the adapter is built.
     */
    private int columnWidth = 0;
    private int columnCount = 0;

    /**
     * 0 selects a vertical list and 1 a grid with spacing decoration; any other value falls back
     * to the list.
     */
    private int layoutType = 1;

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentNavigator navHelper = new AndromoActivity.ParentNavigator();

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public final void onIndexChanged(int i) {
        try {
            // The detail activity is looked up by name. If it cannot be loaded, the tap does
            // nothing. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance.
            Intent intent = new Intent(this, Class.forName("daltenex.workspace.design.Gallery112826_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position travels to the detail activity under the
            // "index_position" extra.
            intent.putExtra("index_position", i);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException unused) {
        }
    }

    /**
     * Tries baseName+extension, then baseName1, baseName2 and so on until no file of that name
     * exists. For example, if wallpaper.jpg and wallpaper1.jpg already exist, the result ends in
     * wallpaper2.jpg.
     */
    private static String buildUniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. An IOException is logged and rethrown
     * so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed here whether or not the copy succeeded, and a failure while
            // closing is also logged and rethrown.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The list of thumbnail file names is loaded once in the constructor. Each bind builds an
     * asset path under the gallery folder and asks ImageCache for it.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {

        private ImageCache imageLoader = null;

        /**
         * Thumbnail names come from this array, while getPhotoPath reads full images from
         * Gallery112826_photo_files. Both are indexed by the same adapter position, so the two
         * arrays must match in order and length.
         */
        int photoIndexFilesRes = R.array.Gallery112826_photo_index_files;

        String[] photoFiles;

        private final LayoutInflater inflater;

        /**
         * Pixel side of the square thumbnail; onCreate passes in columnWidth.
         */
        private int thumbnailSize;
        private IndexCallback clickListener;
        Resources resources;

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private IndexCallback listener;

            public PhotoViewHolder(View view, int thumbnailSize, IndexCallback indexCallback) {
                super(view);
                this.listener = indexCallback;
                view.setOnClickListener(this);
                // The long-press listener is attached only when at least one menu entry would be
                // added, so a long press never opens an empty menu.
                if (Gallery112826.wallpaperEnabled || Gallery112826.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Width and height are both thumbnailSize, which keeps every cell square.
                    this.thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and it is passed on unchanged.
                    this.listener.onIndexChanged(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view,
                                                  ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the menu item id. Group 1 (wallpaper) and group 3 (share)
                // tell onContextItemSelected which action was picked.
                int adapterPosition = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery112826.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery112826.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoGridAdapter(Context context, int thumbnailSize, IndexCallback indexCallback) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            // Fixed at construction; getItemCount reports this array's length.
            this.photoFiles = this.resources.getStringArray(this.photoIndexFilesRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = indexCallback;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String assetPath = "Gallery112826/gallery_3/" + this.photoFiles[i];
                ImageLoadTask imageLoadTask = new ImageLoadTask(photoViewHolder.thumbnail, assetPath);
                // The tag marks the view with the path it is waiting for. It is cleared as soon as
                // a drawable returned directly is shown.
                photoViewHolder.thumbnail.setTag(assetPath);
                // A non-null result is shown at once. On null the view keeps its tag, and the task
                // handed to the cache holds the view and path.
                BitmapDrawable drawable = this.imageLoader.getDrawable(assetPath, imageLoadTask);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new PhotoViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false),
                    this.thumbnailSize, this.clickListener);
        }
    }

    /**
     * Returns the asset path of the full-size photo, or "" when the array entry is empty. Callers
     * test for "" to skip the photo.
     */
    private String getPhotoPath(int i) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery112826_photo_files);
        if (!"".equals(photoFiles[i])) {
            return "Gallery112826/gallery_3/" + photoFiles[i];
        }
        return "";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery112826_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * On success it returns with wallpaperPending still true, so the change broadcast produces the
     * success toast. An IOException clears the flag and shows a failure toast.
     */
    private void setWallpaper(int i) {
        if (wallpaperEnabled) {
            // Only below API 9, and only when no chooser is preferred, is the asset
            // streamed straight into WallpaperManager. Every other case goes through the "Set as"
            // chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String photoPath = getPhotoPath(i);
                if (photoPath != "") {
                    try {
                        // Set before setStream, so the flag is already up when the
                        // wallpaper-changed broadcast arrives.
                        this.wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException unused) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetAsWallpaper(i);
            }
        }
    }

    /**
     * Copies the asset into the public Pictures folder and gets a MediaStore URI for it. It then
     * asks another app to set it via ATTACH_DATA. The flags grant read and write access to that URI.
     */
    private void launchSetAsWallpaper(int i) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                Uri savedUri = saveAssetToPictures(i, wallpaperEnabled);
                // The saved file's path is used to find or create its MediaStore row. When no
                // content URI comes back, nothing further happens.
                Uri imageUri = findOrInsertMediaUri(this, new File(savedUri.getPath()));
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent itself, not to the inner ATTACH_DATA
                    // intent.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        // If no app handles the chooser, the system wallpaper picker is opened
                        // when one exists. Otherwise the asset is streamed into WallpaperManager
                        // as in setWallpaper.
                        startActivity(chooser);
                    } catch (ActivityNotFoundException unused) {
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException unused2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException unused3) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the absolute path. If no row matches and the
     * file is missing, it returns null; otherwise it inserts a row holding just the path and
     * returns the new URI. The cursor is closed in finally on every path, including the early
     * returns.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
        try {
            if (query != null && query.moveToFirst()) {
                // The row's _ID is appended to the images URI; for example, _ID 42 gives the
                // external images URI ending in /42.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(query.getInt(query.getColumnIndex(MediaStore.Images.Media._ID))));
            }
            if (!file.exists()) {
                return null;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * With setAsWallpaper the base name becomes "wallpaper" and the asset's extension is kept, so
     * beach.png is saved as wallpaper.png, or wallpaper1.png if that name is taken. Otherwise the
     * asset's own name is kept. The file is copied into a subfolder of the public Pictures
     * directory.
     */
    private Uri saveAssetToPictures(int i, boolean setAsWallpaper) {
        Uri uri;
        String photoPath = getPhotoPath(i);
        File file = null;
        if (photoPath == "") {
            return null;
        }
        Uri assetUri = Uri.parse(photoPath);
        if (assetUri == null) {
            return null;
        }
        String lastPathSegment = assetUri.getLastPathSegment();
        String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        if (setAsWallpaper) {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                lastPathSegment = "wallpaper";
                extension = ".jpg";
            } else {
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                lastPathSegment = "wallpaper";
            }
        } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
            extension = ".jpg";
            lastPathSegment = "image";
        }
        // From FROYO on, the Pictures directory comes from the Environment API. Earlier versions
        // build it from the external storage root; both add the same subfolder.
        File directory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                File.separator + "Workspace Design") : new File(
                Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                        + "Workspace Design");
        if (!directory.exists()) {
            // The folder is created on first use.
            directory.mkdirs();
        }
        String absolutePath = directory.getAbsolutePath();
        if (absolutePath != null) {
            absolutePath = buildUniqueFileUri(absolutePath, lastPathSegment, extension);
        }
        if (absolutePath != null) {
            uri = Uri.parse(absolutePath);
            if (uri != null) {
                file = new File(uri.getPath());
            }
        } else {
            uri = null;
        }
        if (file != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                // Asks the media scanner to index the new file so gallery apps and the MediaStore
                // lookup can see it. A failed copy is deleted, and the URI is still returned.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so that no chooser is offered a broken file.
                file.delete();
            }
        }
        return uri;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered at creation and kept until onDestroy, so broadcasts that follow a direct
        // setStream are seen while this activity exists.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery112826_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            // Size thumbnails to about a third of the shorter screen side, then fill the width evenly.
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Example for a 1080x1920 display: min(360, 640) = 360, 1080/360 = 3 columns, width
            // stays 360. For 800x1280: min(266, 426) = 266, 800/266 = 3, which is under 3.007, so
            // there are 4 columns of 200.
            this.columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.columnWidth;
            // Integer division drops the remainder, so the count is raised by one whenever the
            // true ratio is larger. The final width is then never more than the first estimate.
            if (((double) this.columnCount) < ((double) defaultDisplay.getWidth()) / ((double) this.columnWidth)) {
                this.columnCount++;
            }
            this.columnWidth = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
            case 0:
                this.layoutManager = new LinearLayoutManager(this);
                break;
            case 1:
                this.layoutManager = new GridLayoutManager(this, this.columnCount);
                break;
            default:
                this.layoutManager = new LinearLayoutManager(this);
                break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // Passing this activity as the IndexCallback sends thumbnail taps to onIndexChanged.
            this.adapter = new PhotoGridAdapter(this, this.columnWidth, this);
            if (this.layoutType == 1) {
                // The 4.0f spacing decoration is added only in grid mode.
                this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // An ad is loaded into contentAdLayout at creation, and again when onDelayedAdLoad fires.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The item id is the adapter position set in onCreateContextMenu. NO_POSITION means the
        // item is gone, so the base class handles it.
        if (itemId != RecyclerView.NO_POSITION) {
            int groupId = menuItem.getGroupId();
            switch (groupId) {
            case 1:
                if (wallpaperEnabled) {
                    this.pendingPermissionRequest = 2;
                    this.pendingPosition = itemId;
                    // If the permission is already granted, the wallpaper is set right away.
                    // Otherwise a rationale dialog or a direct request follows, and
                    // onRequestPermissionsResult resumes with pendingPosition.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    // The same listener serves both dialog buttons, so only the
                                    // positive button goes on to request the permission.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery112826.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                Gallery112826.this.pendingPermissionRequest);
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();
                            break;
                        } else {
                            // The literal 2 matches both pendingPermissionRequest and the code
                            // checked in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            break;
                        }
                    } else {
                        setWallpaper(this.pendingPosition);
                        break;
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent intent = null;
                    if (shareEnabled) {
                        // The stream URI names the app's content provider followed by the asset
                        // path, and the type is declared as image/jpeg for every photo.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(itemId);
                        if (photoPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://daltenex.workspace.design.provider.FileAssetProvider/" + photoPath));
                            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    // When the photo path is empty no chooser is built, and the item still counts
                    // as handled.
                    if (intent != null) {
                        startActivity(intent);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
            }
            // Groups 1 to 3 report the item as consumed even when no action was started.
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isParentReachable() {
        return navHelper.canNavigateUp(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. A denial ends here without a message, and the
        // pending photo is dropped.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(this.pendingPosition);
                return;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * An inner, non-static class, so it can read and clear the activity's wallpaperPending flag.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while the flag is set triggers the toast. The flag is then
            // cleared, so later changes stay silent.
            if (Gallery112826.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery112826.this.wallpaperPending = false;
            }
        }
    }
}
