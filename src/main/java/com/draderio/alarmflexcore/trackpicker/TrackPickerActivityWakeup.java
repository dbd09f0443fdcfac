/*
 * Track picker screen run in wake-up mode by WakeupTrackPicker.
 */
package com.draderio.alarmflexcore.trackpicker;

public class TrackPickerActivityWakeup extends TrackPickerActivity {
	public TrackPickerActivityWakeup() {
		super(new WakeupTrackPicker());
	}
}
