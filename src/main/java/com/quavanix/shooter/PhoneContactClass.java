package com.quavanix.shooter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Reads the phone's contacts, one per phone number, into the contacts table in place of the
 * stored ones.
 */
public class PhoneContactClass {

	public void getPhoneContacts(ContentResolver contentResolver, Context context) {
		Cursor phones = contentResolver.query(Phone.CONTENT_URI, new String[] {
				Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (phones == null) {
			return;
		}
		DataBaseHandler dbHandler = new DataBaseHandler(context);
		dbHandler.deleteAll();
		// Stored as the file import stores them: empty salutation, checked value "1".
		while (phones.moveToNext()) {
			dbHandler.insertContactList(phones.getString(0),
					phones.getString(1), "", "1");
		}
		phones.close();
	}
}
