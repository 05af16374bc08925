package com.quavanix.shooter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Opens Select Recipients; started with the "finish" extra set, as after a send, it
 * only finishes and so closes the app.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().getBooleanExtra("finish", false)) {
			startActivity(new Intent(this, SelectRecipientActivity.class));
		}
		finish();
	}
}
