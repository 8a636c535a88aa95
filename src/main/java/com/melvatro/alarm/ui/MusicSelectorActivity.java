/*
 * Lists audio files found on external storage and adds the chosen ones to the music box. Each
 * resume builds a new MusicSelectorAdapter, resets the counts and starts a MusicScanTask from
 * rootPath. The add button starts a MusicSaveTask on the adapter's selected items. onPause cancels
 * both tasks, and updateCounts keeps the count texts and the button state in step with scanning
 * and selection.
 */
package com.melvatro.alarm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatro.alarm.R;

import java.io.File;

public class MusicSelectorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	final static String[] supportedExtensions = { ".mp3", ".m4a", ".aac", ".amr", ".ogg", ".wav", ".ape", ".flac" };
	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	final File androidDir = new File(Environment.getExternalStorageDirectory(), "Android");
	final File touchPalDir = new File(Environment.getExternalStorageDirectory(), "TouchPalContact");

	private TextView selectedCountText = null;
	private TextView totalCountText = null;
	private Button addToBoxButton = null;
	private ListView localMusicListView = null;

	MusicSelectorAdapter musicAdapter = null;

	private MusicScanTask scanTask = null;
	private MusicSaveTask addTask = null;

	/**
	 * While scanning, only the running total shows and the button is disabled. After scanning,
	 * zero results show the no-music text with the button enabled. Otherwise both counts show and
	 * the button is enabled only when selectedCount is above 0, so 12 found and 0 selected leaves
	 * it disabled.
	 */
	final void updateCounts(boolean finding, int totalCount, int selectedCount) {
		if (finding) {
			totalCountText.setText(getResources().getString(R.string.total_music_finding, totalCount));
			selectedCountText.setVisibility(View.GONE);
			addToBoxButton.setEnabled(false);
		} else {
			if (totalCount == 0) {
				totalCountText.setText(getResources().getString(R.string.no_music));
				selectedCountText.setText("");
				selectedCountText.setVisibility(View.GONE);
				addToBoxButton.setEnabled(true);
			} else {
				totalCountText.setText(getResources().getString(R.string.total_music, totalCount));
				selectedCountText.setText(getResources().getString(R.string.already_selected_music, selectedCount));
				selectedCountText.setVisibility(View.VISIBLE);
				addToBoxButton.setEnabled(selectedCount > 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddToBox:
			// Disabling first blocks repeated taps, and any earlier save task is cancelled before
			// a new one runs on the adapter's selected items.
			addToBoxButton.setEnabled(false);

			if (addTask != null) {
				addTask.cancel(true);
				addTask = null;
			}
			addTask = new MusicSaveTask(MusicSelectorActivity.this);
			addTask.execute(musicAdapter.selected);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_selector);

		selectedCountText = (TextView) findViewById(R.id.txtSelectMusicCount);
		totalCountText = (TextView) findViewById(R.id.txtTotalMusicCount);
		addToBoxButton = (Button) findViewById(R.id.btnAddToBox);
		localMusicListView = (ListView) findViewById(R.id.listLocalMusics);

		// A touch outside the window does not finish the activity.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the row's check box, so a tap anywhere on the row selects or deselects it.
		View checkBox = view.findViewById(R.id.cbxSelected);
		if (checkBox != null) {
			CheckBox c = (CheckBox) checkBox;
			c.setChecked(!c.isChecked());
		}
	}

	@Override
	protected void onPause() {
		// Both tasks are cancelled and cleared before the base onPause runs; onResume starts a new
		// scan.
		if (scanTask != null) {
			scanTask.cancel(true);
			scanTask = null;
		}
		if (addTask != null) {
			addTask.cancel(true);
			addTask = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		String addText = getResources().getString(R.string.add_to_box);
		addToBoxButton.setText(addText);
		addToBoxButton.setOnClickListener(this);

		// Each resume replaces the adapter and starts a new scan from rootPath.
		musicAdapter = new MusicSelectorAdapter(MusicSelectorActivity.this);
		localMusicListView.setAdapter(musicAdapter);
		localMusicListView.setOnItemClickListener(this);

		updateCounts(false, 0, 0);

		scanTask = new MusicScanTask(MusicSelectorActivity.this);
		scanTask.execute(rootPath);
	}

}
