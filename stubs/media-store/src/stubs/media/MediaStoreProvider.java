// Stand-in for the device's media store (authority "media"), which is the host's part: Robolectric's own
// refuses the _data column that the app writes. It keeps the inserted rows and one file per row.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    /** The rows inserted so far, by their uri, in order. */
    public final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;
    private File folder;

    @Override
    public boolean onCreate() {
        folder = new File(getContext().getCacheDir(), "media-store");
        return folder.mkdirs() || folder.isDirectory();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, nextId++);
        rows.put(row, new ContentValues(values));
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!rows.containsKey(uri)) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        fileOf(uri).delete();
        return rows.remove(uri) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query gives null in this stub, where the device's media store answers with a
        // cursor.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private File fileOf(Uri uri) {
        return new File(folder, uri.getPath().replace('/', '_'));
    }
}
