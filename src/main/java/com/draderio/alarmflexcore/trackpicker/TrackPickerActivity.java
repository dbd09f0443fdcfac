/*
 * Lists every track from TrackQueries, ordered by deviance, and lets the user tick tracks into one
 * mode's selection. The mode object supplies the pick column, the row binder, the texts and the
 * auto-selection preference, so the lullaby and wake-up screens share this code. A tap flips the
 * pick in the MediaInfo table and reloads the cursor. Each tap or switch change reruns
 * updateViews, which shows the list only in custom selection with read permission.
 */
package com.draderio.alarmflexcore.trackpicker;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.alarmflexcore.CustomWindow;
import com.draderio.alarmflexcore.R;
import com.draderio.alarmflexcore.database.MediaDatabase;
import com.draderio.alarmflexcore.permission.PermissionHelper;

/**
 * Track picker screen. The mode decides which picks, preference and texts it works on.
 */
public abstract class TrackPickerActivity extends CustomWindow implements AdapterView.OnItemClickListener {
	private final TrackPickerMode mode;
	private SimpleCursorAdapter adapter;

	TrackPickerActivity(TrackPickerMode mode) {
		this.mode = mode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_picker);
		setTitle(mode.getTitleRes());
		// Done in onCreate so that MediaDatabase.INSTANCE.database is ready before any tap reaches
		// onItemClick.
		MediaDatabase.INSTANCE.init(this);

		((TextView) findViewById(R.id.txtChooseSongs)).setText(mode.getChooseSongsRes());
		((TextView) findViewById(R.id.txtNoTracks)).setText(mode.getNoTracksRes());
		((TextView) findViewById(R.id.txtNoPermission)).setText(mode.getNoPermissionRes());

		// The four columns bind, in order, to the four row views. SimpleCursorAdapter also needs
		// an _id column in the cursor, and its value is what onItemClick receives as id.
		adapter = new SimpleCursorAdapter(this, R.layout.track_picker_row, TrackQueries.queryTracks("deviance", "ASC"),
				new String[]{"track_title", "artist_name", mode.getPickColumn(), "deviance"},
				new int[]{R.id.track_title, R.id.artist_name, R.id.pick, R.id.deviance}, 0);
		adapter.setViewBinder(mode.createRowBinder());
		ListView list = (ListView) findViewById(R.id.listTracks);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		SwitchCompat autoSwitch = (SwitchCompat) findViewById(R.id.switchAutoSelect);
		autoSwitch.setText(mode.getAutoSelectionRes());
		autoSwitch.setChecked(mode.isAutoSelect(this));
		autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				mode.setAutoSelect(TrackPickerActivity.this, isChecked);
				updateViews();
			}
		});
		updateViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor row = (Cursor) adapter.getItem(position);
		// Any stored value other than 1 counts as not picked, so a tap writes 1 over 0 and 0 over
		// 1.
		boolean picked = row.getInt(row.getColumnIndexOrThrow(mode.getPickColumn())) == 1;
		ContentValues values = new ContentValues();
		values.put(mode.getPickColumn(), picked ? 0 : 1);
		MediaDatabase.INSTANCE.database.update("MediaInfo", values, "id=?", new String[]{String.valueOf(id)});
		// changeCursor closes the old cursor, and the fresh query shows the flipped pick.
		adapter.changeCursor(TrackQueries.queryTracks("deviance", "ASC"));
		updateViews();
	}

	private void updateViews() {
		// Examples: with auto selection on, all four views are hidden. In custom mode without
		// storage permission, only txtNoPermission shows. In custom mode with permission but no
		// picks, the list shows together with txtNoTracks.
		boolean custom = !mode.isAutoSelect(this);
		boolean permitted = PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		setVisible(R.id.txtChooseSongs, custom && permitted);
		setVisible(R.id.listTracks, custom && permitted);
		setVisible(R.id.txtNoTracks, custom && permitted && !mode.hasSelectedTracks());
		setVisible(R.id.txtNoPermission, custom && !permitted);
	}

	private void setVisible(int viewId, boolean visible) {
		findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Closes the current cursor before the screen is destroyed.
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
