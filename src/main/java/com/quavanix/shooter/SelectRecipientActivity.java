package com.quavanix.shooter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Offers the recipient sources: a file chosen in the file explorer, the phone's contacts, or the
 * recently used list.
 */
public class SelectRecipientActivity extends Activity {
	/** The spinner of the running contacts read, closed at onDestroy. */
	ProgressDialog contactsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_recipient);
		setTitle("Select Recipients");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Attach listner to Excel button
		Button btnFromExcel = (Button) findViewById(R.id.btnExcel);
		// The Excel and CSV buttons open the same file explorer, and neither passes a file type.
		btnFromExcel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent fromExcel = new Intent(getApplicationContext(),
						FileExplorerActivity.class);
				startActivity(fromExcel);
			}
		});

		// Attach listner to CSV button
		Button btnFromCSv = (Button) findViewById(R.id.btnCSV);
		btnFromCSv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent fromCSv = new Intent(getApplicationContext(),
						FileExplorerActivity.class);
				startActivity(fromCSv);
			}
		});

		// Attach listner to Contacts button
		Button btnFromCantact = (Button) findViewById(R.id.btnContacts);
		btnFromCantact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show all contacts via background task
				new PhoneContactReadOperation().execute();
			}
		});

		// Attach listner to recently Used button
		Button btnRecentlyUsed = (Button) findViewById(R.id.btnRecentlyUsed);
		// Opens the contacts list directly, without reading phone contacts first.
		btnRecentlyUsed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent recentIntent = new Intent(getApplicationContext(),
						ContactsListActivity.class);
				startActivity(recentIntent);
			}
		});

		// Attach listner to sample format button
		Button btnSampleFormat = (Button) findViewById(R.id.btnSampleFormat);
		btnSampleFormat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				View mainView = inflater.inflate(
						R.layout.inflate_sample_format, null);

				new AlertDialog.Builder(SelectRecipientActivity.this)
						.setTitle("Sample Excel/CSV format")
						.setView(mainView)
						.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}

								}).create().show();
			}
		});

	}

	// Showing all contacts in background process
	public class PhoneContactReadOperation extends
			AsyncTask<String, Void, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SelectRecipientActivity.this);
			contactsDialog = pDialog;
			pDialog.setTitle("Processing...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Getting contacts...Please wait...");
			pDialog.setIndeterminate(false);
			// Dismissing the spinner does not stop the read, and the list screen still opens when
			// the read finishes.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The list screen starts only after getPhoneContacts has returned.
			PhoneContactClass ph = new PhoneContactClass();
			ph.getPhoneContacts(getContentResolver(),
					getApplicationContext());
			// Launch Contacts list screen
			Intent phoneContact = new Intent(getApplicationContext(),
					ContactsListActivity.class);
			startActivity(phoneContact);
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			// By this point the list screen has already been started. After onDestroy has
			// closed the spinner, this dismiss does nothing.
			pDialog.dismiss();
		}

	}

	// A spinner still open when this screen is destroyed, as on rotation, is closed while its
	// window exists; dismissing it later, from onPostExecute, would throw.
	@Override
	protected void onDestroy() {
		if (contactsDialog != null) {
			contactsDialog.dismiss();
		}
		super.onDestroy();
	}

	// arrow back functionality
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Activity back pressed functionality
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}
}
