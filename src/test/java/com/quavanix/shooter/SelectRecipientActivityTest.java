/*
 * Opens Select Recipients and taps each source button: sample format, CSV through the file
 * explorer, phone contacts and recently used. next checks which activity the last tap started,
 * builds it from the captured intent and drains the looper, so each test follows the intent a
 * user's tap would send.
 */
package com.quavanix.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The recipient sources, tapped from Select Recipients. */
@RunWith(RobolectricTestRunner.class)
public class SelectRecipientActivityTest {
	SelectRecipientActivity select;
	DataBaseHandler db;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Each test gets a new screen and a database handle on it.
		select = Robolectric.buildActivity(SelectRecipientActivity.class)
				.setup().get();
		db = new DataBaseHandler(select);
	}

	<T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void tapEntry(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(text)) {
				// The view passed is null; FileExplorerActivity's click listener reads only the
				// position, through entries.get(position).
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(text + " is not listed");
	}

	@Test
	public void sampleFormatShowsTheSampleLayout() {
		select.findViewById(R.id.btnSampleFormat).performClick();
		TextView sample = (TextView) shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The sample's first line shows the expected columns.
		assertTrue(sample.getText().toString().startsWith("Name, Mobile No\n"));
	}

	@Test
	public void csvOpensTheExplorerWhoseFileOpensTheDragAndDropScreen()
			throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "docs");
		folder.mkdir();
		File file = new File(folder, "people.csv");
		file.createNewFile();
		new File(Environment.getExternalStorageDirectory(), "a.txt").createNewFile();

		select.findViewById(R.id.btnCSV).performClick();
		FileExplorerActivity explorer = next(select, FileExplorerActivity.class);
		ListView list = (ListView) ((ViewGroup) explorer
				.findViewById(android.R.id.content)).getChildAt(0);
		// Position 0 is ".." for the storage folder's parent; sorted by path, "a.txt" comes before
		// "docs".
		assertEquals("a.txt", list.getItemAtPosition(1));
		tapEntry(list, "docs/");
		// Inside docs the list is ".." and people.csv.
		assertEquals(2, list.getCount());
		tapEntry(list, "people.csv");

		Intent read = shadowOf(explorer).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), read.getComponent()
				.getClassName());
		// The explorer passes the file's absolute path as the "filename" extra.
		assertEquals(file.getAbsolutePath(), read.getStringExtra("filename"));
	}

	@Test
	public void contactsReplaceTheStoredListWithThePhonesContacts() {
		// Registers a provider under the contacts authority, so the two rows inserted next are
		// what the Contacts button reads through Phone.CONTENT_URI.
		Robolectric.setupContentProvider(PhoneContactsStandInProvider.class,
				ContactsContract.AUTHORITY);
		for (String[] contact : new String[][] { { "Ann", "111" },
				{ "Bob", "222" } }) {
			ContentValues values = new ContentValues();
			values.put(Phone.DISPLAY_NAME, contact[0]);
			values.put(Phone.NUMBER, contact[1]);
			select.getContentResolver().insert(Phone.CONTENT_URI, values);
		}
		// getPhoneContacts calls deleteAll before inserting, so this row is gone afterwards and
		// only the two phone contacts remain.
		db.insertContactList("Old", "999", "", "1");

		select.findViewById(R.id.btnContacts).performClick();
		// Drains the looper so the contact import has run before the started screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		next(select, ContactsListActivity.class);
		List<ContactsController> stored = db.getContacts();
		assertEquals(2, stored.size());
		assertEquals("Ann", stored.get(0).getName());
		// Contacts are stored in cursor order: Ann first, Bob's number second.
		assertEquals("222", stored.get(1).getPhoneNo());
	}

	@Test
	public void recentlyUsedOpensTheStoredListWithItsCheckStates() {
		db.insertContactList("Ann", "111", "", "1");
		db.insertContactList("Bob", "222", "", "1");
		// Unchecks Bob, so the rows show one checked box and then one clear box.
		db.update("2", false);

		select.findViewById(R.id.btnRecentlyUsed).performClick();
		ContactsListActivity list = next(select, ContactsListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(2, rows.getCount());
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(
				R.id.checkBoxName)).isChecked());
		assertFalse(((CheckBox) rows.getChildAt(1).findViewById(
				R.id.checkBoxName)).isChecked());
	}
}
