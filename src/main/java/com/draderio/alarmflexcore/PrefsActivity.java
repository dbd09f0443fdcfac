/*
 * Shows the settings screen, loading the full preference set in the Zen version and the lite set
 * otherwise. In the lite set, tapping the full_product_link preference opens the full app's market
 * page. Screen views are reported on start, and ActivityTracker is notified on stop.
 */
package com.draderio.alarmflexcore;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.draderio.alarmflexcore.analytics.ActivityTracker;
import com.draderio.alarmflexcore.util.AlarmScheduler;

public class PrefsActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AlarmScheduler.isZenVersion(this)) {
			addPreferencesFromResource(AppResources.XmlIds.preferences);
		} else {
			// Lite ones
			addPreferencesFromResource(AppResources.XmlIds.preferences_lite);

			findPreference("full_product_link").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AlarmScheduler.openFullAppOnMarket(preference.getContext());
					// Returning false leaves the click unconsumed, so the preference's default
					// handling still runs after the market page opens.
					return false;
				}
			});			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.sendScreenView(this);		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);		
	}
}
