/*
 * Keeps one SQLite table of contacts, each with a name, phone number, salutation and check-state
 * column. It gives the list screen methods to insert, read, count, clear and change that check
 * state. onCreate makes the schema; raising DATABASE_VERSION makes onUpgrade drop the table and
 * build it again empty. The read methods build a new ContactsController per row by column
 * position, so they depend on the column order set in onCreate.
 */
package com.quavanix.shooter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {

	/**
	 * Any increase runs onUpgrade, which drops every stored contact.
	 */
	public static final int DATABASE_VERSION = 3;
	public static final String DATABASE_NAME = "ShooterDB.db";
	public static final String CONTACTS_TABLENAME = "contacts";
	public static final String CONTACTS_ID = "id";
	public static final String CONTACTS_COLUMN_NAME = "contactName";
	public static final String CONTACTS_COLUMN_PHONENO = "contactPhoneNO";
	public static final String CONTACTS_SALUTATION = "salutation";
	public static final String CONTACTS_IFCHECKED_OR_NOT = "ifcheckedOrNot";
	/**
	 * Set by getContacts and getSelectedContacts to the row being built. Each row gets a new
	 * object, so no two entries in a returned list are the same object.
	 */
	ContactsController contactController;

	public DataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here is what the readers use by index 0 to 4: id, name, phone, salutation,
		// check state. The id is an integer primary key, so SQLite assigns it when insert leaves
		// it out.
		db.execSQL("create table " + CONTACTS_TABLENAME + "("
				+ CONTACTS_ID + " integer primary key," + CONTACTS_COLUMN_NAME
				+ " text," + CONTACTS_COLUMN_PHONENO + " text,"
				+ CONTACTS_SALUTATION + " text," + CONTACTS_IFCHECKED_OR_NOT
				+ " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLENAME);
		Log.d("", "onUpgrade");
		onCreate(db);
	}

	// insert-method (single item). in real life, it can be useful
	// to insert a collection of items
	public void insertContactList(String contactName, String contactPhoneNo,
			String salutation, String checkedValue) {
		// need to get access to the database because we want to write some
		// data...
		SQLiteDatabase database = getWritableDatabase();

		// define the data we want to write
		ContentValues contentValues = new ContentValues();

		// ...what's the field-name and what's the value
		contentValues.put(CONTACTS_COLUMN_NAME, contactName);
		contentValues.put(CONTACTS_COLUMN_PHONENO, contactPhoneNo);
		contentValues.put(CONTACTS_SALUTATION, salutation);
		// checkedValue is stored exactly as the caller passes it.
		contentValues.put(CONTACTS_IFCHECKED_OR_NOT, checkedValue);

		// just do it - write the new row into the contacts
		database.insert(CONTACTS_TABLENAME, null, contentValues);

		// don't forget to close the database-connection!
		database.close();
	}

	/**
	 * Returns rows in the order SQLite yields them; an empty table gives an empty list. The id
	 * comes back as text and is parsed with Integer.parseInt.
	 */
	public List<ContactsController> getContacts() {
		List<ContactsController> contactsArray = new ArrayList<ContactsController>();

		String selectQuery = " SELECT * from " + CONTACTS_TABLENAME;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				contactController = new ContactsController();
				contactController.setId(Integer.parseInt(cursor.getString(0)));
				contactController.setName(cursor.getString(1));
				contactController.setPhoneNo(cursor.getString(2));
				contactController.setSalutation(cursor.getString(3));
				contactController.setCheckedStatus(cursor.getString(4));
				contactsArray.add(contactController	);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contactsArray;
	}

	/**
	 * Maps rows the same way as getContacts, but only rows whose check column equals 1. This is
	 * how a true written through ContentValues by update or updateAll is stored.
	 */
	public List<ContactsController> getSelectedContacts() {
		List<ContactsController> contactsArray = new ArrayList<ContactsController>();

		String selectQuery = " SELECT * FROM " + CONTACTS_TABLENAME
				+ " WHERE ifcheckedOrNot = 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				contactController = new ContactsController();
				contactController.setId(Integer.parseInt(cursor.getString(0)));
				contactController.setName(cursor.getString(1));
				contactController.setPhoneNo(cursor.getString(2));
				contactController.setSalutation(cursor.getString(3));
				contactController.setCheckedStatus(cursor.getString(4));
				contactsArray.add(contactController	);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contactsArray;
	}

	/**
	 * Counts the checked rows, matched as getSelectedContacts matches them. simpleQueryForLong
	 * returns the single COUNT(*) value.
	 */
	public long getCount() {
		String countQuery = " SELECT COUNT(*) FROM " + CONTACTS_TABLENAME
				+ " WHERE ifcheckedOrNot = 1";
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteStatement s = db.compileStatement(countQuery);

		long count = s.simpleQueryForLong();
		s.close();
		return count;
	}

	// Deleting all contacts
	public void deleteAll() {
		// Removes every row, and the table itself stays.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete  from " + CONTACTS_TABLENAME);

		db.close();
	}

	/**
	 * Writes the check state for one id and returns the number of rows changed: 1 if that id
	 * exists, 0 if not. The id is bound as a ? argument.
	 */
	public int update(String id, boolean value) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CONTACTS_IFCHECKED_OR_NOT, value);

		int i = db.update(CONTACTS_TABLENAME, values, CONTACTS_ID + "=?",
				new String[] { id });

		return i;
	}
	public int updateAll(boolean value) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CONTACTS_IFCHECKED_OR_NOT,value);

		// A null where clause updates every row, so this returns the table's row count.
		int i = db.update(CONTACTS_TABLENAME, values, null,null);
		return i;
	}
}
