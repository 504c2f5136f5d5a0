/*
 * Stand-in for the device's contacts store (authority "com.android.contacts"), which Robolectric
 * does not have. Raw contacts and contacts are one table here (a contact's id is its raw contact's
 * id), beside groups and the data rows of group membership, in an in-memory SQLite database.
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " display_name_alt TEXT, account_name TEXT, account_type TEXT, custom_ringtone TEXT)");
        mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                + " account_type TEXT, system_id TEXT)");
        mDb.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT)");
        mDb.execSQL("CREATE VIEW data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
                + " c.display_name AS display_name, c.custom_ringtone AS custom_ringtone"
                + " FROM data_rows d JOIN raw_contacts c ON c._id = d.raw_contact_id");
        return true;
    }

    /** The table that a uri's first segment names; "contacts" is the raw contacts' table. */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().get(0);
        if ("contacts".equals(kind) || "raw_contacts".equals(kind)) return "raw_contacts";
        if ("groups".equals(kind)) return "groups";
        if ("data".equals(kind)) return "data";
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    /** The caller's selection, narrowed to the row whose id ends the uri. */
    private static String where(Uri uri, String selection) {
        List<String> parts = uri.getPathSegments();
        if (parts.size() < 2) return selection;
        // Any second segment is parsed as a row id, so a uri such as contacts/lookup/<key> throws
        // NumberFormatException here. The real contacts provider resolves such lookup uris.
        String byId = "_id = " + Long.parseLong(parts.get(1));
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = mDb.insert("data".equals(table) ? "data_rows" : table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub; the real contacts provider returns a MIME type such as
        // vnd.android.cursor.item/contact.
        return null;
    }
}
