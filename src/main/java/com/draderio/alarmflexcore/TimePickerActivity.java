/*
 * Lets the user pick the alarm hour and minute with a TimePickerFragment seeded from
 * AppPreferences. OK saves the chosen time and starts the alarm flow, while Back relaunches
 * MainActivity with a slide transition that reverses the forward one. It also clears the
 * first-boot flag, so MainActivity does not apply its first-boot defaults later.
 */
package com.draderio.alarmflexcore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.draderio.alarmflexcore.analytics.ActivityTracker;
import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.alarmflexcore.fragment.TimePickerFragment;
import com.draderio.alarmflexcore.util.AlarmScheduler;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.audio.MediaScanStarter;

public class TimePickerActivity extends CustomWindow implements View.OnClickListener {
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogDispatcher.debug("ZXCV - TimePickerActivity onOptionsItemSelected");
		
		// Item id 1 opens this screen's help link through ACTION_VIEW.
		switch (item.getItemId()) {
		case 1:
			Intent helpLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.timePickerActivityHelpLink)));
			startActivity(helpLinkIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogDispatcher.debug("ZXCV - TimePickerActivity onCreate");
		
		super.onCreate(savedInstanceState);
		setTitle(AppResources.StringIds.timePickerWindowTitle);		

		// Reaching this screen counts as finishing first boot, so MainActivity will not reset both
		// features and the alarm time to their defaults afterwards.
		if (AppPreferences.isFirstBootMain(this)) {		
			AppPreferences.markFirstBootMainDone(this);
		}

		setContentView(AppResources.LayoutIds.time_picker_activity);	

		// The fragment is looked up only after setContentView inflates it; this layout is expected
		// to contain it, since no null check follows.
		TimePickerFragment seekFrag = (TimePickerFragment) f().a(AppResources.ViewIds.timePickerFragment);
		// The stored hour and minute are copied into the fragment, so the picker opens on the last
		// saved alarm time.
		seekFrag.hour = AppPreferences.getAlarmHour(this);
		seekFrag.minute = AppPreferences.getAlarmMinute(this);
		
		findViewById(AppResources.ViewIds.btnOk).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MediaScanStarter.startScan(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogDispatcher.debug("ZXCV - TimePickerActivity onStart");
		ActivityTracker.sendScreenView(this);
	}
	
	@Override
	protected void onStop() {
		LogDispatcher.debug("ZXCV -  TimePickerActivity onStop");
		super.onStop();
		
		ActivityTracker.onActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; MainActivity is then started again, and
		// left_center/center_right mirrors the forward animation used when leaving MainActivity.
		super.onBackPressed();
		// Back goes to MainActivity with a slide transition
		Intent startingMainActivityIntent = new Intent(this, MainActivity.class);
		startActivity(startingMainActivityIntent);
		overridePendingTransition(AppResources.AnimIds.left_center, AppResources.AnimIds.center_right);
		LogDispatcher.debug("ZXCV - TimePickerActivity just before super.onBackpressed (finishes activity)");
	}

	@Override
	public void onClick(final View view) {

		int id = view.getId();
		if (id == AppResources.ViewIds.btnOk) {
			TimePickerFragment seekFrag = (TimePickerFragment) f().a(AppResources.ViewIds.timePickerFragment);
			
			// The picked time is saved before startAlarmFlow, so the flow reads the new hour and
			// minute.
			AppPreferences.setAlarmHour(getApplicationContext(), seekFrag.hour);
			AppPreferences.setAlarmMinute(getApplicationContext(), seekFrag.minute);

			AlarmScheduler.startAlarmFlow(this);
		}
	}
}
