/*
 * Drives ContactsListActivity under Robolectric against a database seeded with three checked
 * contacts, then checks what taps, the select-all box, search queries and the Done menu item leave
 * on screen and in DataBaseHandler. The helpers open the screen with the main looper drained and
 * find its list, a row's check box and the selected-count header. selectedNames reads back what
 * the database reports as selected, so each assertion can set the screen beside the stored state.
 */
package com.quavanix.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Choosing contacts on the list screen, searching it, and Done. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
	DataBaseHandler db;

	@Before
	public void setUp() {
		// AsyncTask background work runs inline on the calling thread; what it posts back to the
		// main looper still waits for the idle in open.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		db = new DataBaseHandler(RuntimeEnvironment.getApplication());
		// Each contact is stored with check value "1", and the tests address them by id in insert
		// order: update("3", false) unchecks Cy Young.
		db.insertContactList("Ann Smith", "9876543210", "", "1");
		db.insertContactList("Bob Jones", "9123456780", "", "1");
		db.insertContactList("Cy Young", "9000000000", "", "1");
	}

	static ContactsListActivity open() {
		ContactsListActivity list = Robolectric.buildActivity(
				ContactsListActivity.class).setup().get();
		// Drains queued main-looper work so the rows and header show the database before the test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static ListView rows(ContactsListActivity list) {
		return (ListView) list.findViewById(R.id.listView);
	}

	static CheckBox box(ContactsListActivity list, int row) {
		// getChildAt indexes the laid-out child views, not adapter positions, so row 0 is the
		// first row on screen.
		return (CheckBox) rows(list).getChildAt(row).findViewById(R.id.checkBoxName);
	}

	static String header(ContactsListActivity list) {
		TextView header = (TextView) list.findViewById(R.id.totalNumberOfItemSelected);
		// A hidden header reads as "", so the none-selected case compares with the empty string.
		return header.getVisibility() == View.VISIBLE ? header.getText().toString() : "";
	}

	List<String> selectedNames() {
		List<String> names = new ArrayList<String>();
		// Names come in the order getSelectedContacts returns them.
		for (ContactsController contact : db.getSelectedContacts()) {
			names.add(contact.getName());
		}
		return names;
	}

	@Test
	public void tapsAndSelectAllAreStoredAndCounted() {
		// With Cy unchecked, the screen opens at "2 contacts selected" and select-all clear.
		db.update("3", false);
		ContactsListActivity list = open();
		CheckBox selectAll = (CheckBox) list.findViewById(R.id.checkSelectAll);
		assertEquals("2 contacts selected", header(list));
		assertFalse(selectAll.isChecked());

		ListView rows = rows(list);
		// A row tap flips the same flag as the row's box: Ann goes from checked to unchecked.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertFalse(box(list, 0).isChecked());
		box(list, 2).performClick();
		// After Ann is unchecked and Cy checked, Bob and Cy are selected, and getCount reports 2
		// while three contacts stay stored.
		assertEquals("[Bob Jones, Cy Young]", selectedNames().toString());
		assertEquals(2, db.getCount());
		assertEquals("2 contacts selected", header(list));

		// A second screen built from the same database shows the taps were stored, not only drawn.
		ContactsListActivity again = open();
		assertFalse(box(again, 0).isChecked());
		assertTrue(box(again, 2).isChecked());

		// selectAll belongs to the first screen; two clicks check every stored contact, then clear
		// them all and hide the header.
		selectAll.performClick();
		assertEquals(3, selectedNames().size());
		assertEquals("3 contacts selected", header(list));
		selectAll.performClick();
		assertEquals(0, selectedNames().size());
		assertEquals("", header(list));
	}

	@Test
	public void typingKeepsContactsWhoseNameOrNumberHoldsIt() throws Exception {
		// Number "5" matches neither "jon" nor "987", so the fourth contact only shows up for the
		// empty query and the "mi" search.
		db.insertContactList("Zed Mia", "5", "", "1");
		ContactsListActivity list = open();
		SearchView search = (SearchView) shadowOf(list).getOptionsMenu()
				.findItem(R.id.action_search).getActionView();

		// Filtering follows each change of text: "jon" matches Bob Jones by name, "987" matches
		// Ann Smith by number, and "" restores all four.
		search.setQuery("jon", false);
		assertEquals(1, rows(list).getCount());
		assertEquals("Bob Jones", rows(list).getItemAtPosition(0).toString());
		search.setQuery("987", false);
		assertEquals(1, rows(list).getCount());
		assertEquals("Ann Smith", rows(list).getItemAtPosition(0).toString());
		search.setQuery("", false);
		assertEquals(4, rows(list).getCount());

		// Submitting keeps, of the typed matches, the names with a word that starts with it.
		search.setQuery("mi", true);
		// The submitted result may arrive after setQuery returns, so the loop polls up to 100
		// times, 10 ms apart, draining the looper each time; typed alone, "mi" would keep both Ann
		// Smith and Zed Mia.
		for (int wait = 0; wait < 100 && rows(list).getCount() != 1; wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, rows(list).getCount());
		// The row view is built straight from the adapter instead of being read from a laid-out
		// child.
		View row = rows(list).getAdapter().getView(0, null, rows(list));
		assertEquals("Zed Mia", ((TextView) row.findViewById(R.id.textViewcontactName))
				.getText().toString());
	}

	@Test
	public void doneNeedsACheckedContactAndThenOpensMessaging() {
		// With nothing selected, Done shows a toast and starts nothing; checking Bob in row 1 is
		// enough for it to start SMSMangerActivity.
		db.updateAll(false);
		ContactsListActivity list = open();
		shadowOf(list).clickMenuItem(R.id.menu_done);
		assertEquals("Please select the contacts", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		box(list, 1).performClick();
		shadowOf(list).clickMenuItem(R.id.menu_done);
		assertEquals(SMSMangerActivity.class.getName(), shadowOf(list)
				.getNextStartedActivity().getComponent().getClassName());
	}
}
