package com.quavanix.shooter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the folders and files of a folder, starting at external storage, sorted by name. A
 * folder or ".." lists that folder; a file opens ReadActivity with its path, and ReadActivity
 * refuses the formats it cannot read.
 */
public class FileExplorerActivity extends Activity {

	/** The listed entries, in the adapter's order; the first is the parent when there is one. */
	List<File> entries = new ArrayList<File>();
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select File");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = entries.get(position);
				if (file.isDirectory()) {
					showFolder(file);
				} else {
					Intent read = new Intent(getApplicationContext(),
							ReadActivity.class);
					read.putExtra("filename", file.getAbsolutePath());
					startActivity(read);
				}
			}
		});
		setContentView(listView);

		showFolder(Environment.getExternalStorageDirectory());
	}

	void showFolder(File folder) {
		entries.clear();
		File[] files = folder.listFiles();
		if (files != null) {
			entries.addAll(Arrays.asList(files));
		}
		Collections.sort(entries);
		File up = folder.getParentFile();
		if (up != null) {
			entries.add(0, up);
		}

		adapter.clear();
		for (File file : entries) {
			adapter.add(file == up ? ".." : file.isDirectory() ? file.getName()
					+ "/" : file.getName());
		}
	}

	// arrow back functionality
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
