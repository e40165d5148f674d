package com.gardanex.ingenium.yourcoaching;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone entries of the device's contacts (display name and number) through the
 * ContentResolver; the app keeps no database of its own.
 */
public class DatabaseAdapter {
    Context context;

    public DatabaseAdapter(Context context) {
        this.context = context;
    }

    public List<SelectUserModel> getData() {
        List<SelectUserModel> list = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers yields two
        // entries. Sorting by display name sets the order the page receives.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 0 is the display name, 1 is the number.
                list.add(new SelectUserModel(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        // When the query returns null the list is empty, not null.
        return list;
    }
}
