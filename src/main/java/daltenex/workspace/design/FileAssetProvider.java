/*
 * Serves files packed in the app's assets through a content provider, using a URI's path without
 * its leading slash as the asset name. The two open methods return a descriptor from the
 * AssetManager fetched in onCreate. query returns one row with the name, an optional size, the
 * MIME type and data. Every file is reported as image/jpeg. insert, update, delete and openFile
 * return 0 or null.
 */
package daltenex.workspace.design;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Builds the localized error text from a string resource with the URI filled in. It is used
     * both for empty paths and for failed opens.
     */
    private static String buildErrorMessage(final Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }


    /**
     * Set in onCreate, and read by every open and by query, so those calls rely on onCreate having
     * run.
     */
    private AssetManager assets;


    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }


    @Override
    public String getType(final Uri uri) {
        // The same fixed type is used for every URI, matching the mime_type column that query
        // reports.
        return "image/jpeg";
    }


    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }


    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }


    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode)
            throws FileNotFoundException {
        final String path = uri.getPath();
        // An empty path has no slash to strip and no asset name, so it is refused before substring
        // runs.
        if (path == null || path.isEmpty())
            throw new FileNotFoundException(buildErrorMessage(uri));

        try {
            // substring(1) drops the leading slash, so a URI path of /images/a.jpg opens the asset
            // images/a.jpg. Any IOException is rethrown as FileNotFoundException.
            return assets.openFd(path.substring(1));
        } catch (final IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }


    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }


    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri,
                                                  final String mimeTypeFilter,
                                                  final Bundle opts)
            throws FileNotFoundException {
        // This is the same lookup as openAssetFile; the MIME filter and the options are not
        // consulted.
        final String path = uri.getPath();
        if (path == null || path.isEmpty())
            throw new FileNotFoundException(buildErrorMessage(uri));

        try {
            return assets.openFd(path.substring(1));
        } catch (final IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }


    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final String path = uri.getPath();
        // Try to get file size, zero when it cannot be read
        long fileSize = 0L;
        // noinspection EmptyCatchBlock
        if (path != null && !path.isEmpty()) {
            try {
                // The descriptor is opened only to read its length and is closed right away. A
                // failed close is ignored because the size has already been read.
                final AssetFileDescriptor asset = assets.openFd(path.substring(1));
                if (asset != null) {
                    fileSize = asset.getLength();
                    try {
                        asset.close();
                    } catch (final IOException e) {
                    }
                }
            } catch (final IOException e) {
                fileSize = 0L;
            }
        }

        // Create cursor, leaving out the size column when no size is known
        final String[] columnNames;
        // A size of zero counts as unknown, so an empty asset is also listed without a _size
        // column.
        if (fileSize == 0L)
            columnNames = new String[]{"_display_name", "mime_type", "_data"};
        else
            columnNames = new String[]{"_display_name", "_size", "mime_type", "_data"};
        final MatrixCursor cursor = new MatrixCursor(columnNames);

        // Fill cursor
        final Object[] columnValues;
        // _data holds the last path segment, the same value as the display name, not a file system
        // path.
        if (fileSize == 0L)
            columnValues = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
        else
            columnValues = new Object[]{uri.getLastPathSegment(), Long.valueOf(fileSize), "image/jpeg", uri.getLastPathSegment()};
        cursor.addRow(columnValues);

        // Return new cursor
        return cursor;
    }


    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
