/*
 * STAND-IN for Android's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. Raw contacts and their data rows are kept in SQLite; a contact is its raw contact
 * (contact id = raw contact id). Only the URIs and columns the app uses: contacts (display_name
 * from the structured name, has_phone_number, photo_id), contacts/#/photo, raw_contacts(/#), data,
 * data/phones, data/emails. Selection and sort order go to SQLite as given.
 */
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT_PHOTO = 2, RAW_CONTACTS = 3, DATA = 4, PHONES = 5, EMAILS = 6, RAW_CONTACT = 7;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI("com.android.contacts", "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI("com.android.contacts", "data", DATA);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "data/emails", EMAILS);
	}
	private static final String NAME = "'vnd.android.cursor.item/name'";
	// given, middle and family name with the prefix before them, empty parts left out
	private static final String DISPLAY_NAME = "ltrim(ifnull(' '||nullif(trim(n.data4),''),'')||ifnull(' '||nullif(trim(n.data2),''),'')"
			+ "||ifnull(' '||nullif(trim(n.data5),''),'')||ifnull(' '||nullif(trim(n.data3),''),''))";
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)");
				StringBuilder columns = new StringBuilder();
				for (int i = 1; i <= 14; i++) {
					columns.append(", data").append(i).append(" TEXT");
				}
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT" + columns + ", data15 BLOB)");
				db.execSQL("CREATE TRIGGER raw_added AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
				db.execSQL("CREATE TRIGGER data_added AFTER INSERT ON data BEGIN UPDATE data SET contact_id = NEW.raw_contact_id WHERE _id = NEW._id; END");
				db.execSQL("CREATE TRIGGER raw_deleted AFTER DELETE ON raw_contacts BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END");
				// A contact with no name row gets an empty display_name in this stub, while
				// Android's provider falls back to other data such as a nickname, email address or
				// phone number.
				db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, " + DISPLAY_NAME + " AS display_name,"
						+ " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number,"
						+ " (SELECT min(f._id) FROM data f WHERE f.raw_contact_id = r._id AND f.mimetype = 'vnd.android.cursor.item/photo') AS photo_id"
						+ " FROM raw_contacts r LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = " + NAME);
				db.execSQL("CREATE VIEW data_view AS SELECT d.*, c.display_name AS display_name FROM data d LEFT JOIN contacts c ON c._id = d.contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A cursor that came across processes finds its columns whatever their case (AbstractCursor).
		return new CursorWrapper(select(uri, projection, selection, selectionArgs, sortOrder)) {
			@Override
			public int getColumnIndex(String columnName) {
				String[] names = getColumnNames();
				for (int i = 0; i < names.length; i++) {
					if (names[i].equalsIgnoreCase(columnName)) {
						return i;
					}
				}
				return -1;
			}
		};
	}

	private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return mDb.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case RAW_CONTACTS:
			return mDb.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case RAW_CONTACT:
			return mDb.query("raw_contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		case CONTACT_PHOTO:
			return mDb.query("data_view", projection, "contact_id = ? AND mimetype = ?",
					new String[] { uri.getPathSegments().get(1), "vnd.android.cursor.item/photo" }, null, null, sortOrder);
		case DATA:
			return mDb.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
		case EMAILS:
			String mimetype = MATCHER.match(uri) == PHONES ? "vnd.android.cursor.item/phone_v2" : "vnd.android.cursor.item/email_v2";
			return mDb.query("data_view", projection, DatabaseUtils.concatenateWhere("mimetype = ?", selection),
					DatabaseUtils.appendSelectionArgs(new String[] { mimetype }, selectionArgs), null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			return ContentUris.withAppendedId(uri, mDb.insertOrThrow("raw_contacts", null, values));
		case DATA:
			return ContentUris.withAppendedId(uri, mDb.insertOrThrow("data", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mDb.update("data", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			// Rows are removed at once in this stub, and the trigger removes their data rows with
			// them; Android's provider only marks a raw contact deleted unless the caller is a
			// sync adapter.
			return mDb.delete("raw_contacts", selection, selectionArgs);
		case DATA:
			return mDb.delete("data", selection, selectionArgs);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, while Android's provider returns a MIME type for the
		// URIs it knows.
		return null;
	}
}
