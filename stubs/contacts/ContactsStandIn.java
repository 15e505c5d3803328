// Stands in for the phone's contacts provider, which Robolectric lacks: it holds the contacts that a test
// or run gives it and answers a phone lookup for the number in the filter URI with the columns asked for.
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<>();

	public ContactsStandIn add(String name, String number) {
		contacts.add(new String[] {name, number});
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String number = uri.getLastPathSegment();
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < contacts.size(); i++) {
			String[] contact = contacts.get(i);
			if (PhoneNumberUtils.compare(number, contact[1])) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				for (String column : projection) {
					row.add(column.equals(PhoneLookup._ID) ? Integer.valueOf(i + 1)
							: column.equals(PhoneLookup.NUMBER) ? contact[1]
							: column.equals(PhoneLookup.DISPLAY_NAME) ? contact[0] : null);
				}
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
