/*
 * Keeps contacts, phones and calls in tables, and answers phone queries from a view that joins
 * each phone row with its contact's name and starred flag, while writes go to the base tables.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts and call-log providers (authorities com.android.contacts and
 * call_log), which Robolectric lacks. It keeps contacts, their phone numbers and calls in an
 * in-memory SQLite database and answers the calls the app makes: the query of Phone.CONTENT_URI,
 * the photo query of Contacts.openContactPhotoInputStream, the delete of RawContacts by _id (here
 * the contact's id), the update of Contacts' starred and the delete of CallLog.Calls. Tests and the
 * start add data with insert: RawContacts.CONTENT_URI (display_name, starred, data15 the photo),
 * Phone.CONTENT_URI (contact_id, data1 the number) and CallLog.Calls.CONTENT_URI.
 */
public class DeviceContactsProvider extends ContentProvider {
    private static final int PHONES = 1, RAW_CONTACTS = 2, CONTACTS = 3, PHOTO = 4, CALLS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#/photo", PHOTO);
        MATCHER.addURI("call_log", "calls", CALLS);
    }

    private SQLiteDatabase db;

    /** Registers one provider for both authorities on Robolectric's content resolver. */
    public static DeviceContactsProvider register() {
        return Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts;call_log");
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0, data15 BLOB)");
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
                db.execSQL("CREATE VIEW phone_view AS SELECT phones._id AS _id, contact_id, display_name, data1, starred"
                        + " FROM phones JOIN contacts ON contacts._id = phones.contact_id");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table that a uri reads or writes; queries of phones read them with their contact. */
    private static String table(Uri uri, boolean reading) {
        switch (MATCHER.match(uri)) {
            case PHONES: return reading ? "phone_view" : "phones";
            case RAW_CONTACTS:
            case CONTACTS: return "contacts";
            case CALLS: return "calls";
            default: throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == PHOTO) {
            return db.query("contacts", new String[] {"data15"}, "_id = ? AND data15 IS NOT NULL",
                    new String[] {uri.getPathSegments().get(1)}, null, null, null);
        }
        return db.query(table(uri, true), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri, false), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri, false), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri, false), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
