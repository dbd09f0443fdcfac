/*
 * Serves as the home screen where the user switches the lullaby and wake-up features on or off,
 * opens the track pickers and starts the alarm flow. On creation it seeds first-boot defaults in
 * AppPreferences, then either hands off to WakeupActivity when an alarm is already active or
 * builds the views through setupViews. The switch listeners write each toggle back to
 * AppPreferences and restyle the matching section through updateLullabyUi or updateWakeupUi. The
 * Activate button either opens TimePickerActivity or starts the alarm flow directly, depending on
 * the wake-up state and on whether a time picker fragment is in the layout. setupViews also
 * advances a rate-this-app counter that decides whether a rating banner or the ad area is shown.
 */
package com.draderio.alarmflexcore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.a.a.a.l;
import com.google.a.a.a.z;
import com.draderio.alarmflexcore.analytics.ActivityTracker;
import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.alarmflexcore.e.RateAppPrefs;
import com.draderio.alarmflexcore.fragment.TimePickerFragment;
import com.draderio.alarmflexcore.permission.PermissionHelper;
import com.draderio.alarmflexcore.util.AlarmScheduler;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.alarmflexcore.trackpicker.TrackPickerActivityLullaby;
import com.draderio.alarmflexcore.trackpicker.TrackPickerActivityWakeup;
import com.draderio.audio.MediaScanStarter;

// Main activity. It can manage AlarmActive state
public class MainActivity extends CustomWindow implements View.OnClickListener {

	/**
	 * Not referenced by any method here; permission results are handled through the static
	 * PermissionHelper check instead.
	 */
	private final PermissionHelper permissions = new PermissionHelper();
	/**
	 * Wraps the default shared preferences; it is built in onCreate before setupViews, which reads
	 * it.
	 */
	private RateAppPrefs rateState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogDispatcher.debug("ZXCV - Main Activity onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.main_plain_activity);
		rateState = new RateAppPrefs(PreferenceManager.getDefaultSharedPreferences(this));

		// On first boot, both features are enabled and the alarm time starts at 00:00.
		if (AppPreferences.isFirstBootMain(this)) {
			AppPreferences.setLullabyActive(this, true);
			AppPreferences.setWakeupActive(this, true);

			AppPreferences.setAlarmHour(this, 0);
			AppPreferences.setAlarmMinute(this, 0);

			AppPreferences.markFirstBootMainDone(this);
		}
		// The snooze minute is reset to 0 on every creation, not only on first boot.
		AppPreferences.setSnoozeMinute(this, 0);

		// An active alarm redirects to WakeupActivity and finishes this screen, so setupViews
		// never runs in that case.
		if (AppPreferences.isAlarmActive(this)) {
			Intent goToWakeupActivity = new Intent(MainActivity.this, WakeupActivity.class);
			startActivity(goToWakeupActivity);
			LogDispatcher.debug("ZXCV - MainActivity finish on oncreate");
			
			finish();
		} else {
			setupViews();			
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The media scan starts only when the request was granted; a denial does nothing.
		if(PermissionHelper.isPermissionGranted(requestCode, grantResults)) {
			MediaScanStarter.startScan(this);
		}
	}

	@Override
	public void onResume() {
		LogDispatcher.debug("ZXCV - Main Activity onResume");

		super.onResume();
		TextView textPicker = (TextView) findViewById(AppResources.ViewIds.lullabyPickerChoose);
		// The picker labels are refreshed on every resume, so they reflect mode changes made while
		// another screen was in front.
		if (AppPreferences.isPickerModeAutoLullaby(this)) {
			textPicker.setText(AppResources.StringIds.choose_songs_auto);
		} else {
			textPicker.setText(AppResources.StringIds.choose_songs_custom);
		}
        TextView wakeupText = (TextView) findViewById(AppResources.ViewIds.wakeupPickerChoose);
        if (AppPreferences.isPickerModeAutoWakeup(this)) {
            wakeupText.setText(AppResources.StringIds.choose_songs_auto);
        } else {
            wakeupText.setText(AppResources.StringIds.choose_songs_custom);
        }
		MediaScanStarter.startScan(this);
	}

	@Override
	public void onPause() {
		LogDispatcher.debug("ZXCV - Main Activity onPause");
		
		super.onPause();
	}

	@Override
	protected void onStart() {
		LogDispatcher.debug("ZXCV - Main Activity onStart");
		
		super.onStart();
		ActivityTracker.sendScreenView(this);
	}

	@Override
	protected void onStop() {
		LogDispatcher.debug("ZXCV - Main Activity onStop");
		
		super.onStop();
		
		ActivityTracker.onActivityStop(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogDispatcher.debug("ZXCV", "Main Activity onActivityResult");
		
		// Request code 1 matches the TimePickerActivity launch in onClick; an OK result from it
		// closes this screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				LogDispatcher.debug("ZXCV - MainActivity finish on activity result");
				
				this.finish();
			}
		} else {
			// Any non-OK result for codes 2 or 3 rebuilds the views so they show the preferences
			// as they are now.
			switch (requestCode) {
			case 2:
				setupViews();
				break;
            case 3:
				setupViews();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogDispatcher.debug("ZXCV - Main Activity onOptionsItemSelected");
		
		// Item id 0 opens the help link in whatever app handles ACTION_VIEW for that URI.
		switch (item.getItemId()) {
		case 0:
			Intent helpLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.mainActivityHelpLink)));
			startActivity(helpLinkIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs from onCreate and again from onActivityResult, so each call re-reads preferences and
	 * sets the listeners and the ad or rate area again.
	 */
	private void setupViews() {
		final SwitchCompat checkboxLullaby = (SwitchCompat) findViewById(AppResources.ViewIds.checkLullaby);
		final SwitchCompat checkboxWakeUp = (SwitchCompat) findViewById(AppResources.ViewIds.checkWakeUp);

		// Each section is styled from the stored state before its listener is attached, so
		// setChecked here does not write preferences back.
		boolean isLullabyActive = AppPreferences.isLullabyActive(this);
		checkboxLullaby.setChecked(isLullabyActive);
		updateLullabyUi(isLullabyActive);

		boolean isWakeupActive = AppPreferences.isWakeupActive(this);
		checkboxWakeUp.setChecked(isWakeupActive);
		updateWakeupUi(isWakeupActive);

		checkboxLullaby.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
				updateLullabyUi(isChecked);
				AppPreferences.setLullabyActive(checkBox.getContext(), isChecked);
								
				l.a(MainActivity.this).a(z.a("MainActivity", "click", "lullaby_checkbox_" + isChecked).a());
			}
		});

		checkboxWakeUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

				updateWakeupUi(isChecked);
				AppPreferences.setWakeupActive(checkBox.getContext(), isChecked);
				// Only the wake-up toggle changes the Activate button, because the button's label
				// depends on whether wake-up is on.
				updateActivateButton();
                
				l.a(MainActivity.this).a(z.a("MainActivity", "click", "wake_checkbox_" + isChecked).a());
			}
		});

		findViewById(AppResources.ViewIds.btnActivate).setOnClickListener(this);
		updateActivateButton();

		findViewById(AppResources.ViewIds.lullabyPickerChooseContainer).setOnClickListener(this);
		findViewById(AppResources.ViewIds.wakeupPickerChooseContainer).setOnClickListener(this);
		
		// While the banner is not yet marked shown, every setupViews call stores the counter plus
		// one.
		if (!rateState.isShown()) {
			int c = rateState.getCounter();
			// %010d pads the counter to ten digits, e.g. 42 becomes 0000000042.
			l.a(MainActivity.this).a(z.a("RateThisApp", "rta_count", "rta_count_" + String.format("%010d", c)).a());
			rateState.prefs.edit().putInt("rate_this_app_counter", c+1).commit();

			// Once the counter read before the increment is above 306, the banner is marked shown
			// so it stops appearing.
			if (c > 306) {			
				rateState.markShown();
			}
		}

		// The banner appears while it is unshown and the counter is above 300, which gives a
		// window between the two thresholds; e.g. a read of 301 stores 302 and, if getCounter
		// returns it, shows the banner.
		if (!rateState.isShown() && rateState.getCounter() > 300) {
			int counter = rateState.getCounter();
			
			// Show rate view
			View vRateView = ((ViewStub) findViewById(AppResources.ViewIds.rateThisAppStub)).inflate();
			// Both buttons route to onClick, which tells them apart by view id.
			vRateView.findViewById(AppResources.ViewIds.btn_rate).setOnClickListener(this);
			vRateView.findViewById(AppResources.ViewIds.btn_dismiss).setOnClickListener(this);

			
			//Analytics
			l.a(MainActivity.this).a(z.a("RateThisApp", "rta_show", "rta_show_" + String.format("%010d", counter)).a());

			// Hide adFiller (if there is one)
			View vAdFiller = findViewById(AppResources.ViewIds.adFiller);
			// The layout may lack the filler, hence the null check.
			if (vAdFiller != null) {
				vAdFiller.setVisibility(View.GONE);
			}
		} else {
			View adFiller = findViewById(AppResources.ViewIds.adFiller);
			FrameLayout adBannerContainer = (FrameLayout) findViewById(AppResources.ViewIds.containerAdBanner);

			// The ad banner appears only outside the Zen version; the Zen version keeps the
			// filler's space but leaves it blank.
			if (!AlarmScheduler.isZenVersion(this)) {
				// normal version
				if (adFiller != null) {
					adFiller.setVisibility(View.GONE);
				}
				adBannerContainer.setVisibility(View.VISIBLE);
				showBanner(adBannerContainer); // This will fill adBannerContainer
			} else {
				// Zen version
				if (adFiller != null) {
					// INVISIBLE keeps the filler's space in the layout, whereas GONE in the other
					// branch removes it.
					adFiller.setVisibility(View.INVISIBLE);
				}
				adBannerContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Recolours the wake-up section and enables or disables its picker row to match the switch.
	 */
	private void updateWakeupUi(boolean isChecked) {
		View upperContainer = findViewById(AppResources.ViewIds.containerWakeupUpper);
		ImageView sunImg = (ImageView) findViewById(AppResources.ViewIds.imgWakeupSun);
		TimePickerFragment seekFrag = (TimePickerFragment) f().a(AppResources.ViewIds.timePickerFragment);

		if (isChecked) {
			upperContainer.setBackgroundResource(AppResources.DrawableIds.background_wakeup);
			sunImg.setImageResource(AppResources.DrawableIds.ic_sun_yellow);
			findViewById(AppResources.ViewIds.wakeupPickerChooseContainer).setEnabled(true);
		} else {
			upperContainer.setBackgroundResource(AppResources.DrawableIds.background_wakeup_disabled);
			sunImg.setImageResource(AppResources.DrawableIds.ic_sun_white);
			findViewById(AppResources.ViewIds.wakeupPickerChooseContainer).setEnabled(false);
		}
		// The time picker fragment is absent from some layouts, so its children are toggled only
		// when it exists.
		if (seekFrag != null) {
			seekFrag.setChildrenEnabled(isChecked, (ViewGroup) seekFrag.S.findViewById(AppResources.ViewIds.container));
		}
	}

	private void updateLullabyUi(boolean isChecked) {
		View lullabyContainer = findViewById(AppResources.ViewIds.containerLullaby);
		if (isChecked) {
			lullabyContainer.setBackgroundResource(AppResources.DrawableIds.background_lullaby);
			findViewById(AppResources.ViewIds.lullabyPickerChooseContainer).setEnabled(true);
		} else {
			lullabyContainer.setBackgroundResource(AppResources.DrawableIds.background_lullaby_disabled);
			findViewById(AppResources.ViewIds.lullabyPickerChooseContainer).setEnabled(false);
		}
	}
	
	/**
	 * Marking the banner shown keeps setupViews from inflating it again; the view is only hidden,
	 * so its space is kept.
	 */
	private void dismissRateBanner() {
		rateState.markShown();
		View view = findViewById(AppResources.ViewIds.rateThisAppInflated);
		if(view!=null)
			view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only changes the button when the time picker fragment is not in the layout. With wake-up on,
	 * the label reads next with an arrow because a click opens the time picker; otherwise it reads
	 * activate and the drawable is cleared.
	 */
	private void updateActivateButton() {
		TimePickerFragment seekFrag = (TimePickerFragment) f().a(AppResources.ViewIds.timePickerFragment);
		SwitchCompat checkWakeUp = (SwitchCompat) findViewById(AppResources.ViewIds.checkWakeUp);

		Button activateButton = (Button) findViewById(AppResources.ViewIds.btnActivate);
		if (seekFrag == null) {
			if (checkWakeUp.isChecked()) {
				activateButton.setText(getString(AppResources.StringIds.mainActivityNext));
				activateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.DrawableIds.abc_ic_go, 0);
			} else {
				activateButton.setText(getString(AppResources.StringIds.mainActivityActivate));
				activateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

    // =================================================================================================================
    //	 Event listener	
    // =================================================================================================================
    
	@Override
	public void onClick(final View view) {

		int id = view.getId();
		if (id == AppResources.ViewIds.btnActivate) {													
															
			TimePickerFragment seekFrag = (TimePickerFragment) f().a(AppResources.ViewIds.timePickerFragment);

			// Without an embedded picker, the time is chosen in TimePickerActivity only when
			// wake-up is active; otherwise the alarm flow starts without asking for a time.
			if (seekFrag == null) { // Not visible, go to time picker
				boolean isWakeupActive = AppPreferences.isWakeupActive(this);

				if (isWakeupActive) {
					Intent timePickerIntent = new Intent(this, TimePickerActivity.class);
					// Request code 1 ties this launch to the RESULT_OK branch in onActivityResult.
					startActivityForResult(timePickerIntent, 1); // Results to close
																	// activity
					overridePendingTransition(AppResources.AnimIds.right_center,
							AppResources.AnimIds.center_left);
					LogDispatcher.debug("ZXCV - MainActivity finish on btnActivate");
					
					finish();
				} else {
					AlarmScheduler.startAlarmFlow(this);
				}
			} else { // Visible
				// With an embedded picker, its hour and minute are saved before the alarm flow
				// starts, so the flow reads the new time.
				AppPreferences.setAlarmHour(getApplicationContext(), seekFrag.hour);
				AppPreferences.setAlarmMinute(getApplicationContext(), seekFrag.minute);
				AlarmScheduler.startAlarmFlow(this);
			}
		} else if(id == AppResources.ViewIds.lullabyPickerChooseContainer) {			
			startActivity(new Intent(MainActivity.this, TrackPickerActivityLullaby.class));
			l.a(MainActivity.this).a(z.a("MainActivity", "click", "lullaby_picker").a());
		} else if(id == AppResources.ViewIds.wakeupPickerChooseContainer) {
		    startActivity(new Intent(MainActivity.this, TrackPickerActivityWakeup.class));
			l.a(MainActivity.this).a(z.a("MainActivity", "click", "wakeup_picker").a());
        } else if (id == AppResources.ViewIds.btn_rate) {
			// The banner is dismissed before the market page opens, so it is marked shown even if
			// the link fails.
			dismissRateBanner();

			// The Zen version opens the full app's market page, while the lite version opens a
			// link from string resources.
			if (AlarmScheduler.isZenVersion(this)) {
				AlarmScheduler.openFullAppOnMarket(this);
			} else {
				// Lite
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(AppResources.StringIds.lite_app_market_link))));
				} catch (Exception e) {
					// Any exception from starting the market intent, such as no app handling
					// ACTION_VIEW, is logged and does not propagate.
					LogDispatcher.errorThrowable(e, "Error showing lite app on the market");
				}
			}
			
			//Analytics
			int c = rateState.getCounter();
			l.a(MainActivity.this).a(z.a("RateThisApp", "rta_rate", "rta_rate_" + String.format("%010d", c)).a());

		}
		//Analytics 
		else if (id == AppResources.ViewIds.btn_dismiss) {
			// The counter is read before dismissal so the value reflects the state when the banner
			// was closed.
			int c = rateState.getCounter();
			l.a(MainActivity.this).a(z.a("RateThisApp", "rta_dismiss", "rta_dismiss_" + String.format("%010d", c)).a());
			dismissRateBanner();
		}
	}
}
