/*
 * Seeds five contacts numbered "90" + name length + name, unchecks the second, and drives
 * SMSMangerActivity through its salutation and signature fields, preview dialog, send
 * confirmation, progress dialog and sent reports. Sending runs inline through the AsyncTask
 * override, so one confirm click and a looper drain send every message. Robolectric's SmsManager
 * keeps only the last one, so the test counts the worker's log lines tagged "Message format". It
 * also fires each message's sent PendingIntent itself to play the carrier's reports.
 */
package com.quavanix.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/** Composing, previewing and sending the messages. */
@RunWith(RobolectricTestRunner.class)
public class SMSMangerActivityTest {

	/**
	 * The application context the database and preferences are opened with, both here and in the
	 * assertions.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		DataBaseHandler db = new DataBaseHandler(context);
		for (String name : new String[] { "Ann", "Bob", "Cy", "Dee", "Eve" }) {
			// "Ann" gets "903Ann", "Cy" gets "902Cy".
			db.insertContactList(name, "90" + name.length() + name, "", "1");
		}
		// Unchecks Bob, the second insert, leaving Ann, Cy, Dee and Eve selected.
		db.update("2", false);
		// The SmsManager outlives a test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	static SMSMangerActivity open() {
		return Robolectric.buildActivity(SMSMangerActivity.class).setup().get();
	}

	static EditText field(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		if (text != null) {
			field.setText(text);
		}
		return field;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void salutationAndSignatureComeBackFromPreferences() {
		SMSMangerActivity sms = open();
		// With nothing saved yet, the salutation reads "Dear" and the signature is empty.
		assertEquals("Dear", field(sms, R.id.editTextgetSalutation, null).getText().toString());
		assertEquals("", field(sms, R.id.editTextSignature, null).getText().toString());

		field(sms, R.id.editTextgetSalutation, "Hi");
		field(sms, R.id.editTextSignature, "Zed");
		// Send stores both fields in the "sigandsalu" preferences under "salu" and "signature",
		// and a new screen fills them back in.
		sms.findViewById(R.id.btnSend).performClick();
		SharedPreferences sp = context.getSharedPreferences("sigandsalu", Context.MODE_PRIVATE);
		assertEquals("Hi", sp.getString("salu", null));
		assertEquals("Zed", sp.getString("signature", null));

		SMSMangerActivity again = open();
		assertEquals("Hi", field(again, R.id.editTextgetSalutation, null).getText().toString());
		assertEquals("Zed", field(again, R.id.editTextSignature, null).getText().toString());
	}

	@Test
	public void previewShowsTheFirstThreeMessagesAsSent() {
		SMSMangerActivity sms = open();
		field(sms, R.id.editTextMessageContent, "see you");
		field(sms, R.id.editTextSignature, "Zed");
		// The preview holds the first three selected contacts, Ann, Cy and Dee, skipping unchecked
		// Bob, each shown as salutation, name, comma, message and signature.
		sms.findViewById(R.id.btnpreview).performClick();

		LinearLayout preview = (LinearLayout) shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(3, preview.getChildCount());
		assertEquals("Dear Ann, see you Zed", ((TextView) preview.getChildAt(0)).getText());
		assertEquals("Dear Cy, see you Zed", ((TextView) preview.getChildAt(1)).getText());
		assertEquals("Dear Dee, see you Zed", ((TextView) preview.getChildAt(2)).getText());
	}

	@Test
	public void sendRefusesALongMessageElseSendsOneSmsPerSelectedContact()
			throws Exception {
		SMSMangerActivity sms = open();
		// new char[150] is all '\0', and replace turns each into 'x'; a 150-character message is
		// refused with a toast, and no SMS is recorded.
		field(sms, R.id.editTextMessageContent, new String(new char[150]).replace('\0', 'x'));
		sms.findViewById(R.id.btnSend).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to send"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		field(sms, R.id.editTextMessageContent, "see you");
		// Send first asks for confirmation; only its positive button starts the sending.
		sms.findViewById(R.id.btnSend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		// Robolectric keeps only the last SMS; the worker logs each one after sending it.
		String[][] expected = { { "903Ann", "Dear Ann, see you " }, { "902Cy", "Dear Cy, see you " },
				{ "903Dee", "Dear Dee, see you " }, { "903Eve", "Dear Eve, see you " } };
		// Each logged message is number, newline, text; with an empty signature the text ends in a
		// space after "see you".
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Message format");
		assertEquals(expected.length, sent.size());
		TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("903Eve", last.getDestinationAddress());
		assertEquals("Dear Eve, see you ", last.getText());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0] + "\n" + expected[i][1], sent.get(i).msg);
			// The sent report that the app asked for with this message.
			PendingIntent report = PendingIntent.getBroadcast(context, 0, new Intent(
					expected[i][0] + expected[i][1] + "SENT"), PendingIntent.FLAG_NO_CREATE);
			// FLAG_NO_CREATE returns only an intent the app already registered, keyed on number +
			// text + "SENT"; sending it with a result code plays the report, a failure for Cy at i
			// == 1 and OK for the others.
			report.send(context, i == 1 ? SmsManager.RESULT_ERROR_GENERIC_FAILURE
					: Activity.RESULT_OK, null);
			idle();
			// The last report closes the progress dialog before its progress is drawn.
			assertEquals(i + 1 < expected.length ? i + 1 : i, progress.getProgress());
			// After reports one to three the progress reads 1, 2 and 3; the fourth leaves it at 3
			// and hides the dialog.
			assertEquals(i + 1 < expected.length, progress.isShowing());
			if (i == 1) {
				// A failed report names the contact and the number in its toast.
				assertEquals("Sending Failed - Cy 902Cy", ShadowToast.getTextOfLatestToast());
			}
		}
		// The recorded last SMS carries that same registered intent, tying it to its report key.
		assertEquals(last.getSentIntent(), PendingIntent.getBroadcast(context, 0,
				new Intent("903EveDear Eve, see you SENT"), PendingIntent.FLAG_NO_CREATE));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your sms has successfully sent", shadowOf(done).getMessage());
		// OK on the success dialog restarts MainActivity with "finish" set, which closes the app.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent main = shadowOf(sms).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("finish", false));
	}

	@Test
	public void cancelStopsTheSendingAndAFailedSendIsShown() {
		final SMSMangerActivity sms = open();
		// The user cancels once the first message has gone.
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				// Every log line passes through this stream as it is written, so the cancel lands
				// right after the first message's log, while the worker is still in its loop.
				if (line.contains("Message format")) {
					sms.smsTask.cancel(true);
				}
			}
		};
		sms.findViewById(R.id.btnSend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		// Restores normal log output so no later log line cancels anything.
		ShadowLog.stream = null;
		// cancel(true) interrupted the worker, which here is the test's own thread.
		Thread.interrupted();
		// One log line only: the cancel stopped the other three messages.
		assertEquals(1, ShadowLog.getLogsForTag("Message format").size());

		// Adds a selected contact with an empty number; sending again ends with the progress
		// dialog hidden and a bare "Sending Failed" toast, naming no contact.
		new DataBaseHandler(context).insertContactList("Nil", "", "", "1");
		sms.findViewById(R.id.btnSend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Sending Failed", ShadowToast.getTextOfLatestToast());
	}
}
