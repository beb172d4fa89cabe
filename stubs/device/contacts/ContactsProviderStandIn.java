package device.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which tests
 * register under Robolectric and fill with addContact, one number (or null) a contact. It answers the three queries the app makes:
 * the contacts sorted by name, the phone numbers of one contact id, and the lookup of a number.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private final List<String[]> rows = new ArrayList<String[]>();

    public void addContact(String id, String name, String number) {
        rows.add(new String[]{id, name, number});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("contacts")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "photo_id", "has_phone_number"});
            List<String[]> sorted = new ArrayList<String[]>(rows);
            Collections.sort(sorted, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    return a[1].compareTo(b[1]);
                }
            });
            for (String[] row : sorted) {
                cursor.addRow(new Object[]{row[0], row[1], null, row[2] == null ? "0" : "1"});
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "contact_id", "display_name", "data1"});
        for (String[] row : rows) {
            // Any table other than contacts and phone_lookup is read as the phone table, filtered
            // by selectionArgs[0] as the contact id.
            boolean match = table.equals("phone_lookup")
                    ? PhoneNumberUtils.compare(row[2], uri.getLastPathSegment())
                    : row[2] != null && row[0].equals(selectionArgs[0]);
            if (match) {
                cursor.addRow(new Object[]{row[0], row[0], row[1], row[2]});
            }
        }
        return cursor;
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
