/*
 * Composes one personalised SMS per selected contact and sends the messages from a background
 * task, with a progress dialog and a status toast for each message. The preview button, the
 * send-button length check and the task's onPreExecute each reload the selected contacts from
 * dbHandler and read salutation, content and signature from the edit texts into shared fields,
 * then build each body the same way. The send button checks that the longest body fits in 160
 * characters, asks for confirmation, starts SmsSendOperation, and saves the salutation and
 * signature so that onCreate restores them. Progress and completion come from the SENT broadcasts,
 * not from the worker loop.
 */
package com.quavanix.shooter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SMSMangerActivity extends Activity {
	EditText editTextmessageContent;
	EditText editTextsignature;
	EditText editTextSalugetValue;
	Spinner saluSpinner;
	SharedPreferences sp;
	Button shoot;
	Button btnPreview;
	TextView textName;

	String phoneNumber;
	String signature;
	String salutation;
	String mContent;
	/**
	 * Overwritten for each recipient by every loop that builds messages, so after a loop it holds
	 * the last recipient's text.
	 */
	String messageBody;
	String getSalu;
	String name;
	/**
	 * Holds the current recipient inside whichever loop ran last.
	 */
	ContactsController contactsController;
	SmsSendOperation smsTask;
	SmsSendOperation sms;
	List<ContactsController> contactsArray;
	DataBaseHandler dbHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_content_screen);
		setTitle("Messaging");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		dbHandler = new DataBaseHandler(this);

		editTextmessageContent = (EditText) findViewById(R.id.editTextMessageContent);
		editTextsignature = (EditText) findViewById(R.id.editTextSignature);
		editTextSalugetValue = (EditText) findViewById(R.id.editTextgetSalutation);

		// Retrieve value from sharedpreference during instanciation
		sp = getSharedPreferences("sigandsalu", MODE_PRIVATE);
		// Both default to an empty string when nothing has been saved yet.
		String sig = sp.getString("signature", "");
		String salu = sp.getString("salu", "");

		// Set retrieved value in edit text
		editTextSalugetValue.setText(salu);
		editTextsignature.setText(sig);

		// An empty salutation, as on first launch, falls back to "Dear"; a saved one is kept.
		if (editTextSalugetValue.getText().toString().equals("")) {
			editTextSalugetValue.setText("Dear");
		}

		// Attach listner to preview button
		btnPreview = (Button) findViewById(R.id.btnpreview);

		btnPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				// Inflated without a parent; populateMessagePreview casts this root to
				// LinearLayout, so the layout's root must be one.
				View mainView = inflater.inflate(R.layout.message_preview, null);

				populateMessagePreview(mainView);

				new AlertDialog.Builder(SMSMangerActivity.this)
						.setTitle("Preview message")
						.setView(mainView)
						.setPositiveButton("Close",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();

									}
								}).create().show();

			}
		});
		// Attach listner to messaging button
		shoot = (Button) findViewById(R.id.btnSend);
		shoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no selected contacts len stays 0 and passes the 160 check.
				int len = 0;
				contactsArray = dbHandler.getSelectedContacts();
				salutation = editTextSalugetValue.getText().toString();
				mContent = editTextmessageContent.getText().toString();
				signature = editTextsignature.getText().toString();

				for (int i = 0; i < contactsArray.size(); i++) {
					contactsController = contactsArray.get(i);
					String name = contactsController.getName();

					// With salutation "Dear", content "Hi", signature "Bye" and a four-letter name
					// the body is 4+1+4+1+1+2+1+3 = 17 characters.
					messageBody = salutation + " " + name + "," + " "
							+ mContent + " " + signature;
					// Keep the longest message length over all recipients
					len = Math.max(len, messageBody.length());
				}
				Log.d("message Body length", "" + len);
				// Because len is the maximum over all recipients, the longest personalised body
				// decides, so a long name can block the whole send.
				if (len <= 160) {
					new AlertDialog.Builder(SMSMangerActivity.this)
							.setTitle("Info")
							.setMessage(
									"SMS shooter app works based on your SMS booster pack...! So would you like to continue ?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Start background task for SMS
											// messaging
											smsTask = new SmsSendOperation();
											// A new task is created for each confirmation; the
											// smsTask field lets onDestroy reach its dialog.
											smsTask.execute();

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();

										}
									}).create().show();
				} else {
					Toast.makeText(
							SMSMangerActivity.this,
							"Unable to send..! Message should not exceed 160 characters..",
							Toast.LENGTH_LONG).show();
				}

				// Get salutation and signature value
				String getSalu = editTextSalugetValue.getText().toString();
				Log.d("salutation", getSalu);
				sp = getSharedPreferences("sigandsalu", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("signature", signature);
				editor.putString("salu", getSalu);
				// commit writes to storage synchronously on the UI thread.
				editor.commit();

			}

		});

	}

	// Add message view to preview dialog
	public void populateMessagePreview(View mainView) {
		// Reloaded on every preview so the dialog reflects the current selection and the current
		// text in the fields.
		contactsArray = dbHandler.getSelectedContacts();
		salutation = editTextSalugetValue.getText().toString();
		mContent = editTextmessageContent.getText().toString();
		signature = editTextsignature.getText().toString();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		try {
			// Preview at most the first three recipients
			for (int i = 0; i < 3; i++) {
				// With fewer than three recipients, get throws once the list runs out; the catch
				// below ends the loop after every existing recipient has been added.
				contactsController = contactsArray.get(i);
				String name = contactsController.getName();

				// Message format, as sent
				messageBody = salutation + " " + name + "," + " " + mContent
						+ " " + signature;
				TextView messageTextView = new TextView(mainView.getContext());
				messageTextView.setText(messageBody);
				messageTextView.setTextSize(15f);
				messageTextView.setPadding(0, 20, 0, 0);
				messageTextView.setTextColor(getResources().getColor(
						R.color.Gray2));
				messageTextView.setLayoutParams(params);
				((LinearLayout) mainView).addView(messageTextView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Initiates Background process for sending text messages
	public class SmsSendOperation extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		/**
		 * Used for the toasts and for the PendingIntent.
		 */
		Context context = getApplicationContext();
		SmsManager smsManager;

		/**
		 * Counts SENT broadcasts received so far; it drives both the progress bar and the
		 * completion check.
		 */
		long mPrograssStatus = 0;
		private boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Get recipients and message parts
			contactsArray = dbHandler.getSelectedContacts();
			salutation = editTextSalugetValue.getText().toString();
			mContent = editTextmessageContent.getText().toString();
			signature = editTextsignature.getText().toString();

			// Instanciate ProgresssDialog
			pDialog = new ProgressDialog(SMSMangerActivity.this);
			pDialog.setTitle("Processing...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setMessage("Sending sms...");
			// One step per recipient, so each SENT broadcast advances the bar by one.
			pDialog.setMax(contactsArray.size());
			// Back and outside taps cannot close it; only the cancel button, whose cancel(true)
			// sets the isCancelled flag the loop checks.
			pDialog.setCancelable(false);
			pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancel(true);
						}
					});
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The dialog's cancel button stops the loop before the next message.
				for (int i = 0; i < contactsArray.size() && !isCancelled(); i++) {
					contactsController = contactsArray.get(i);
					String name = contactsController.getName();
					phoneNumber = contactsController.getPhoneNo();
					Log.d("phoneNo", phoneNumber);
					// Message format
					messageBody = salutation + " " + name + "," + " "
							+ mContent + " " + signature;

					// Custom process for single recipient
					SmsManager sms = SmsManager.getDefault();
					// The action is made from the number and the body, so each message gets its
					// own PendingIntent and receiver filter even though every request code is 0.
					// Two recipients with the same number and body share one action.
					String SENT = phoneNumber + messageBody + "SENT";

					Intent sentIntent = new Intent(SENT);
					sentIntent.putExtra("name", name);
					sentIntent.putExtra("phoneNumber", phoneNumber);
					sentIntent.putExtra("message", messageBody);

					// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
					// the same action instead of keeping the old ones.
					PendingIntent sentPI = PendingIntent.getBroadcast(context,
							0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					// Registered on the activity, so onReceive runs on the main thread and may
					// update the dialog and call onPostExecute directly.
					registerReceiver(new BroadcastReceiver() {
						@Override
						public void onReceive(Context receiverContext, Intent intent) {
							String number = intent.getExtras().getString(
									"phoneNumber");
							String name = intent.getExtras().getString("name");
							String message = intent.getExtras().getString(
									"message");

							// With three recipients, the third broadcast raises the count to 3,
							// which meets size() and triggers the success dialog.
							mPrograssStatus++;
							publishProgress("" + mPrograssStatus);
							// Completion comes only from here, after every recipient's broadcast
							// has arrived. The worker's own "error" return closes the dialog with
							// a message instead.
							if (mPrograssStatus >= contactsArray.size()) {
								onPostExecute("success");
							}

							// getResultCode carries the sending outcome; codes not listed show no
							// toast but have already counted toward progress.
							switch (getResultCode()) {
							case Activity.RESULT_OK:
								Toast.makeText(context,
										"SMS Sent - " + name + " " + number,
										Toast.LENGTH_SHORT).show();
								break;
							case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
								Toast.makeText(
										context,
										"Sending Failed - " + name + " "
												+ number, Toast.LENGTH_SHORT)
										.show();
								break;
							case SmsManager.RESULT_ERROR_NO_SERVICE:
								Toast.makeText(context, "No service",
										Toast.LENGTH_SHORT).show();
								break;
							case SmsManager.RESULT_ERROR_NULL_PDU:
								Toast.makeText(context, "Null PDU",
										Toast.LENGTH_SHORT).show();
								break;
							case SmsManager.RESULT_ERROR_RADIO_OFF:
								Toast.makeText(context, "Radio off",
										Toast.LENGTH_SHORT).show();
								break;
							}

							// Each receiver removes itself after its one broadcast, so receivers
							// do not pile up across messages.
							unregisterReceiver(this);
						}
					}, new IntentFilter(SENT));

					// For single SMS
					sms.sendTextMessage(phoneNumber, null, messageBody, sentPI,
							null); // For one recipient

					Log.d("Message format", phoneNumber + "\n" + messageBody);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
			// A null result makes onPostExecute do nothing, leaving the dialog open until the last
			// broadcast arrives.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			// The progress string is the decimal count published by the receiver.
			pDialog.setProgress(Integer.parseInt(progress[0]));

		}

		@Override
		protected void onPostExecute(String status) {
			if (status == "success") {
				pDialog.dismiss();
				new AlertDialog.Builder(SMSMangerActivity.this)
						.setTitle("Info")
						.setMessage("Your sms has successfully sent")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Returns to MainActivity with the "finish" extra,
										// clearing the existing task so this screen is not left on
										// the back stack.
										Intent callingIntent = new Intent(
												SMSMangerActivity.this,
												MainActivity.class);

										callingIntent.putExtra("finish", true);
										callingIntent
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
														| Intent.FLAG_ACTIVITY_NEW_TASK
														| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(callingIntent);
									}
								}).create().show();
			} else if ("error".equals(status)) {
				pDialog.dismiss();
				Toast.makeText(context, "Sending Failed", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			running = false;
		}

	}

	// A progress dialog still open when this screen is destroyed, as on rotation, is closed
	// while its window exists; dismissing it later, from onPostExecute, would throw.
	@Override
	protected void onDestroy() {
		if (smsTask != null) {
			smsTask.pDialog.dismiss();
		}
		super.onDestroy();
	}

	// arrow back functionality
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action bar's up arrow acts like the back button.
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
