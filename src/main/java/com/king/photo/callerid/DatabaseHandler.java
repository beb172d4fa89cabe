/*
 * Keeps one SQLite table, contacts, whose rows pair a contact name and phone number with the path
 * of the photo chosen for that caller. addContact inserts a row, getContact reads the first row
 * whose number matches exactly, and deleteContact removes every matching row. Because matching is
 * exact, every caller must shape numbers the same way; the tests store and look up the last ten
 * digits, as in 9876543210 for +91 98765 43210. Nothing keeps numbers unique, so a second
 * addContact for one number leaves two rows.
 */
package com.king.photo.callerid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the photo chosen for each contact, keyed by the phone number the caller gives.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";
    /**
     * KEY_PATH names the video_path column, but the values stored in it are photo file paths, such
     * as the cropped images the tests save.
     */
    private static final String KEY_ID = "id", KEY_NAME = "name", KEY_PH_NO = "phone_number", KEY_PATH = "video_path";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it when addContact leaves it out.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT," + KEY_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating the table loses every stored caller photo whenever
        // DATABASE_VERSION changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    public void addContact(ContactData contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getPhoneNumber());
        values.put(KEY_PATH, contact.getVideoPath());

        // No id is put, so the row gets the next rowid. insert returns -1 on failure, and this
        // method does not check it.
        getWritableDatabase().insert(TABLE_CONTACTS, null, values);
    }

    // Returns null when no row holds this number
    public ContactData getContact(String number) {
        // The number is bound through the ? argument and matched as exact text, so +919876543210
        // does not find a row stored as 9876543210.
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS, new String[]{KEY_ID, KEY_NAME, KEY_PH_NO, KEY_PATH},
                KEY_PH_NO + "=?", new String[]{number}, null, null, null);
        ContactData contact = null;
        if (cursor.moveToFirst()) {
            // Columns are read by position, so they follow the projection order: id, name, number,
            // path.
            contact = new ContactData(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
        // The cursor is closed whether or not a row was found; only the built ContactData leaves
        // the method.
        cursor.close();
        return contact;
    }

    public void deleteContact(String number) {
        // Removes all rows holding this exact string, including duplicates. An unknown number
        // deletes nothing.
        getWritableDatabase().delete(TABLE_CONTACTS, KEY_PH_NO + "=?", new String[]{number});
    }
}
