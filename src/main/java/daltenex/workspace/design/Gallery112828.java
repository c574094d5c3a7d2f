/*
 * Shows a grid of bundled asset photos and lets the user open one, set it as wallpaper or share
 * it. onCreate sizes square thumbnails to the screen and hands them to PhotoGridAdapter. Its
 * holders report taps through IndexCallback.onIndexChanged, which opens the detail screen, and
 * build a context menu whose group ids pick the action in onContextItemSelected. The wallpaper
 * action first needs external storage write permission, so the chosen position waits in
 * pendingPosition until the grant arrives; the image is then either streamed straight into
 * WallpaperManager or copied to the public Pictures folder, registered with MediaStore and offered
 * to a "set as" chooser. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * shows a success toast when a wallpaper change follows a direct set.
 */
package daltenex.workspace.design;

import android.Manifest.permission;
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
 * Being its own IndexCallback lets the adapter send thumbnail taps back here through the interface
 * alone.
 */
public class Gallery112828 extends AndromoActivity implements IndexCallback {

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    
    PhotoGridAdapter adapter;

    /**
     * -1 means the theme is not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int themeId = -1;

    /**
     * Adapter position waiting for the storage permission; it is read again in
     * onRequestPermissionsResult because the grant arrives in a later callback.
     */
    private int pendingPosition;

    /**
     * Static, so the static nested ThumbnailHolder can read it when deciding which menu entries to
     * add.
     */
    private static boolean wallpaperEnabled = !BuildChecker.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    private int lastIndex = -1;
    /**
     * Raised just before a direct WallpaperManager set and lowered by the receiver or on failure,
     * so only wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;
    private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * thumbnailSize and columnCount are filled in onCreate; layoutMode 1 selects the grid, any
     * other value a vertical list.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = 1;

    private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();

    
        class WallpaperReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Wallpaper-changed broadcasts can also come from other apps; the flag keeps those
                // from showing the toast.
                if (wallpaperPending) {
                    Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                    wallpaperPending = false;
                }
            }
        }

        @Override
        protected boolean isParentReachable() {
            return navigationHelper.canNavigateUp(this, "material");
        }
    
    
        private Uri exportImage(int position, boolean forWallpaper) {
            String exportedName = null;
            String exportedExt = ".jpg";
            
            String assetPath = getAssetPath(position);
            if (assetPath == "") {
                return null;
            }
            
            Uri src = Uri.parse(assetPath);
            File outputDir = null;
            File outputFile = null;
            Uri exportedUri = null;
            
            if (src != null) {
                String fileName = src.getLastPathSegment();
                // The extension keeps its dot, taken from the last "." in the name.
                exportedExt = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        exportedName = "wallpaper";
                        exportedExt = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        exportedName = "wallpaper";
                        exportedExt = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        exportedName = fileName;
                    } else {
                        exportedName = "image";
                        exportedExt = ".jpg";
                    }
                }

                // Before API 8 there is no public Pictures directory call, so the same folder is
                // built by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Workspace Design");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Workspace Design");
                }

                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String outputPath = null;
                String dirPath = outputDir.getAbsolutePath();
                if (dirPath != null) {
                    outputPath = uniqueFilePath(dirPath, exportedName, exportedExt);
                }
                if (outputPath != null) {
                    exportedUri = Uri.parse(outputPath);
                    
                    if (exportedUri != null) {
                        outputFile = new File(exportedUri.getPath());
                    }
                }
                
                if (outputFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyStream(afd, outputFile);

                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup in findMediaUri can see it.
                        sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so that no chooser is offered a broken file.
                        outputFile.delete();
                    }
                }
            }
            
            return exportedUri;
        }
        
        /**
         * Turns a file on shared storage into a MediaStore content URI for handing to other apps.
         * It first looks for a row whose DATA column equals the absolute path and builds the URI
         * from its _ID; if none is found and the file exists, it inserts a row holding just the
         * path. Returns null when neither happens, and the cursor is closed on both branches.
         */
        private static Uri findMediaUri(Context context, File outputFile) {
            Uri mediaUri = null;
        
            String outputPath = outputFile.getAbsolutePath();
            ContentResolver resolver = context.getContentResolver();
            
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
            new String[] { outputPath }, null);
            
