/*
 * Shows the rows of the contacts table as a checkable list, writes each check change back to the
 * table, narrows the list as search text is typed, and opens SMSMangerActivity once at least one
 * contact is checked. onCreate reads the table once for the header count, then starts
 * GettingContactOperation, whose onPostExecute calls displayContactsInfo to read the table again,
 * sort it and attach MyExcelCustomAdapter; until then dataAdapter is null. The listeners, the
 * adapter and done() share primaryContactsList, dataAdapter, selectedRowNo and selectAll, and the
 * adapter's count refresh keeps the header text and select-all box in step with the selection.
 */
package com.quavanix.shooter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsListActivity extends Activity {
	/**
	 * Replaced whenever displayContactsInfo or the search listener builds a new adapter, so
	 * listeners and done() always reach the current one through this field.
	 */
	MyExcelCustomAdapter dataAdapter = null;
	private ActionMode mMode;
	CheckBox selectAll;
	/**
	 * Full list read from the table; the search listener always filters from this list, never from
	 * the adapter's current rows.
	 */
	List<ContactsController> primaryContactsList;
	DataBaseHandler dbHandler = null;
	TextView selectedRowNo;
	/**
	 * Holds the contact last visited by displayContactsInfo's loop.
	 */
	ContactsController contactsController;
	ListView contactListView;

	boolean showActionMode = true;
	int checkboxCount = 0;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imported_contacts_list);
		setTitle("Contacts");

		// Created before the task starts, because displayContactsInfo and every listener use it.
		dbHandler = new DataBaseHandler(this);

		selectedRowNo = (TextView) findViewById(R.id.totalNumberOfItemSelected);
		// doInBackground does no work, so this shows the spinner and then builds the list on the
		// UI thread in onPostExecute.
		new GettingContactOperation().execute();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		primaryContactsList = dbHandler.getContacts();
		// At first the header shows the total row count; displayContactsInfo replaces it with
		// the checked count once the list is built.
		selectedRowNo.setText(String.valueOf(primaryContactsList.size())
				+ " contacts selected");

		selectAll = (CheckBox) findViewById(R.id.checkSelectAll);
		// Sets every contact in primaryContactsList to the header box's state, repaints, writes
		// the same value to every row with updateAll, then recounts. The adapter's list holds
		// these same objects, so the flags set here are what it draws and counts.
		selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox headerCheckBox = (CheckBox) v;

				for (ContactsController obj : primaryContactsList) {
					obj.setSelected(headerCheckBox.isChecked());
				}
				dataAdapter.notifyDataSetChanged();
				dbHandler.updateAll(headerCheckBox.isChecked());
				dataAdapter.showSelectedContactsCount();

			}
		});
	}

	/**
	 * Reads the table again, sorts by name, copies each stored check text into the selected flag,
	 * then attaches a new adapter and a row click listener.
	 */
	public void displayContactsInfo() {

		primaryContactsList = dbHandler.getContacts();

		if (primaryContactsList.size() > 0) {
			// String.compareTo orders by character code, so "Zoe" sorts before "adam".
			Collections.sort(primaryContactsList,
					new Comparator<ContactsController>() {
						public int compare(ContactsController c1,
								ContactsController c2) {
							return c1.getName().compareTo(c2.getName());
						}
					});
		}

		for (int i = 0; i < primaryContactsList.size(); i++) {
			contactsController = primaryContactsList.get(i);
			String checked = contactsController.getCheckedStatus();
			boolean checkedBool = getBool(checked);
			contactsController.setSelected(checkedBool);
			Log.d("id", "" + contactsController.getId());
		}

		dataAdapter = new MyExcelCustomAdapter(this,
				R.layout.inflate_excel_data, primaryContactsList);
		contactListView = (ListView) findViewById(R.id.listView);

		contactListView.setAdapter(dataAdapter);
		dataAdapter.showSelectedContactsCount();
		// A tap anywhere on a row toggles that contact, mirrors the state onto the row's checkbox
		// through the ViewHolder tag set in getView, stores it with update keyed by the contact
		// id, then recounts.
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// getItem reads ArrayAdapter's own list, which holds the same objects as
				// secondaryContactsList.
				ContactsController contact = dataAdapter.getItem(position);
				contact.toggleSelected();
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				Log.d("viewHolder", (viewHolder + ""));
				viewHolder.getCheckBox().setChecked(contact.isSelected());
				String id1 = String.valueOf(contact.getId());
				dbHandler.update(id1, viewHolder.getCheckBox()
						.isChecked());
				dataAdapter.showSelectedContactsCount();
			}
		});
	}

	/**
	 * The text "false", or the "0" that update stores for false, gives false; any other text gives
	 * true. A null text makes equals throw, and the catch lets that case return true as well.
	 */
	private boolean getBool(String checked) {
		try {
			if (checked.equals("false") || checked.equals("0")) {
				return false;
			}
		} catch (Exception e) {
		}
		return true;

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		SearchManager searchManger = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Ties the action bar SearchView to this activity's searchable configuration.
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setSearchableInfo(searchManger.getSearchableInfo(this
				.getComponentName()));
		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submit passes the query to ArrayAdapter's built-in filter, which matches against
				// each item's toString text; typing goes through onQueryTextChange instead.
				dataAdapter.getFilter().filter(query);
				System.out.println("on query submit: " + query);
				return false;
			}

			// Rebuilds the visible list on every keystroke from primaryContactsList, keeping each
			// contact whose name or phone number contains the query.
			@SuppressLint("DefaultLocale")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onQueryTextChange(String queryText) {
				try {
					String s = queryText.toLowerCase();
					ArrayList<ContactsController> myCurrentList = new ArrayList<ContactsController>();
					for (ContactsController contactObject : primaryContactsList) {
						String toCompare = contactObject.getName().toLowerCase();
						String toComparePhoneNo = contactObject.getPhoneNo()
								.toLowerCase();
						// An empty query is found in every text, so it keeps every contact.
						if (toCompare.indexOf(s) != -1
								|| toComparePhoneNo.indexOf(s) != -1) {
							myCurrentList.add(contactObject);
						}
					}
					// A new adapter is built over the matches rather than filtering the old one,
					// so the count refresh and done() see only these contacts.
					dataAdapter = new MyExcelCustomAdapter(
							ContactsListActivity.this,
							R.layout.inflate_excel_data, myCurrentList);
					contactListView.setAdapter(dataAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		searchView.setOnQueryTextListener(textChangeListener);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts as Back, and menu_done runs done().
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_done:
			done();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	/** Shows a progress dialog, then displays the stored contacts **/
	public class GettingContactOperation extends
			AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ContactsListActivity.this);
			pDialog.setTitle("Processing...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Getting contacts ..Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns null without work; the table is read in onPostExecute instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Builds the list on the UI thread, then dismisses the spinner shown in onPreExecute.
			displayContactsInfo();

			pDialog.dismiss();
		}
	}

	/**
	 * The selected count reads secondaryContactsList, a copy of the list passed in, and getView
	 * reads ArrayAdapter's own list, which its filter narrows. Both hold the same
	 * ContactsController objects, so a flag set anywhere is seen here.
	 */
	private class MyExcelCustomAdapter extends ArrayAdapter<ContactsController> {

		private ArrayList<ContactsController> secondaryContactsList;

		public MyExcelCustomAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public MyExcelCustomAdapter(Context context, int textViewResourceId,
				List<ContactsController> contactsArray) {
			super(context, textViewResourceId, contactsArray);
			this.secondaryContactsList = new ArrayList<ContactsController>();
			this.secondaryContactsList.addAll(contactsArray);
		}

		/**
		 * Inflates a row only when no recycled view is offered, caching its views in a ViewHolder
		 * kept as the row's tag; recycled rows reuse that holder. Each call binds name, phone and
		 * checked state, and re-tags the checkbox with the current contact.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			try {
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(R.layout.inflate_excel_data, null);

					holder = new ViewHolder();
					holder.NametextView = (TextView) convertView
							.findViewById(R.id.textViewcontactName);
					holder.phoneNoTextView = (TextView) convertView
							.findViewById(R.id.textViewMobileNo);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.checkBoxName);
					convertView.setTag(holder);

					// Attached once per inflated row, so it must find its contact through the
					// checkbox tag, which getView updates each time the row is reused.
					holder.checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						@SuppressLint("NewApi")
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							ContactsController contacts = (ContactsController) cb
									.getTag();
							contacts.setSelected(cb.isChecked());
							String id1 = String.valueOf(contacts.getId());
							dbHandler.update(id1,
									cb.isChecked());
							showSelectedContactsCount();

						}
					});
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// getItem reads the rows the built-in filter left, which the list counts.
				ContactsController contacts = getItem(position);
				holder.NametextView.setText(contacts.getName());
				holder.phoneNoTextView.setText(contacts.getPhoneNo());
				holder.checkBox.setChecked(contacts.isSelected());
				holder.checkBox.setTag(contacts);
				Log.e("checkedStatus", contacts.isSelected() + "");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Counts checked contacts in this adapter's list only. Select-all is ticked only when
		 * every listed contact is checked, and the text is hidden when the count is 0. Example: 3
		 * of 3 checked ticks select-all; an empty list gives 0 == 0, which also ticks it and hides
		 * the text.
		 */
		protected void showSelectedContactsCount() {
			int count = 0;
			for (ContactsController obj : secondaryContactsList) {
				if (obj.isSelected()) {
					count++;
				}
			}
			Log.e("Count Status", String.valueOf(count));
			selectedRowNo.setText(String.valueOf(count)
					+ " contacts selected");
			if (count == secondaryContactsList.size()) {
				selectAll.setChecked(true);
			} else {
				selectAll.setChecked(false);
			}

			if (count == 0) {
				selectedRowNo.setVisibility(View.GONE);
			} else {
				selectedRowNo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Row views cached per inflated row; getCheckBox lets the row click listener reach the
	 * checkbox through the view tag.
	 */
	private class ViewHolder {
		TextView NametextView;
		CheckBox checkBox;
		TextView phoneNoTextView;

		public CheckBox getCheckBox() {
			return checkBox;
		}
	}

	/**
	 * Counts checked contacts in the current adapter's list, which after a search holds only the
	 * matches. With none it shows a toast; otherwise it opens SMSMangerActivity with no extras on
	 * the intent.
	 */
	public void done() {
		int count = 0;
		for (ContactsController obj : dataAdapter.secondaryContactsList) {
			if (obj.isSelected())
				count++;
		}
		if (count == 0) {
			Toast.makeText(getApplicationContext(), "Please select the contacts",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(getApplicationContext(), SMSMangerActivity.class);
			startActivity(i);
		}
	}
}
