// Stand-in for androidx.core.content.FileProvider (the real one ships only as an AAR): makes
// content:// URIs for files and opens, read-only, the files it has named.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FileProvider extends ContentProvider {
    private static final Set<String> sNamed = Collections.synchronizedSet(new HashSet<String>());

    public static Uri getUriForFile(Context context, String authority, File file) {
        // Any file is accepted and its absolute path becomes the URI path. The library's
        // FileProvider instead maps the file through its configured paths, and throws
        // IllegalArgumentException for a file outside them.
        String path = file.getAbsolutePath();
        sNamed.add(path);
        return new Uri.Builder().scheme("content").authority(authority).path(path).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null || !sNamed.contains(path)) {
            throw new FileNotFoundException("not named by this provider: " + uri);
        }
        // The mode argument is ignored. The library's FileProvider opens the file in the mode it
        // is asked for.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
