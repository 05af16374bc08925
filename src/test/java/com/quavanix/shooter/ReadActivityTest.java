/*
 * Writes CSV, XLS and unreadable files to external storage, opens ReadActivity on each and imports
 * through the gestures a user makes: long-press a heading button, move over a basket, lift. The
 * helpers find a heading by its text in the heading table, build touch events at a view's
 * on-screen centre, and press Submit, then read back every stored contact. Each test then checks
 * the table layout, the basket labels and what DataBaseHandler holds after Submit.
 */
package com.quavanix.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Importing a file's two columns by dragging its headings onto the baskets. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

	@Before
	public void setUp() {
		// Storage is marked mounted before any test writes under getExternalStorageDirectory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	static ReadActivity open(File file) {
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class,
				new Intent().putExtra("filename", file.getAbsolutePath()))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return read;
	}

	static Button heading(ReadActivity read, String text) {
		TableLayout table = (TableLayout) read.findViewById(R.id.tableFields);
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				// Every cell of the heading table is cast to Button, so a cell of any other type
				// fails here with a ClassCastException.
				if (((Button) row.getChildAt(c)).getText().toString().equals(text)) {
					return (Button) row.getChildAt(c);
				}
			}
		}
		// The message names the missing text, so a renamed or absent heading is easy to spot.
		throw new AssertionError(text + " is no heading");
	}

	static void touch(View view, int action, View over) {
		int[] at = new int[2];
		over.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		// The event goes straight to view, so its raw position is over's on-screen centre, the
		// position DragDropSimpleManager hit-tests: a basket at (100, 400) sized 200 by 80 is
		// touched at (200, 440).
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0]
				+ over.getWidth() / 2, at[1] + over.getHeight() / 2, 0));
	}

	/** Long-presses the heading, moves the finger onto the basket and lifts it there. */
	static void drag(ReadActivity read, String text, int basket) {
		Button button = heading(read, text);
		// Long press, move, then lift, in that order: in DragDropSimpleManager the move enters the
		// basket and a lift inside it drops there.
		button.performLongClick();
		touch(button, MotionEvent.ACTION_MOVE, read.findViewById(basket));
		touch(button, MotionEvent.ACTION_UP, read.findViewById(basket));
	}

	static List<ContactsController> submit(ReadActivity read) {
		read.findViewById(R.id.btnSubmit).performClick();
		// Drains the looper so the import and the screen it starts have run before the contacts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return new DataBaseHandler(read).getContacts();
	}

	@Test
	public void csvHeadingsDraggedToTheBasketsImportOneContactPerLine()
			throws Exception {
		FileWriter out = new FileWriter(file("people.csv"));
		out.write("Name,City,Mobile,Email,Zip,Note\nAnn Smith,Pune,9876543210,a@x,1,-\n"
				+ "Bob Jones,Goa,9123456780,b@x,2,-\n");
		out.close();
		ReadActivity read = open(file("people.csv"));
		// This row is stored after opening and before Submit, and the later size of 2 shows the
		// import replaced it instead of adding to it.
		new DataBaseHandler(read).insertContactList("Old", "1", "", "1");

		TableLayout table = (TableLayout) read.findViewById(R.id.tableFields);
		// Six headings are laid out as a first row of four buttons and a second row of two.
		assertEquals(4, ((TableRow) table.getChildAt(0)).getChildCount());
		assertEquals(2, ((TableRow) table.getChildAt(1)).getChildCount());

		drag(read, "Name", R.id.btnName);
		drag(read, "Mobile", R.id.btnphNumber);
		// A drop labels each basket with the dragged heading's text.
		assertEquals("Name", ((Button) read.findViewById(R.id.btnName)).getText().toString());
		assertEquals("Mobile", ((Button) read.findViewById(R.id.btnphNumber)).getText().toString());

		List<ContactsController> stored = submit(read);
		// Only the Name and Mobile columns reach the database, one contact per data line in file
		// order, and Submit goes on to the contact list.
		assertEquals(2, stored.size());
		assertEquals("Ann Smith", stored.get(0).getName());
		assertEquals("9876543210", stored.get(0).getPhoneNo());
		assertEquals("Bob Jones", stored.get(1).getName());
		assertEquals("9123456780", stored.get(1).getPhoneNo());
		assertEquals(ContactsListActivity.class.getName(), shadowOf(read)
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void xlsPhoneIsStoredAsShownAndAnEmptyCellAsBlank()
			throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("Mobile");
		row.createCell(1).setCellValue("Name");
		row = sheet.createRow(1);
		// A double cell holding 9876543210 comes back as "9876543210", with no ".0" and no
		// exponent.
		row.createCell(0).setCellValue(9876543210d);
		row.createCell(1).setCellValue("Ann Smith");
		// A number typed as text, and a row whose name cell is empty.
		sheet.createRow(2).createCell(0).setCellValue("+91 098-765");
		row = sheet.createRow(3);
		// A text cell keeps its leading zero.
		row.createCell(0).setCellValue("0712345");
		row.createCell(1).setCellValue("Bob");
		FileOutputStream out = new FileOutputStream(file("people.xls"));
		book.write(out);
		out.close();
		ReadActivity read = open(file("people.xls"));

		drag(read, "Name", R.id.btnName);
		drag(read, "Mobile", R.id.btnphNumber);
		List<ContactsController> stored = submit(read);
		// The row with no name cell still yields a contact, stored with "" as its name, so three
		// data rows give three contacts.
		assertEquals(3, stored.size());
		assertEquals("Ann Smith", stored.get(0).getName());
		assertEquals("9876543210", stored.get(0).getPhoneNo());
		assertEquals("", stored.get(1).getName());
		assertEquals("+91 098-765", stored.get(1).getPhoneNo());
		assertEquals("0712345", stored.get(2).getPhoneNo());
	}

	@Test
	public void wrongFormatsAndAnEmptyBasketAreRefused() throws Exception {
		// An empty .xlsx brings a dialog whose message mentions 'save as'; an empty .txt brings
		// the invalid-format toast.
		file("people.xlsx").createNewFile();
		open(file("people.xlsx"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString().contains("'save as'"));

		file("people.txt").createNewFile();
		open(file("people.txt"));
		assertEquals("Invalid file format..", ShadowToast.getTextOfLatestToast());

		FileWriter out = new FileWriter(file("people.csv"));
		out.write("Name,Mobile\nAnn,111\n");
		out.close();
		ReadActivity read = open(file("people.csv"));
		// This row is stored before the failed Submit, so its survival shows a refused import
		// leaves the stored list alone.
		new DataBaseHandler(read).insertContactList("Old", "999", "", "1");
		// Dragged over the Name basket, then lifted outside any basket: nothing is dropped.
		Button name = heading(read, "Name");
		name.performLongClick();
		touch(name, MotionEvent.ACTION_MOVE, read.findViewById(R.id.btnName));
		touch(name, MotionEvent.ACTION_UP, read.findViewById(R.id.btnSubmit));
		drag(read, "Mobile", R.id.btnphNumber);

		List<ContactsController> stored = submit(read);
		// With the Name basket still empty, Submit shows this toast and stores nothing.
		assertEquals("Please drag contact name and mobile number to matched basket",
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored.size());
		assertEquals("Old", stored.get(0).getName());
	}
}
