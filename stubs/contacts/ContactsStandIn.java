// Stands in for the phone's contacts provider, which Robolectric lacks: it holds the contacts that a test
// or run gives it in an SQLite table and answers a phone lookup for the number in the filter URI with the
// columns asked for, applying the caller's selection in SQL as the real provider does.
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

public class ContactsStandIn extends ContentProvider {
	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	public ContactsStandIn add(String name, String number) {
		db.execSQL("INSERT INTO contacts (display_name, number) VALUES (?, ?)", new Object[] {name, number});
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String number = uri.getLastPathSegment();
		MatrixCursor cursor = new MatrixCursor(projection);
		try (Cursor rows = db.query("contacts", null, selection, selectionArgs, null, null, sortOrder)) {
			while (rows.moveToNext()) {
				if (PhoneNumberUtils.compare(number, rows.getString(rows.getColumnIndexOrThrow(PhoneLookup.NUMBER)))) {
					MatrixCursor.RowBuilder row = cursor.newRow();
					for (String column : projection) {
						row.add(rows.getString(rows.getColumnIndexOrThrow(column)));
					}
				}
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, number TEXT, display_name TEXT, photo_id INTEGER)");
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Stores nothing and returns null, unlike the real provider; contacts come only through add().
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
