/*
 * Shows the app's photo gallery as a RecyclerView of square thumbnails loaded from bundled assets
 * through an image cache, and opens a detail activity at the tapped position. A long press gives a
 * context menu whose item id is the adapter position and whose group id picks the action: group 1
 * sets the wallpaper, group 3 shares the asset. Wallpaper setting first checks the storage
 * permission. It keeps the chosen position in pendingItemId until onRequestPermissionsResult, then
 * either streams the asset into WallpaperManager or exports it to the public Pictures folder and
 * offers an ACTION_ATTACH_DATA chooser. wallpaperPending is shared with a receiver, registered in
 * onCreate and unregistered in onDestroy, that shows a success toast when the wallpaper changes.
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
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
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

public class Gallery112824 extends AndromoActivity implements IndexCallback {
    /**
     * Request code used for the storage-permission request that comes before setting a wallpaper,
     * and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER = 2;
    private static final int LINEAR_LAYOUT = 0;
    private static final int GRID_LAYOUT = 1;

    /**
     * Enable support for setting wallpaper from an image context menu.
     */
    private static boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();

    /**
     * Enable support for sharing images using a context menu item.
     */
    private static boolean shareEnabled = true;
    /**
     * One static navigator, shared by every instance of this activity, that isParentReachable asks
     * about up navigation.
     */
    private static AndromoActivity.ParentNavigator parentHelper = new AndromoActivity.ParentNavigator();
    /**
     * Request code kept for the rationale dialog, whose OK button passes it to requestPermissions
     * from an inner listener.
     */
    int pendingRequestCode;
    /**
     * -1 means no theme resolved yet; onCreate fills it from ThemeResolver only in that case.
     */
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * Set just before a wallpaper is applied and cleared by the receiver or on failure, so the
     * success toast appears only for wallpapers this activity set.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
     * receiver outlives the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Square thumbnail size in pixels, computed in onCreate from the display size and handed to
     * the adapter.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * Picks the layout manager in onCreate; only GRID_LAYOUT also gets the spacing decoration.
     */
    private int layoutMode = GRID_LAYOUT;
    /**
     * Adapter position of the item whose wallpaper action waits on the permission result.
     */
    private int pendingItemId;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Supplies one thumbnail view per name in the photo index array, loading images through the
     * shared ImageCache and sending taps to the given IndexCallback. Positions here are the same
     * indices getAssetPath uses in the full-size array, so the two arrays must list photos in the
     * same order.
     */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter {
        String[] photoFiles;

        private ImageCache imageLoader = null;
        /**
         * Index array holding thumbnail file names; the full-size names come from a separate array
         * read in getAssetPath.
         */
        int arrayResId = R.array.Gallery112824_photo_index_files;
        private IndexCallback itemClickListener;

        private final LayoutInflater inflater;


        /**
         * Width and height in pixels given to every thumbnail ImageView.
         */
        private int thumbnailSize;
        Resources resources;


        /**
         * Holds one grid cell. It forwards clicks as an adapter position and builds the long-press
         * menu, whose item ids carry that position to onContextItemSelected.
         */
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private IndexCallback clickListener;

            /**
             * The click listener is always attached, while the context-menu listener is attached
             * only when wallpaper or share is enabled, so with both off a long press shows no
             * menu.
             */
            public PhotoViewHolder(View rootView, int thumbnailSize, IndexCallback clickListener) {
                super(rootView);
                this.clickListener = clickListener;

                // set click listener on view
                rootView.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    rootView.setOnCreateContextMenuListener(this);
                }

                // The thumbnail view may be missing from the inflated layout, so it is sized only
                // when found and the bind step checks it again.
                thumbnail = (ImageView) rootView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Set thumbnail size
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * Reports getAdapterPosition as it is returned; RecyclerView gives NO_POSITION (-1)
             * while the holder is not bound to an item.
             */
            @Override
            public final void onClick(android.view.View view) {
                if (this.clickListener != null) {
                    int index = getAdapterPosition();
                    this.clickListener.onIndexChanged(index);
                }
            }

            /**
             * Encodes the action in the group id (1 wallpaper, 3 share) and the adapter position
             * in the item id, which is how onContextItemSelected later knows both the action and
             * the photo.
             */
            @Override
            public final void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {

                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Reads the thumbnail name array once at construction, so getItemCount is that array's
         * length for the adapter's whole life.
         */
        public PhotoAdapter(Context context, int thumbnailSize, IndexCallback clickListener) {
            this.inflater = LayoutInflater.from(context);

            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            itemClickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        /**
         * Builds the asset path from the fixed folder plus the file name at this position, e.g.
         * "Gallery112824/gallery_1/" + "a.jpg".
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final PhotoViewHolder vh = (PhotoViewHolder) holder;

            if (vh != null && vh.thumbnail != null) {
                // Load the thumbnail through the image cache
                String path = "Gallery112824/gallery_1/" + photoFiles[position];
                ImageLoadTask loadTask = new ImageLoadTask(vh.thumbnail, path);
                // The expected path is stored as the view's tag before the cache lookup. When the
                // cache returns a drawable at once, it is shown and the tag is cleared; when it
                // returns null, the tag keeps the path and the view is left to the ImageLoadTask
                // handed to the cache.
                vh.thumbnail.setTag(path);
                android.graphics.drawable.BitmapDrawable bitmapDrawable = imageLoader.getDrawable(path, loadTask);
                if (bitmapDrawable != null) {
                    vh.thumbnail.setImageDrawable(bitmapDrawable);
                    vh.thumbnail.setTag(null);
                }
            }

        }

        /**
         * Inflates a fresh cell for each holder and passes the adapter's thumbnail size and click
         * listener, so every cell has the same size and reports to the activity.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(rootView, this.thumbnailSize, this.itemClickListener);
        }


    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It shows the success toast only when wallpaperPending
     * was set by this activity, then clears the flag so a later change made elsewhere shows
     * nothing.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }


        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri exportImage(int itemPosition, boolean isWallpaper) {

        String assetPath = getAssetPath(itemPosition);

        Uri exportedFileUri = null;
        File exportedFile = null;
        if (assetPath != "") {
            Uri sourceFileUri = Uri.parse(assetPath);

            if (sourceFileUri != null) {

                String sourceFileName = sourceFileUri.getLastPathSegment();
                String baseName = "image";
                // The extension is everything from the last dot of the source name, e.g.
                // "beach.png" gives ".png".
                String fileExt = sourceFileName.substring(sourceFileName.lastIndexOf("."));

                // For a wallpaper the base name becomes "wallpaper", so "beach.png" is exported as
                // "wallpaper.png"; otherwise the whole source file name is the base name.
                if (isWallpaper) {
                    if (sourceFileName != null && !"".equals(sourceFileName)) {
                        fileExt = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (sourceFileName != null && !"".equals(sourceFileName)) {
                        baseName = sourceFileName;
                    } else {
                        baseName = "image";
                        fileExt = ".jpg";
                    }
                }

                String picturesPath = "";

                File pictures = null;

                // From Froyo on the public Pictures directory comes from the platform; older
                // releases build the same "Pictures/Workspace Design" path under external storage
                // by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
                } else {
                    pictures = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + "Workspace Design");
                }


                // If doesn't exist, pictures path will be created
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }

                picturesPath = pictures.getAbsolutePath();

                if (picturesPath != null) {
                    // Picks a name that does not clash with an existing file, so earlier exports
                    // are not overwritten.
                    String uniqueFilePath = uniqueFilePath(picturesPath, baseName, fileExt);
                    if (uniqueFilePath != null) {
                        if (uniqueFilePath != null) {
                            exportedFileUri = Uri.parse(uniqueFilePath);
                            if (exportedFileUri != null) {
                                exportedFile = new File(exportedFileUri.getPath());
                            }
                        }
                    }
                }


                // Opens the asset as a file descriptor, copies it, and broadcasts a media-scanner
                // request so the gallery apps index the file.
                if (exportedFile != null) {
                    try {
                        AssetFileDescriptor sourceFile = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(sourceFile, exportedFile);

                        // Tell the media scanner about the new file so that it is
                        // immediately available to the user.
                        sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedFileUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so that no chooser is offered a broken file.
                        exportedFile.delete();
                    }

                }

            }
        }

        return exportedFileUri;
    }

    /**
     * Returns a MediaStore content Uri for a file. It first looks for an existing images row whose
     * DATA column equals the absolute path and appends that row's _ID to the images Uri.
     * Otherwise, if the file exists, it inserts a new row with just the path and returns the
     * inserted Uri. It returns null when the file is absent.
     */
    private static Uri getMediaUri(Context context, File file) {

        final String path = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
        try {
            // moveToFirst is false for an empty result, so a path never scanned falls through to
            // the insert branch.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
     * Tries baseName+fileExt, then appends 1, 2, … until no file of that name exists, e.g. with
     * "wallpaper.jpg" and "wallpaper1.jpg" present it returns ".../wallpaper2.jpg".
     */
    private static String uniqueFilePath(String dirPath, String baseName, String fileExt) {

        String fileName = baseName + fileExt;
        int count = 0;
        File result = new File(dirPath, fileName);
        while (result.exists()) {
            count++;
            fileName = baseName + count + fileExt;
            result = new File(dirPath, fileName);
        }

        return "file://" + dirPath + java.io.File.separator + fileName;
    }

    /**
     * Copies an asset to a file in 8192-byte chunks through buffered streams. Each IOException is
     * printed and rethrown so the caller can remove the partial file. The input is closed before
     * the output in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buf = null;
            int len = 0;
            buf = new byte[8192];
            is = new BufferedInputStream(src.createInputStream());

            os = new BufferedOutputStream(new FileOutputStream(dest));
            // read returns -1 only at end of stream; each pass writes exactly the len bytes read,
            // which may be fewer than the buffer size.
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }

    }

    /**
     * Maps a gallery position to the full-size asset path in the Gallery112824/gallery_1 folder,
     * using the separate full-size name array. It returns "" when the entry there is empty. The
     * position must be inside that array.
     */
    private String getAssetPath(int itemPosition) {

        String assetPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery112824_photo_files);

        if (!"".equals(photoFiles[itemPosition])) {
            // Load full sized photo
            assetPath = "Gallery112824/gallery_1/" + photoFiles[itemPosition];
        }

        return assetPath;
    }

    /**
     * Applies the wallpaper for a position. Before Gingerbread, when WallpaperSupport does not
     * prefer a chooser, the asset is streamed straight into WallpaperManager; in every other case
     * the work goes to launchSetAs.
     */
    private void setWallpaper(int itemPosition) {

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.prefersChooser()) {
                // Apply old wallpaper form factor setting
                String assetPath = getAssetPath(itemPosition);

                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so the resulting wallpaper-changed
                        // broadcast finds it set; the catch lowers it again and shows the failure
                        // toast.
                        wallpaperPending = true;
                        InputStream lInputStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(lInputStream);
                        } finally {
                            lInputStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetAs(itemPosition);
            }
        }
    }

    /**
     * Exports the image, obtains a MediaStore Uri for it and offers an ACTION_ATTACH_DATA chooser,
     * so the user picks the app that sets the wallpaper. Read and write grants let the chosen app
     * open the media Uri.
     */
    private void launchSetAs(int itemPosition) {
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(itemPosition);

            if (assetPath != "") {
                // isWallpaper is passed as wallpaperEnabled, which is true inside this branch, so
                // the export is always named "wallpaper" plus the source extension.
                Uri exportedFileUri = exportImage(itemPosition, wallpaperEnabled);
                File exportedFile = new File(exportedFileUri.getPath());
                Uri mediaUri = getMediaUri(this, exportedFile);

                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // When no app takes ACTION_ATTACH_DATA, the system wallpaper picker is
                        // tried first; only if it is absent does the code stream the asset
                        // directly, as setWallpaper does for old releases.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                            return;
                        }

                        // Apply old wallpaper form factor setting
                        try {

                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream lInputStream = getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(lInputStream);
                                    } finally {
                                        lInputStream.close();
                                    }

                                    getActivityTitleForAnalytics();
                                } catch (IOException lException) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (NullPointerException npex) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity by class name, with CLEAR_TOP and the tapped position in
     * "index_position". If that class cannot be loaded, the tap does nothing.
     */
    @Override
    public final void onIndexChanged(int index) {
        try {
            Class<?> detailClass = Class.forName("daltenex.workspace.design.Gallery112824_Content");
            Intent intent = new Intent(Gallery112824.this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(Gallery112824.this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery112824_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Class names read from a resource array, which the base activity uses for parent navigation.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Up navigation is offered only when the shared navigator reports a reachable parent for the
     * "material" style.
     */
    @Override
    protected boolean isParentReachable() {
        return parentHelper.canNavigateUp(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    /**
     * Handles the long-press menu. The item id is the adapter position and the group id is the
     * action. A NO_POSITION id, or a group other than 1, 2 or 3, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        int itemId = item.getItemId();

        if (itemId != RecyclerView.NO_POSITION) {

            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (wallpaperEnabled) {

                        // Position and request code are stored before any permission request,
                        // because the result arrives later in onRequestPermissionsResult or the
                        // dialog listener.
                        pendingRequestCode = REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER;
                        pendingItemId = itemId;

                        // Check if we have write permission
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                            // When the platform asks for a rationale, a dialog explains it first
                            // and only its OK button sends the request; Cancel does nothing, so
                            // the wallpaper is not set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery112824.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {

                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER);
                            }

                        } else {
                            // Permission is already granted here, so the wallpaper is applied at
                            // once without a request round trip.
                            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                setWallpaper(pendingItemId);
                            }
                        }
                    }
                    return true;

                // Group 2 is consumed without any action.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        android.content.Intent shareIntent = null;

                        if (shareEnabled) {
                            // Shares the asset itself, not an exported copy, through a content Uri
                            // under the app's FileAssetProvider authority, e.g.
                            // ".../FileAssetProvider/Gallery112824/gallery_1/a.jpg". The intent is
                            // wrapped in a chooser titled share_using.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(itemId);
                            if (assetPath != "") {
                                String symLinkPrefix = "content://daltenex.workspace.design.provider.FileAssetProvider/";
                                String finalPath = symLinkPrefix.concat(assetPath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                        return true;
                    }

                    return true;

            }
        }

        // Reached for NO_POSITION item ids and for any group this switch does not handle.
        return super.onContextItemSelected(item);
    }

    /**
     * Registers the wallpaper receiver, resolves the theme, sets the title, then builds the
     * gallery only when the layout contains R.id.recycler, and finally loads the ad.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        final android.content.IntentFilter intentFilter = new android.content.IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery112824_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The column width is a third of the shorter screen side, so thumbnails keep roughly
            // the same size in both orientations.
            int portraitColumnWidth = display.getWidth() / 3;
            int landscapeColumnWidth = display.getHeight() / 3;
            columnWidth = Math.min(portraitColumnWidth, landscapeColumnWidth);
            int columnsInRow = display.getWidth() / columnWidth;

            spanCount = columnsInRow;

            // Adds a column when the width does not divide evenly, then spreads the width over the
            // columns. A 1080×1920 screen gives 360 px and 3 columns (1080/360 is exactly 3); a
            // 1920×1080 screen gives 360 px, 1920/360 = 5.33, so 6 columns of 320 px.
            if (spanCount < ((double) display.getWidth()) / columnWidth) {
                spanCount = spanCount + 1;
            }

            columnWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case LINEAR_LAYOUT: {
                    layoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(layoutManager);
                    break;
                }
                case GRID_LAYOUT: {
                    layoutManager = new GridLayoutManager(this, spanCount);
                    recyclerView.setLayoutManager(layoutManager);
                    break;
                }
                default:
                    layoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(layoutManager);
            }

            // The final column width is the thumbnail size, so each square cell fills one grid
            // column.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == GRID_LAYOUT) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Set up the ad layout
        AdLoader.loadAd(this, (android.widget.LinearLayout)findViewById(daltenex.workspace.design.R.id.contentAdLayout));
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Repeats the ad load from onCreate into the same contentAdLayout container.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (android.widget.LinearLayout)findViewById(daltenex.workspace.design.R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {


        super.onPause();


    }

    /**
     * Completes the wallpaper action deferred in onContextItemSelected, using the stored
     * pendingItemId. A denied or cancelled request leaves the wallpaper unchanged, and other
     * request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_WALLPAPER:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay!
                    setWallpaper(pendingItemId);
                }

                break;

            default:
                // Handle other results
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
     * Inflates the index layout, which supplies the R.id.recycler and R.id.contentAdLayout views
     * that onCreate looks up.
     */
    @Override
    protected void setContentView() {


        setContentView(R.layout.photo_index_main);


    }

}
