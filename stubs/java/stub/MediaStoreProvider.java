/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have.
 * Audio media of the "external" and "internal" volumes, their genres and the genres' members live
 * in an in-memory SQLite database; item uris are content://media/<volume>/audio/media/<id>.
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String[] TEXT_COLUMNS = { Media.ALBUM, Media.ALBUM_KEY, Media.ARTIST, Media.ARTIST_KEY,
            Media.COMPOSER, Media.DATA, Media.DISPLAY_NAME, Media.MIME_TYPE, Media.TITLE, Media.TITLE_KEY };
    private static final String[] NUMBER_COLUMNS = { Media.ALBUM_ID, Media.ARTIST_ID, Media.BOOKMARK, Media.DURATION,
            Media.IS_ALARM, Media.IS_MUSIC, Media.IS_NOTIFICATION, Media.IS_PODCAST, Media.IS_RINGTONE, Media.TRACK,
            Media.YEAR, Media.DATE_ADDED, Media.DATE_MODIFIED, Media.SIZE };

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        StringBuilder audio = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT");
        for (String column : TEXT_COLUMNS) audio.append(", ").append(column).append(" TEXT");
        for (String column : NUMBER_COLUMNS) audio.append(", ").append(column).append(" INTEGER DEFAULT 0");
        mDb.execSQL(audio.append(")").toString());
        mDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, name TEXT)");
        mDb.execSQL("CREATE TABLE genre_members (genre_id INTEGER, audio_id INTEGER)");
        return true;
    }

    /** The parts after the authority: volume, "audio", kind, then an id and "members" for genres. */
    private static List<String> parts(Uri uri) {
        List<String> parts = uri.getPathSegments();
        if (parts.size() < 3 || !"audio".equals(parts.get(1))) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return parts;
    }

    /** The table a uri reads, with the volume and the row or genre it names as its condition. */
    private static SQLiteQueryBuilder table(Uri uri) {
        List<String> parts = parts(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String volume = parts.get(0);
        if ("media".equals(parts.get(2))) {
            builder.setTables("audio");
        } else if (parts.size() == 5 && "members".equals(parts.get(4))) {
            builder.setTables("audio JOIN genre_members ON audio._id = genre_members.audio_id");
            builder.appendWhere("genre_members.genre_id = " + Long.parseLong(parts.get(3)) + " AND ");
        } else {
            builder.setTables("genres");
        }
        builder.appendWhere("volume = ");
        builder.appendWhereEscapeString(volume);
        if (parts.size() == 4) {
            builder.appendWhere(" AND _id = " + Long.parseLong(parts.get(3)));
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return table(uri).query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> parts = parts(uri);
        ContentValues row = new ContentValues(values);
        if (parts.size() == 5) {
            row.put("genre_id", Long.parseLong(parts.get(3)));
            mDb.insert("genre_members", null, row);
            return ContentUris.withAppendedId(uri, row.getAsLong("audio_id"));
        }
        row.put("volume", parts.get(0));
        String tableName = "genres";
        if ("media".equals(parts.get(2))) {
            tableName = "audio";
            long now = System.currentTimeMillis() / 1000;
            if (!row.containsKey(Media.DATE_ADDED)) row.put(Media.DATE_ADDED, now);
            row.put(Media.DATE_MODIFIED, now);
            String path = row.getAsString(Media.DATA);
            if (path != null) {
                File file = new File(path);
                row.put(Media.DISPLAY_NAME, file.getName());
                row.put(Media.SIZE, file.length());
            }
        }
        // No change is notified on insert, update or delete in this stub, unlike the real media
        // store, which notifies observers of the changed uris.
        long id = mDb.insert(tableName, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return table(uri).update(mDb, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return table(uri).delete(mDb, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri that is not a single item gives the audio directory type here, genre uris
        // included. The real media store returns a genre type for those.
        if (parts(uri).size() != 4) {
            return "vnd.android.cursor.dir/audio";
        }
        Cursor cursor = query(uri, new String[] { Media.MIME_TYPE }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[] { Media.DATA }, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No row for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }
}
