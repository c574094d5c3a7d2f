package daltenex.workspace.design;

import android.Manifest;
import android.app.WallpaperManager;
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
import android.support.v4.content.ContextCompat;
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
 * Shows the gallery as a grid of square thumbnails. A click opens the content activity at that
 * position, and a long press offers wallpaper and share actions.
 */
public class Gallery112827 extends AndromoActivity implements IndexCallback {
    /**************************** Constants and Private Static Data ******************************/



    private static boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();



    private static boolean shareEnabled = true;

    private static AndromoActivity.ParentNavigator parentChecker = new AndromoActivity.ParentNavigator();

    /********************************** RecyclerView Adapter *************************************/

    /**
     * A view adapter that provides views for the photo thumbnails
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /************* Outer-Class-Associated View Holder class. Needs to be static ***************/
        /**
         * The ViewHolder for a PhotoAdapter
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            /********************************* Data Members *************************************/
            // The handler to invoke when the user clicks on a thumbnail
            private IndexCallback clickHandler;

            // The ImageView for the thumbnail image
            ImageView thumbnail = null;

            /***************************** Member Methods ***************************************/
            /* Constructor */
            public ThumbnailHolder(View itemView, int thumbnailSize, IndexCallback clickHandler) {
                // Need to call parent constructor with given view
                super(itemView);
                // Save callback handler, if any; set click handler
                this.clickHandler = clickHandler;
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so a
                // menu holding just a header never opens.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                // Get view object from view for image resources
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                // Set the size of the scaled image
                if (thumbnail != null) {
                    ViewGroup.LayoutParams thumbnailLayoutParams =
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            /* Handle click on the current item by delegating to the callback handler */
            public final void onClick(View unusedView) {
                if (this.clickHandler != null) {
                    // Perform load of item at position
                    int position = getAdapterPosition();
                    this.clickHandler.onIndexChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which is how onContextItemSelected
                // learns which photo was chosen.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is the wallpaper action and group 3 is share. These ids must match
                    // the cases in onContextItemSelected, and the item id carries the adapter
                    // position.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /********************************** Private Data ************************************/
        // Image cache to resolve duplicate requests for thumbnail bitmaps
        private ImageCache imageCache = null;

        /********************************* Data Members *************************************/
        // The inflater to use to inflate the thumbnail holders
        private final LayoutInflater inflater;

        // The callback handler to invoke on click; may be null
        private IndexCallback clickListener;

        // The resources associated with the adapter; will be useful
        Resources resources;

        // The thumbnail size
        private int thumbnailSize;

        // The id value for the photo files array that is part of the String resources
        int photoFilesArrayId = R.array.Gallery112827_photo_index_files;

        // The array of files to include
        String[] photoFiles;

        /***************************** Member Methods ***************************************/
        /* Constructor. */
        public PhotoAdapter(Context context, int thumbnailSize, IndexCallback clickListener) {
            // Inflate thumbnails using given context
            this.inflater = LayoutInflater.from(context);
            // Get the instance for the image cache
            this.imageCache = ImageCache.getInstance(context);
            // Cache resources for later use
            this.resources = context.getResources();
            // Store the photo files array
            this.photoFiles = this.resources.getStringArray(photoFilesArrayId);
            // The thumbnail size to use
            this.thumbnailSize = thumbnailSize;
            // Set the callback handler to invoke when thumbnail is clicked
            this.clickListener = clickListener;
        }

        /* Returns the quantity of thumbnails that will be managed */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /* Load thumbnail for the view from the image cache */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // This prefix must match the one in getPhotoPath. The adapter reads the
                // photo_index_files array while actions read photo_files, so both arrays must have
                // the same length and order for a position to name the same photo.
                String imageName = "Gallery112827/gallery_4/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, imageName);
                // The tag records which image this view is waiting for. It is cleared when the
                // cache returns a drawable at once, so a tag that stays set means the load task is
                // still pending.
                thumbnailHolder.thumbnail.setTag(imageName);
                BitmapDrawable drawable = this.imageCache.getDrawable(imageName, task);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        /* Inflate the view for a cell in the grid corresponding to a thumbnail */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, this.thumbnailSize, this.clickListener);
        }
    }

    /************************************* Local Data ***********************************************/
    int themeResId = -1;

    // The RecyclerView for showing the index
    protected RecyclerView recyclerView;

    // The layout manager for the recycler view
    protected RecyclerView.LayoutManager layoutManager;

    // The adapter for the photo grid
    PhotoAdapter photoAdapter;

    private int cachedIndex = -1;

    // Indicates if a set wallpaper action was pending
    private boolean wallpaperSetPending = false;

    // BroadcastReceiver class for wallpaper change
    private final BroadcastReceiver wallpaperReceiver = new Gallery112827.WallpaperReceiver();

    /**
     * Computed in onCreate from the display size. It stays 0 until then.
     */
    private int thumbnailSize = 0;

    // The number of columns in the grid
    private int columnCount = 0;

    // Data members needed for managing permission check sequences
    int permissionRequestCode;
    /**
     * The adapter position waiting for a storage permission answer before the wallpaper is set.
     */
    private int pendingPosition;

    // Layout manager mode (0: LinearLayout; 1: GridLayout)
    private int layoutMode = 1;

    /********************************** Local Methods *******************************************/
    /* Copy a photo to Pictures and return the photo path */
    private Uri copyToPictures(int position, boolean wallpaper) {
        Uri photoUri = null;
        File photoFile = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                File pictureFile = null;
                String filename = photoUri.getLastPathSegment();
                String suffix = filename.substring(filename.lastIndexOf("."));
                // Wallpaper copies are always named "wallpaper" and keep the source suffix, while
                // shared copies keep their own name. For example, a source "a.png" becomes
                // "wallpaper.png", or "wallpaper1.png" if that file already exists.
                if (wallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        suffix = ".jpg";
                    } else {
                        suffix = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        suffix = ".jpg";
                    }
                }
                File directory;
                // getExternalStoragePublicDirectory exists from API 8. Older releases build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Workspace Design");
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String destPath = directory.getAbsolutePath();
                if (destPath != null) {
                    // Pick a name that does not overwrite an earlier copy in the folder.
                    destPath = uniqueFileUri(destPath, filename, suffix);
                }
                if (destPath != null) {
                    photoUri = Uri.parse(destPath);
                } else {
                    photoUri = null;
                }
                if (photoUri != null) {
                    pictureFile = new File(photoUri.getPath());
                }
                if (pictureFile != null) {
                    // Open the source file and copy it to the destination
                    try {
                        // An IOException from opening or copying is logged and the partial file is
                        // deleted. photoUri still holds the destination URI afterwards.
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(photoPath);
                        copyAsset(descriptor, pictureFile);
                        // Ask the media scanner to index the new file so it shows up in gallery
                        // apps.
                        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(scan);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so that no chooser is offered a broken file.
                        pictureFile.delete();
                    }
                }
            }
        }
        return photoUri;
    }

    /**
     * Find File Content URI
     */
    private static Uri findMediaUri(Context context, File target) {
        Uri uri = null;
        String filePath = target.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        // Reuse the existing MediaStore row whose DATA column equals this path. Otherwise insert a
        // new row, but only if the file exists. The result is null when neither applies.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (target.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = null;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private static String uniqueFileUri(String folder, String baseName,
                                        String suffix) {
        String retUri = null;
        String fullPath = baseName + suffix;
        File test = new File(folder, fullPath);
        int counter = 0;
        // Append 1, 2, 3... before the suffix until no file with that name exists. For example,
        // wallpaper.jpg, then wallpaper1.jpg, then wallpaper2.jpg.
        while (test.exists()) {
            ++counter;
            fullPath = baseName + counter + suffix;
            test = new File(folder, fullPath);
        }
        retUri = "file://" + folder + File.separator + fullPath;
        return retUri;
    }

    /** Quick copy for an assets file to a file */
    private static void copyAsset(AssetFileDescriptor descriptor, File destFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read = 0;
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // Copy in 8 KB chunks until the end of the stream. Errors are logged and rethrown so
            // the caller skips the scan broadcast.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /* Return the photo path from the current activity's photo files array property */
    private String getPhotoPath(int position) {
        String source = "";
        // Positions come from the adapter's array, so this array must line up with it index for
        // index.
        String[] photoFiles = getResources()
                .getStringArray(R.array.Gallery112827_photo_files);
        if (!"".equals(photoFiles[position])) {
            source = "Gallery112827/gallery_4/" + photoFiles[position];
        }
        return source;
    }

    /* Set a photo as the system wallpaper */
    private void setWallpaper(int position) {
        // If wallpaper sets are enabled...
        if (wallpaperEnabled) {
                // Perform rest of the wallpaper set
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                        || WallpaperSupport.prefersChooser()) {
                    setAsWallpaper(position);
                } else {
                    // Prepare String variable for image asset path and update it according to placement
                    String source = getPhotoPath(position);

                    // Set the wallpaper from the resources if the image source has been successfully set
                    if (source != "") {
                        // The flag is raised before setStream because the WALLPAPER_CHANGED
                        // broadcast that reads it can arrive once the stream is applied. It is
                        // lowered again if opening the asset fails.
                        try {
                            // Set flag to track whether asynchronous activation for wallpaper
                            // set is pending.
                            wallpaperSetPending = true;

                            // Create input stream from asset
                            InputStream ims = getResources().getAssets().open(source);

                            // Set wallpaper directly from input stream
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            try {
                                wpm.setStream(ims);
                            } finally {
                                ims.close();
                            }

                            // Get the title that should be used for analytics
                            String analyticsTitle = this.getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            // Reset the wallpaper set pending indicator
                            wallpaperSetPending = false;

                            // Toast failure that it's not possible to set photo
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

        }
    }

    /* Set the given position as the wallpaper in a platform-specific manner */
    private void setAsWallpaper(int position) {
        // If wallpaper sets are enabled...
        if (wallpaperEnabled) {
            // Prepare String variable for image asset path and update
            // it according to placement
            String uriString = getPhotoPath(position);

            // Set the wallpaper from the resources if the image source has been successfully set
            if (uriString != "") {
                // The asset is copied to shared storage first, so the chooser receives a
                // MediaStore content URI instead of a path inside the app's assets.
                Uri photoUri = copyToPictures(position, wallpaperEnabled);
                Uri imageUri = findMediaUri(this, new File(photoUri.getPath()));
                if (imageUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets the user pick a "set as" target.
                    // The grant flags give that target access to the content URI.
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent wrapped = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    wrapped.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Get the title that should be used for analytics
                    String analyticsTitle = this.getActivityTitleForAnalytics();

                    // Start the activity to set the image as the desired wallpaper
                    try {
                        // If no app accepts the chooser, fall back to WallpaperSupport, or else to
                        // setting the asset stream directly.
                        startActivity(wrapped);
                    } catch (android.content.ActivityNotFoundException e) {
                        // Invoke WallpaperSupport to handle the set wallpaper event
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                        } else {
                            // Prepare String variable for image asset path
                            String source = uriString;
                            try {
                                // Set the wallpaper from the resources if the image source has been successfully set
                                if (source != "") {
                                    try {
                                        // Set flag to track whether asynchronous activation for wallpaper
                                        // set is pending.
                                        wallpaperSetPending = true;

                                        // Create input stream from asset
                                        InputStream ims = getResources().getAssets().open(source);

                                        // Set wallpaper directly from input stream
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                                        try {
                                            wpm.setStream(ims);
                                        } finally {
                                            ims.close();
                                        }

                                        // Get the title that should be used for analytics
                                        String analyticsTitle2 = this.getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        // Reset the wallpaper set pending indicator
                                        wallpaperSetPending = false;

                                        // Toast failure that it's not possible to set photo
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                                // Not able to use the source, ignore this exception
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onIndexChanged(int index) {
        try {
            // The content activity is looked up by name. If the class is absent, the click does
            // nothing.
            Class activityClass = Class.forName("daltenex.workspace.design.Gallery112827_Content");
            Intent intent = new Intent(this, activityClass);

            // CLEAR_TOP returns to an existing content activity instead of stacking another one.
            // The "index_position" key must match what that activity reads.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // Ignore if the content activity is missing
        }
    }

    /********************************** Methods **************************************************/
    /* Get the activity title for the current activity */
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery112827_activity_title);
    }

    /* Get the activity type for analytics tracking */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /* getHandleCustomWindowColor() getter */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /* Return the list array of parent classes */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /* Return value of isDetailActivity method */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /* Return value of isParentReachable() method */
    @Override
    protected boolean isParentReachable() {
        if (Gallery112827.parentChecker
                .canNavigateUp(this, "material")) {
            return true;
        }
        return false;
    }

    /* Return value of isToolbarEnabled */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** Handles the back button */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* Respond to context menu item selection */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get the item instance ID value, which is the card--hence position--index
        int id = item.getItemId();
        // The item id is the adapter position stored by ThumbnailHolder. It is
        // RecyclerView.NO_POSITION when the holder was not bound, and then no photo can be
        // resolved.
        if (id == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                // Set the details wallpaper from the selected item
                if (wallpaperEnabled) {
                    // Request necessary permission to save file prior to setting item as wallpaper
                    permissionRequestCode = 2;
                    // The permission answer arrives later in onRequestPermissionsResult, so the
                    // position is kept until then.
                    pendingPosition = id;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Permission has not been granted. Explain to the user if necessary.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Provide an additional rationale.
                            String rationale = getString(R.string.file_save_permission_request);
                            // Only the positive button requests the permission. Any other button
                            // dismisses the dialog and the wallpaper is not set.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery112827.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder builder =
                                    new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        setWallpaper(id);
                    }
                }
                break;
            case 2:
                // Group 2 has no action here, but the selection is still consumed.
                break;
            case 3:
                // Share the associated item
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (shareEnabled) {
                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String source = getPhotoPath(id);
                        if (source != "") {
                            // The share target gets a content URI on the FileAssetProvider
                            // authority with the asset path appended. The MIME type is always
                            // image/jpeg, whatever the file's extension.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" +
                                    "daltenex.workspace.design.provider.FileAssetProvider"
                                    + "/" + source));
                            sendIntent = Intent.createChooser(sendIntent,
                                    getString(R.string.share_using));
                        } else {
                            sendIntent = null;
                        }
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /* Set up the activity */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register broadcast receiver to receive wallpaper change events
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with the unregisterReceiver call in onDestroy. Both must
        // stay in these lifecycle methods so the receiver is unregistered exactly once.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Resolve the theme to set
        if (themeResId == -1) {
            // -1 means no theme has been resolved yet, so it is resolved at most once per
            // instance.
            themeResId = ThemeResolver.getThemeId(this);
        }

        // Set the toolbar title
        setToolbarTitle(R.string.Gallery112827_activity_title);

        // Set up recycler view and layout manager for the photo grid
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Determine shortest dimension of the display for square thumbnails
            int shortest = display.getWidth() / 3;
            // but ensure height cannot be shorter than that
            if (display.getHeight() / 3 < shortest) {
                shortest = display.getHeight() / 3;
            }
            // Set the global thumbnail size
            this.thumbnailSize = shortest;
            // Determine how many columns of thumbnails can be displayed
            this.columnCount = (display.getWidth() / thumbnailSize);
            // Round the column count up so thumbnails are never wider than the size picked above.
            // A 1920x1080 display gives size 360 and 5.33 columns, so 6 columns of 320. A
            // 1080x1920 display divides evenly: 3 columns of 360.
            if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                ++columnCount;
            }
            // Widen the thumbnails so the columns fill the display width exactly. For example, a
            // 1000x1500 display gives shortest 333, 1000/333 = 3 columns, which rounds up to 4
            // because 3 < 3.003, so the size becomes 1000/4 = 250.
            this.thumbnailSize = display.getWidth() / columnCount;
            // Turn on an optimization for layout since changes to content cannot change width
            // or height of the layout, since all thumbnails are treated identically in
            // layout
            recyclerView.setHasFixedSize(true);

            // Set and use the appropriate layout manager for the selected layout
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // Set up an adapter to use in managing the index of photos
            photoAdapter = new Gallery112827.PhotoAdapter(this, thumbnailSize, this);

            // Add item decorators that handle layout appearance for uniformity
            if (layoutMode == 1) {
                // Spacing is added only in grid mode. The linear layout gets no decoration.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            // Bind the list content to the adapter
            recyclerView.setAdapter(photoAdapter);
        }

        // Add ads to the activity if relevant and conditions are met
        LinearLayout contentAd_layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAd_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /* Handle any post-creation delayed ad load interaction */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAd_layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Ads are loaded again here for cases where the load had to wait until after onCreate.
        AdLoader.loadAd(this, contentAd_layout);
    }

    /* Tear down the activity */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deregister the broadcast receiver for wallpaper change events
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /* Handle results returned by a permission request */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // A cancelled request delivers empty result arrays, so the length is checked
                // before reading the first grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted. Set the current photo.
                    setWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /*************************** Broadcast Receiver Classes ****************************************/
    // Broadcast receiver to receive the wallpaper change broadcast
    final class WallpaperReceiver extends BroadcastReceiver {
        // Show a toast containing a message when wallpaper set completes
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a wallpaper change started here shows the toast. Clearing the flag keeps later
            // changes made elsewhere silent.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
