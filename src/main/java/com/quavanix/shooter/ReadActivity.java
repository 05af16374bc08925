/*
 * Lets the user choose which column of a chosen .xls or .csv file holds contact names and which
 * holds phone numbers, then imports those two columns into the contact database. onCreate reads
 * only the heading row of the file named by the intent's "filename" extra and shows each heading
 * as a button. A long press stores the heading in DRAG and starts a drag, and a drop onto one of
 * the two basket buttons copies DRAG into that basket's text. Submit clears stored contacts and
 * runs an AsyncTask whose background step reopens the file, finds each basket's column by its
 * heading text, inserts every later row, then opens the contacts list. The baskets' text is the
 * only link between the drag step and the import step.
 */
package com.quavanix.shooter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The two interface handlers below return false; the heading buttons get their own anonymous
 * long-click listeners instead.
 */
public class ReadActivity extends Activity implements
		View.OnLongClickListener, View.OnTouchListener {

	Button btnName;
	Button btnPhoneNumber;
	Button btnSubmit;
	/**
	 * Full path taken from the launching intent; its lower-cased ending picks the reader here in
	 * onCreate and again on submit.
	 */
	String filename = "";
	DataBaseHandler dbHandler;
	/**
	 * Heading of the button most recently long-pressed; the drop listener writes it into whichever
	 * basket receives the drop, so it is set before startDragging is called.
	 */
	String DRAG = "";
	/** The spinner of the running import, closed at onDestroy. */
	ProgressDialog readDialog;

	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_and_drag_and_drop);
		setTitle("Drag and Drop");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		dbHandler = new DataBaseHandler(this);

		// The launching intent must carry extras with a "filename" string, since the lower-case
		// checks below call methods on it.
		filename = getIntent().getExtras().getString("filename");

		Log.d("path", filename);
		// The xls test comes first but cannot catch an .xlsx name, which ends in "lsx"; such files
		// reach the third branch and get the dialog that leads back to recipient selection.
		if (filename.toLowerCase().endsWith("xls")) {
			readExcelfirstRow(ReadActivity.this, filename);
		} else if (filename.toLowerCase().endsWith("csv")) {
			readCsvFirstRow(ReadActivity.this, filename);
		} else if (filename.toLowerCase().endsWith("xlsx")) {
			showError("Please 'save as' your excel file for this format (Excel 97-2003 workbook or .xls) !");  
		} else {
			Toast.makeText(getApplicationContext(), "Invalid file format..", Toast.LENGTH_LONG).show();
		}

		// The manager is initialised before the baskets are registered as drop zones; both baskets
		// share one listener, which tells them apart by view id.
		DragDropSimpleManager.getInstance().init(this);

		btnName = (Button) findViewById(R.id.btnName);
		btnPhoneNumber = (Button) findViewById(R.id.btnphNumber);
		DragDropSimpleManager.getInstance().addDropZone(btnName,
				dropZoneListner);
		DragDropSimpleManager.getInstance().addDropZone(btnPhoneNumber,
				dropZoneListner);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A basket's text is empty until the drop listener sets it, so an empty text means
				// no heading was dropped there yet.
				if (btnName.getText().toString().equals("")
						|| btnPhoneNumber.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please drag contact name and mobile number to matched basket", Toast.LENGTH_LONG).show();
				} else {
					// Stored contacts are cleared only when an import goes ahead.
					if (filename.toLowerCase().endsWith("xls")) {
						dbHandler.deleteAll();
						new ExcelReadOperation().execute();
					} else if (filename.toLowerCase().endsWith("csv")) {
						dbHandler.deleteAll();
						new CSVReadOperation().execute();
					} else if (filename.toLowerCase().endsWith("xlsx")) {
						showError("Please 'save as' your excel file for this format (Excel 97-2003 workbook or .xls) !");  
					} else {
						Toast.makeText(getApplicationContext(),
								"Invalid file format..", Toast.LENGTH_LONG)
								.show();
					}

				}
			}
		});

	}

	/**
	 * Runs on the worker thread of CSVReadOperation. Column positions come from exact matches of
	 * the basket texts against the heading line, and each later line gives one contact with an
	 * empty salutation and checked value "1". Any exception is printed and the method still goes
	 * on to the contacts list, so the list shows whatever rows were inserted before the failure.
	 */
	protected void readCSVFullFile() {
		Integer columnNameId;
		Integer columnPhoneId;
		String columnName = btnName.getText().toString();
		String columnPhoneNo = btnPhoneNumber.getText().toString();
		System.out.println(columnName);
		System.out.println(columnPhoneNo);
		List<String[]> nameList = new ArrayList<String[]>();
		try {
			CSVReader reader = new CSVReader(new FileReader(filename));

			// The first line holds the headings and is consumed here, so the loop below starts at
			// the first data line.
			String[] firstRow = reader.readNext();
			List<String> firstRowList = Arrays.asList(firstRow);
			// indexOf returns the first match, so with repeated headings the leftmost one wins;
			// for example, headings Name,Phone,Name give 0 for Name.
			columnNameId = firstRowList.indexOf(columnName);
			columnPhoneId = firstRowList.indexOf(columnPhoneNo);
			Log.d("index ", "" + columnNameId);
			Log.d("index ", "" + columnPhoneId);
			String nextLine[];
			while ((nextLine = reader.readNext()) != null) { 
				String setContactName = nextLine[columnNameId];
				String setPhoneNo = nextLine[columnPhoneId];
				String salutation = "";
				String checkedValue = "1";
				dbHandler.insertContactList(setContactName, setPhoneNo,
						salutation, checkedValue);
			}
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent i = new Intent(getApplicationContext(),
				ContactsListActivity.class);
		startActivity(i);
		finish();

	}

	/**
	 * Builds one draggable button per field of the first CSV line and places them in rows of the
	 * tableFields layout. The reader is closed once the headings are read, because the import
	 * opens the file again.
	 */
	private void readCsvFirstRow(Context context, String filenamepath) {
		TableLayout tl = (TableLayout) findViewById(R.id.tableFields);
		TableRow newRow = new TableRow(ReadActivity.this);
		newRow.setPadding(0, 5, 0, 0);
		newRow.setGravity(Gravity.CENTER);

		// Headings are read when storage is mounted, read-write or read-only. Otherwise this is
		// only logged.
		if (isExternalStorageAvailable() || isExternalStorageReadOnly()) {
			try {

				CSVReader reader = new CSVReader(new FileReader(filenamepath));
				String buttonNames;
				String[] firstRow = reader.readNext();
				int length = firstRow.length;
				for (int i = 0; i < length; i++) {
					System.out.println(firstRow[i]);
					buttonNames = firstRow[i];
					// Text and tag both hold the heading; the long-press handler reads the tag to
					// set DRAG.
					Button buttonView = new Button(ReadActivity.this);
					TableRow.LayoutParams param = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					param.setMargins(5, 5, 5, 5);
					buttonView.setLayoutParams(param);
					buttonView.setText(buttonNames);
					buttonView.setTag(buttonNames);
					buttonView.setTextColor(getResources().getColor(
							R.color.DarkCyan));
					buttonView.setTextSize(15);
					buttonView.setBackgroundResource(R.drawable.file);
					newRow.addView(buttonView);

					// i counts from 0, so each row closes after four headings, as in the .xls
					// screen. Six headings give rows of 4 and 2.
					if ((i + 1) % 4 == 0) {
						tl.addView(newRow);

						newRow = new TableRow(ReadActivity.this);
						newRow.setPadding(0, 15, 0, 15);
						newRow.setGravity(Gravity.CENTER);
					}

					buttonView.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							String fieldName = (String) v.getTag();
							Log.d("Field Name", fieldName);
							DRAG = fieldName;
							DragDropSimpleManager.getInstance().startDragging(
									v, 0);
							// Returning false reports the long press as not consumed.
							return false;
						}
					});

				}
				// Adds the last, possibly partial row. When the heading count is a multiple of
				// four this row is empty; for example, eight headings give two full rows and then
				// one empty row.
				tl.addView(newRow);
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.w("FileUtils", "Storage not available or read only");
		}

	}

	/**
	 * Runs on the worker thread of ExcelReadOperation and reads only the first sheet. Both ids
	 * start at 0, so a basket text that matches no heading selects the first column. The counter i
	 * skips row 0, the heading row, and every later row gives one contact with an empty salutation
	 * and checked value "1". As in the CSV import, an exception is printed and the contacts list
	 * still opens.
	 */
	public void readExcelFullFile() {
		Integer columnNameId;
		Integer columnPhoneId;
		String contactName = btnName.getText().toString();
		String contactNumber = btnPhoneNumber.getText().toString();

		try {
			FileInputStream myInput = new FileInputStream(filename);
			Workbook workBook = new HSSFWorkbook(myInput);
			Sheet sheet = workBook.getSheetAt(0);
			Row firstRow = sheet.getRow(0);
			columnNameId = 0;
			columnPhoneId = 0;
			// Iterating a POI row visits only the cells that exist. Because of the else-if, a
			// heading that matches the name basket is never also tested against the phone basket.
			for (Cell cell : firstRow) {
				// toString is the text the heading buttons show, numeric headings included.
				if (cell.toString().equals(contactName)) {
					columnNameId = cell.getColumnIndex();

				} else if (cell.toString().equals(contactNumber)) {
					columnPhoneId = cell.getColumnIndex();

				}
			}
			Log.d("ColumnnameID", "" + columnNameId); 
			Log.d("columnphoneID", "" + columnPhoneId);

			if (columnNameId != null && columnPhoneId != null) {
				int i = 0;
				// i counts rows in the order the sheet yields them, and the first one is taken as
				// the heading row.
				for (Row row : sheet) {
					if (i > 0) {
						// An empty cell reads as blank text, as an empty CSV field does.
						Cell nameCell = row.getCell(columnNameId,
								Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
						Cell phoneNoCell = row.getCell(columnPhoneId,
								Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
						Log.d("Name Value", "" + nameCell.toString());
						Log.d("Phone Value", "" + phoneNoCell.toString());
						String setContactName = nameCell.toString();
						String PhoneNo = phoneNoCell.toString();
						DecimalFormat pattern = new DecimalFormat(
								"#,#,#,#,#,#,#,#,#,#");

						// DecimalFormat.parse returns a Long for a whole value, so a numeric cell
						// shown as 9.87654321E9 is stored as 9876543210 without a decimal point.
						// A text cell, such as 0712 345-678 or +91..., is stored as written.
						String setPhoneNo = phoneNoCell.getCellType() == CellType.NUMERIC
								? String.valueOf(pattern.parse(PhoneNo)) : PhoneNo;
						String salutation = "";
						String checkedValue = "1";
						dbHandler.insertContactList(setContactName, setPhoneNo,
								salutation, checkedValue);

					}
					i++;

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent i = new Intent(getApplicationContext(),
				ContactsListActivity.class);
		startActivity(i);
		finish();

	}

	/**
	 * Builds the heading buttons from row 0 of the first sheet of an .xls workbook, four to a
	 * table row. getLastCellNum is one past the last cell's index, so the 1-based loop visits
	 * indexes 0 to length-1; for example, cells in columns A to E give length 5 and five buttons.
	 */
	private void readExcelfirstRow(Context context, String filename) {
		TableLayout tl = (TableLayout) findViewById(R.id.tableFields);
		TableRow newRow = new TableRow(ReadActivity.this);
		newRow.setPadding(0, 5, 0, 0);
		newRow.setGravity(Gravity.CENTER);

		if (isExternalStorageAvailable() || isExternalStorageReadOnly()) {
			try {

				FileInputStream myInput = new FileInputStream(
						new File(filename));
				String buttonName;

				Workbook workBook = new HSSFWorkbook(myInput);
				Sheet sheet = workBook.getSheetAt(0);
				Row firstRow = sheet.getRow(0);

				int length = firstRow.getLastCellNum();

				for (int i = 1; i <= length; i++) {
					// A missing heading cell gives a blank button, and the later headings follow it.
					Cell cell = firstRow.getCell(i - 1,
							Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);

					Log.d("cellValue", "" + cell.toString());

					buttonName = cell.toString();
					Button buttonView = new Button(ReadActivity.this);
					TableRow.LayoutParams param = new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					param.setMargins(5, 5, 5, 5);
					buttonView.setLayoutParams(param);
					buttonView.setText(buttonName);
					buttonView.setTag(buttonName);
					buttonView.setTextColor(getResources().getColor(
							R.color.DarkCyan));
					buttonView.setTextSize(12);
					buttonView.setBackgroundResource(R.drawable.file);
					newRow.addView(buttonView);

					// i is 1-based here, so rows close after buttons 4, 8 and so on, the same
					// breaks that (i + 1) % 4 gives in the CSV version.
					if (i % 4 == 0) {
						tl.addView(newRow);

						newRow = new TableRow(ReadActivity.this);
						newRow.setPadding(0, 15, 0, 15);
						newRow.setGravity(Gravity.CENTER);
					}

					buttonView.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							String fieldName = (String) v.getTag();
							Log.d("Field Name", fieldName);
							DRAG = fieldName;
							DragDropSimpleManager.getInstance().startDragging(
									v, 0);
							return false;
						}
					});

					// These buttons are never given an id, so the value logged is View.NO_ID.
					int id = buttonView.getId();
					Log.d("ID", "" + id);

				}
				// As in the CSV screen, the final row is added even when it holds no buttons.
				tl.addView(newRow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.w("FileUtils", "Storage not available or read only");
		}

	}

	/* Checks if external storage is mounted read-only */
	public static boolean isExternalStorageReadOnly() {
		// True only for MEDIA_MOUNTED_READ_ONLY; callers pair it with isExternalStorageAvailable,
		// so either mounted state lets the headings be read.
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is mounted */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts here; a read-only mount is reported by
		// isExternalStorageReadOnly instead.
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false reports the touch as not handled.
		return false;
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}

	/**
	 * Shared by both baskets. It copies DRAG, not item, into the basket, so the heading shown is
	 * the last one long-pressed.
	 */
	DragDropSimpleManager.DropZoneListener dropZoneListner = new DragDropSimpleManager.DropZoneListener() {
		@Override
		public void OnDropped(View zone, Object item) {
			// Dispatches on the drop zone's view id; a drop on any other zone falls to the default
			// case and changes nothing.
			switch (zone.getId()) {
			case R.id.btnName:
				((Button) zone).setText(DRAG);
				((Button) zone).setBackgroundResource(R.drawable.bsf);
				// The toast text is the same whatever type item has.
				if (item instanceof String) {
					Toast.makeText(getApplicationContext(),
							"Successfully dragged " + DRAG + " to Name Basket",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"Successfully dragged " + DRAG + " to Name Basket",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnphNumber:
				((Button) zone).setText(DRAG);
				((Button) zone).setBackgroundResource(R.drawable.bsf);
				if (item instanceof String) {
					Toast.makeText(getApplicationContext(),
							"Successfully dragged " + DRAG
									+ " to MobileNo Basket", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							"Successfully dragged " + DRAG
									+ " to MobileNo Basket", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}

		// Entering or leaving a zone gives no feedback here.
		@Override
		public void OnDragZoneLeft(View zone, Object item) {

		}

		@Override
		public void OnDragZoneEntered(View zone, Object item) {

		}
	};

	/**
	 * Shows a cancelable spinner on the UI thread, runs readCSVFullFile in the background and
	 * dismisses the spinner afterward; doInBackground returns null, so onPostExecute receives
	 * null.
	 */
	public class CSVReadOperation extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;
		

		// before start background thread Show Progress Dialog
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ReadActivity.this);
			// Publishing the dialog through readDialog lets onDestroy close it if the screen goes
			// away while the import runs.
			readDialog = pDialog;
			pDialog.setTitle("Processing...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Getting contacts...Please wait...");
			pDialog.setIndeterminate(false);
			// No cancel listener is set, so cancelling with back closes only the spinner while the
			// background import keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Doing in background
		 * */
		@Override
		protected String doInBackground(String... params) {
			readCSVFullFile();
			return null;
		}

		/**
		 * On AsynTask complete
		 * */
		// after completing background task dismiss the progress dialog
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

		}
	}

	/**
	 * Same spinner lifecycle as CSVReadOperation, wrapped around readExcelFullFile instead.
	 */
	public class ExcelReadOperation extends AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		// before start background thread Show Progress Dialog
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ReadActivity.this);
			readDialog = pDialog;
			pDialog.setTitle("Processing...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Getting contacts...Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Doing in background
		 * */
		@Override
		protected String doInBackground(String... params) {
			readExcelFullFile();
			return null;
		}

		/**
		 * On AsynTask complete
		 * */
		// after completing background task dismiss the progress dialog
		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

		}
	}
	
	// A spinner still open when this screen is destroyed, as on rotation, is closed while its
	// window exists; dismissing it later, from onPostExecute, would throw.
	@Override
	protected void onDestroy() {
		// readDialog is never reset to null, so it may still hold a dialog that onPostExecute has
		// already dismissed.
		if (readDialog != null) {
			readDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Shows a one-button info dialog; pressing ok starts SelectRecipientActivity without finishing
	 * this one, so back returns here.
	 */
	public void showError(String message) {
        new AlertDialog.Builder(this).setTitle("Info").setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {  
       @Override
       public void onClick(DialogInterface dialog, int which) { 
    	   startActivity(new Intent(getApplicationContext(),
	    				SelectRecipientActivity.class));
       }  
     }).create().show(); 
   }  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		// The action bar's up arrow, enabled in onCreate, acts like back; any other item goes to
		// the default handling.
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
