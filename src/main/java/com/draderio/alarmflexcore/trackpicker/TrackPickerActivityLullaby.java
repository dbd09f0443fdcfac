/*
 * Track picker screen run in lullaby mode by LullabyTrackPicker.
 */
package com.draderio.alarmflexcore.trackpicker;

public class TrackPickerActivityLullaby extends TrackPickerActivity {
	public TrackPickerActivityLullaby() {
		super(new LullabyTrackPicker());
	}
}