            // moveToFirst returns false on an empty result, which sends control to the insert
            // branch.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                if (outputFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, outputPath);
                
                    mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            
            if (cursor != null) {
                cursor.close();
            }
            return mediaUri;
        }
        
        private static String uniqueFilePath(String dir, String name, String ext){
            File file = new File(dir, name + ext);
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, name + i + ext);
            }
            
            return "file://" + dir + File.separator + file.getName();
        }
        
        /**
         * Copies the descriptor's asset bytes into out through 8 KB buffers, overwriting any
         * existing file. IOExceptions are logged and rethrown so exportImage can delete the
         * partial file.
         */
        private static void copyStream(AssetFileDescriptor in, File out) throws IOException {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new BufferedInputStream(in.createInputStream());
                os = new BufferedOutputStream(new FileOutputStream(out));
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 only at end of stream; a short read writes just len bytes.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                // The streams are closed whether the copy succeeded or failed; closing the
                // buffered output stream also flushes its last bytes.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        
        /**
         * Maps an adapter position to an asset path under "Gallery112828/gallery_5/", or "" for an
         * empty entry, reading the array from resources on each call. The position is a direct
         * index, so it must be in range; the adapter draws its thumbnails from a different array,
         * so both arrays must keep the same order and length.
         */
        private String getAssetPath(int position) {
            String[] photoIndexEntries = getResources().getStringArray(R.array.Gallery112828_photo_files);
            
            String photoFileName = photoIndexEntries[position];
            if (!"".equals(photoFileName)) {
                return "Gallery112828/gallery_5/" + photoFileName;
            } else {
                return "";
            }
        }

        /**
         * Chooses between the chooser route and a direct set. From API 9, or when
         * WallpaperSupport.prefersChooser() is true, it defers to setAsWallpaper; otherwise it
         * streams the asset into WallpaperManager. Nothing happens when wallpapers are disabled or
         * the entry is empty.
         */
        private void applyWallpaper(int position) {
            if (wallpaperEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                WallpaperSupport.prefersChooser()) {
                    setAsWallpaper(position);
                } else {
                    String path = getAssetPath(position);
                    
                    if (path != "") {
                        try {
                            InputStream photoStream = null;

                            // Raised before setStream so the broadcast that follows a successful
                            // set finds it true and shows the toast.
                            wallpaperPending = true;

                            photoStream = getResources().getAssets().open(path);
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            try {
                                manager.setStream(photoStream);
                            } finally {
                                // Runs in finally, so the asset stream is closed even when
                                // setStream throws.
                                photoStream.close();
                            }

                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            // Lowering the flag keeps a later, unrelated wallpaper change from
                            // showing the success toast.
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        /**
         * Exports the asset, resolves it to a MediaStore URI and sends an ACTION_ATTACH_DATA
         * chooser so the user picks an app to set it with. If no activity handles the chooser, it
         * opens the wallpaper picker when WallpaperSupport reports one, and otherwise sets the
         * wallpaper directly as applyWallpaper does. Nothing is started when no MediaStore URI is
         * obtained.
         */
        private void setAsWallpaper(int position) {
            if (wallpaperEnabled) {
                String path = getAssetPath(position);
                if (path != "") {
                    Uri exported = exportImage(position, wallpaperEnabled);
                    Uri dataUri = findMediaUri(Gallery112828.this, new File(exported.getPath()));
                    if (dataUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(dataUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the receiving app open the content URI
                        // without its own storage permission.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(Gallery112828.this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            InputStream photoStream = null;

                                            wallpaperPending = true;

                                            photoStream = getResources().getAssets().open(path);
                                            WallpaperManager manager = WallpaperManager.getInstance(Gallery112828.this);
                                            try {
                                                manager.setStream(photoStream);
                                            } finally {
                                                photoStream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery112828.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException unused) {}
                            }
                        }
                    }
                }
            }
        }

        /**
         * Opens the detail screen for the tapped position, passed in the "index_position" extra.
         * The class is looked up by name, so if it cannot be found the exception is caught and the
         * tap does nothing. CLEAR_TOP makes an existing detail instance in the task come to the
         * front, closing those above it, instead of stacking another.
         */
        @Override
        public void onIndexChanged(int position) {
            Class detailClass;
            try {
                Intent intent;
                detailClass = Class.forName("daltenex.workspace.design.Gallery112828_Content");
                intent = new Intent(this, detailClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", position);
                ActivityLauncher.launch(this, intent);
            } catch (ClassNotFoundException e) {}
        }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
        /**
         * Request code used by the rationale dialog's OK button; it is set to 2 before the dialog
         * is shown so it matches the case handled in onRequestPermissionsResult.
         */
        int permissionRequestCode;

        @Override
        public boolean onContextItemSelected(final MenuItem item) {
            // The item id carries the adapter position given to menu.add. It can be
            // RecyclerView.NO_POSITION, so no item is acted on for it.
            int id = item.getItemId();
            if (id != RecyclerView.NO_POSITION) {
                // Group ids come from ThumbnailHolder.onCreateContextMenu: 1 is wallpaper and 3 is
                // share; 2 is accepted but does nothing.
                switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        pendingPosition = id;
                        
                        // Without write access the export to Pictures cannot be written, so the
                        // wallpaper action waits for the grant. If the user refused before, a
                        // dialog explains first and only OK asks again; Cancel leaves the request
                        // unmade.
                        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                                String explanation = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery112828.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };
                                
                                new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(explanation)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .create()
                                .show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper step runs at once.
                            applyWallpaper(pendingPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            // An empty asset entry leaves shareIntent null below, so nothing is
                            // started.
                            String path = getAssetPath(id);
                            
                            if (path != "") {
                                // The stream is a content URI under the app's FileAssetProvider
                                // authority whose path is the asset path, so sharing needs no copy
                                // to storage.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://daltenex.workspace.design.provider.FileAssetProvider/" + path));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // Items from other groups go to the base class.
                    return super.onContextItemSelected(item);
                }
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        }
    
            /**
             * Binds the thumbnail name array to square grid cells. Being static it holds the
             * context only through the inflater and resources taken in the constructor; taps go to
             * the IndexCallback given there, and the thumbnail side is fixed at construction.
             * getItemCount equals the array length.
             */
            public static final class PhotoGridAdapter extends RecyclerView.Adapter {
            	int galleryArrayId = R.array.Gallery112828_photo_index_files;
                
                private final LayoutInflater inflater;
                private ImageCache imageLoader = null;
                private IndexCallback clickListener;
                private int thumbnailWidth;
                
                Resources resources;
                
	    	    String[] photoFiles;
	        
                public PhotoGridAdapter(Context context, int thumbnailSize, IndexCallback callback) {
					inflater = LayoutInflater.from(context);

                    imageLoader = ImageCache.getInstance(context);
                    resources = context.getResources();
                    photoFiles = resources.getStringArray(galleryArrayId);
                    thumbnailWidth = thumbnailSize;
                    clickListener = callback;
                }
                
                @Override
                public int getItemCount() {
            	    return photoFiles.length;
                }
                
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            	    ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            	    if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null)) {
                		String assetName = "Gallery112828/gallery_5/" + photoFiles[position];
                        ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetName);

                        thumbnailHolder.thumbnail.setTag(assetName);

                        BitmapDrawable bitmap = imageLoader.getDrawable(assetName, task);
                        if (bitmap != null) {
                        	thumbnailHolder.thumbnail.setImageDrawable(bitmap);
                            thumbnailHolder.thumbnail.setTag(null);
                        }
                    }
                }
                    
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            	    // Every cell is inflated from index_grid_entry; there is a single view type.
            	    final View innerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            	    return new ThumbnailHolder(innerView, thumbnailWidth, clickListener);
                }
		    	
		    	/**
		    	 * Holds one cell's ImageView and handles its tap and long press. The context menu
		    	 * listener is attached only when wallpaper or share is enabled, so with both off a
		    	 * long press shows no menu.
		    	 */
		    	public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
	        		private IndexCallback clickListener;
                ImageView thumbnail = null;
	        		
                public ThumbnailHolder(View itemView, int thumbnailWidth, IndexCallback callback) {
                	super(itemView);
                    clickListener = callback;
                    itemView.setOnClickListener(this);
                    
                    if (wallpaperEnabled || shareEnabled) {
                	    itemView.setOnCreateContextMenuListener(this);
                    }
                    
                    thumbnail = ((ImageView) itemView.findViewById(R.id.thumbnail));
                    if (thumbnail != null) {
                	    // Width and height both take thumbnailWidth, making each cell square.
                	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth);
                	    thumbnail.setLayoutParams(params);
                    }
                }
		        	
                public final void onClick(View view) {
                	if (clickListener != null) {
                		// Read at click time rather than cached, so it reflects the item's current
                		// place in the adapter; the value is passed on as is.
                		int position = getAdapterPosition();
                		clickListener.onIndexChanged(position);	    
                    }
                }
		        	
                /**
                 * Each item's id is the adapter position and its group id names the action, which
                 * onContextItemSelected decodes. A long press on the fifth cell with both actions
                 * enabled adds items (group 1, id 4) and (group 3, id 4).
                 */
                public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                	int position = getAdapterPosition();
                    
                    menu.setHeaderTitle(R.string.photo_context_menu_title);
                    
                    if (wallpaperEnabled) {
                		menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                    }
                    
                    if (shareEnabled) {
                	    menu.add(3, position, 0, R.string.photo_context_menu_share);
                    }
                }
            }
        }
    
        @Override
        protected boolean isToolbarEnabled() {
            return true;
        }
    
    @Override
    protected void setContentView() {
        // The layout must hold the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }
    
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery112828_activity_title);
    }
    
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    protected boolean isDetailActivity() {
        return false;
    }
    
        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }
    
        /**
         * Registers the receiver first, then sizes the grid. The thumbnail side starts as a third
         * of the shorter screen side, the column count is the width divided by it rounded up, and
         * the side is recomputed to fill the width. For a 1000x700 display: min(333, 233) = 233,
         * 1000 / 233 = 4, 4 < 4.29 so 5 columns, side 1000 / 5 = 200. For 1080x1920: side 360, 3
         * columns, side stays 360.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, wallpaperChangeFilter);
            
            if (themeId == -1) {
                themeId = ThemeResolver.getThemeId(this);
            }
            
            setToolbarTitle(R.string.Gallery112828_activity_title);
            
            recyclerView = (RecyclerView) findViewById(R.id.recycler);
            if (recyclerView != null) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
        	
                thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
                columnCount = display.getWidth() / thumbnailSize;
                // The floating-point comparison detects a remainder dropped by integer division
                // and rounds the count up.
                if (columnCount < ((double) display.getWidth() / (double) thumbnailSize)) {
                    columnCount++;
                }
                
                // Integer division can leave up to columnCount - 1 pixels of width unused.
                thumbnailSize = display.getWidth() / columnCount;
        	    
        	    recyclerView.setHasFixedSize(true);
                
                switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
        	    recyclerView.setLayoutManager(layoutManager);
        	    adapter = new PhotoGridAdapter(this, thumbnailSize, this);
                
                // Spacing is added only in grid mode.
                if (layoutMode == 1) {
                    RecyclerView.ItemDecoration spacer = new SpacingItemDecoration(this, 4.0F);
                    recyclerView.addItemDecoration(spacer);
                }
                recyclerView.setAdapter(adapter);
            }
            
            // onDelayedAdLoad repeats this same call into the contentAdLayout container.
            AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            return super.onCreateOptionsMenu(menu);
        }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate so the receiver does not outlive the
            // activity.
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
        
        /**
         * Code 2 comes from the wallpaper menu action. An empty grantResults means the request was
         * cancelled, so nothing happens; on a grant the wallpaper step resumes with the saved
         * pendingPosition.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case 2:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        applyWallpaper(pendingPosition);
                    }
                    break;
                default:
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
}
