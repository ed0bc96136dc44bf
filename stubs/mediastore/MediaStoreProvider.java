// Stand-in for Android's media store provider (authority "media"), which Robolectric, the host
// here, lacks: only what this app calls (insert, query, delete, openFile). Rows are kept in
// memory; each row's file lies under the external storage directory at RELATIVE_PATH and
// DISPLAY_NAME. TITLE is the display name without its extension, as Android derives it. The app
// does not register it: tests do, as the host's part.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.TITLE,
            MediaColumns.RELATIVE_PATH, MediaColumns.MIME_TYPE};
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaColumns._ID, id);
        if (row.getAsString(MediaColumns.DISPLAY_NAME) == null) row.put(MediaColumns.DISPLAY_NAME, id + ".jpg");
        if (row.getAsString(MediaColumns.RELATIVE_PATH) == null)
            row.put(MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/");
        String name = row.getAsString(MediaColumns.DISPLAY_NAME);
        if (row.getAsString(MediaColumns.TITLE) == null)
            row.put(MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matching(uri, selection, selectionArgs)) {
            Object[] values = new Object[columns.length];
            // sortOrder is ignored, so rows come back in insertion order; the real provider sorts
            // by it.
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        for (ContentValues row : found) file(row).delete();
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = matching(uri, null, null);
        if (found.isEmpty()) throw new FileNotFoundException("No media row for " + uri);
        File file = file(found.get(0));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> found = matching(uri, null, null);
        // Gives only a MIME_TYPE the inserter supplied, so rows inserted without one give null;
        // the real provider fills it in from the file.
        return found.isEmpty() ? null : found.get(0).getAsString(MediaColumns.MIME_TYPE);
    }

    /** The app never updates media rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private File file(ContentValues row) {
        return new File(Environment.getExternalStorageDirectory(),
                row.getAsString(MediaColumns.RELATIVE_PATH) + row.getAsString(MediaColumns.DISPLAY_NAME));
    }

    /** Rows of the uri's id, if it ends in one, that meet a selection of "column=?" terms joined by AND. */
    private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        boolean byId = last != null && last.matches("\\d+");
        String[] terms = selection == null ? new String[0] : selection.split("(?i) and ");
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows) {
            boolean match = !byId || last.equals(row.getAsString(MediaColumns._ID));
            for (int i = 0; i < terms.length; i++)
                match &= selectionArgs[i].equals(row.getAsString(terms[i].replace("=?", "").trim()));
            if (match) found.add(row);
        }
        return found;
    }
}
