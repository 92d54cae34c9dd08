// Host stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks.
// Each query scans external storage afresh (skipping dot-folders, as the real scanner does), puts
// the images or videos into an in-memory SQLite table and runs the caller's query on it.
package selvedor.gallery.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        List<String> extensions;
        if (segments.contains("images")) {
            extensions = IMAGES;
        } else if (segments.contains("video")) {
            extensions = VIDEOS;
        } else {
            // Any other table, such as audio or files, gives null here, while the real provider
            // answers such queries with a cursor.
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT)");
        File root = Environment.getExternalStorageDirectory();
        if (root != null && root.isDirectory()) {
            scan(db, root, extensions);
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static void scan(SQLiteDatabase db, File dir, List<String> extensions) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                if (!name.startsWith(".")) {
                    scan(db, child, extensions);
                }
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot < 0 || !extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", child.getAbsolutePath());
            values.put("_display_name", name);
            values.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", dir.getName());
            db.insert(TABLE, null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes no row and returns 0, unlike the real provider; because each query rescans
        // storage, deleting the file itself drops it from later results.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
