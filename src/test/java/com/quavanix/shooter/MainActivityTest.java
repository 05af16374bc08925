/*
 * Checks both launch paths of MainActivity: a plain start that opens Select Recipients and
 * finishes, and a start with the "finish" extra that only finishes.
 */
package com.quavanix.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOpensSelectRecipientsWithItsFiveButtons() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class)
				.setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectRecipientActivity.class.getName(), next
				.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Building the started screen from the captured intent shows that the launch reaches a
		// working Select Recipients screen, titled and holding all five source buttons.
		SelectRecipientActivity select = Robolectric.buildActivity(
				SelectRecipientActivity.class, next).setup().get();
		assertEquals("Select Recipients", select.getTitle().toString());
		for (int id : new int[] { R.id.btnExcel, R.id.btnCSV,
				R.id.btnContacts, R.id.btnRecentlyUsed, R.id.btnSampleFormat }) {
			assertNotNull(select.findViewById(id));
		}
	}

	@Test
	public void startedWithFinishClosesAndOpensNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("finish", true)).setup().get();
		assertTrue(main.isFinishing());
		// No started intent means the launcher closed without opening any screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
