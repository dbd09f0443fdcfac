/*
 * Shows an hour and a minute picker beside a SleepGraphView and keeps the alarm time in the hour
 * and minute fields. a(Bundle) seeds those fields, and a(LayoutInflater, ViewGroup) builds the
 * view, creates the pickers and writes the fields into them. Scrolling either picker copies both
 * values back and moves the graph marker. When the graph reports a moved marker, onMarkerMoved
 * maps the minutes until the alarm to a sleep stage label. The graph reads and sets the time
 * through the SleepGraphView.AlarmTimeListener methods.
 */
package com.draderio.alarmflexcore.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draderio.alarmflexcore.R;
import com.draderio.alarmflexcore.model.SleepStage;
import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.alarmflexcore.f.PickerControl;
import com.draderio.alarmflexcore.f.PickerFactory;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.alarmflexcore.views.SleepGraphView;

import java.util.Calendar;

public class TimePickerFragment extends f implements SleepGraphView.AlarmTimeListener {
	/**
	 * Current alarm time, kept in step with the pickers by the scroll listeners; the fields stay
	 * valid after the pickers are cleared.
	 */
	public int hour;
	public int minute;

    /**
     * Null until the view is built and again after g(), so every setter checks them first.
     */
    PickerControl hourPicker;
    PickerControl minutePicker;
	
    SleepGraphView sleepView;

    @Override
	public final int getHour() {
		return hour;
	}

	@Override
	public final void setHour(int hour) {
		this.hour = hour;
		
		// Before the view exists only the field changes; building the view later pushes it into
		// the picker.
		if(hourPicker != null)
			hourPicker.setValue(hour);
	}

	@Override
	public final int getMinute() {
		return minute;
	}

	@Override
	public final void setMinute(int minute) {
		this.minute = minute;
		
		if(minutePicker != null)
			minutePicker.setValue(minute);
	}


    @Override
    public final void setMarkerColor(int color) {
        // Applies the colour to both picker dividers, skipping any picker not yet created.
        if(hourPicker != null)
            hourPicker.setDividerColor(color);
        if(minutePicker != null)
            minutePicker.setDividerColor(color);
    }

    @Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// When q is present, its "param1" and "param2" supply the time; otherwise the stored alarm
		// time from AppPreferences is used.
		if (q != null) {
			hour = q.getInt("param1");
			minute = q.getInt("param2");
		} else {
			hour = AppPreferences.getAlarmHour(i().getApplicationContext());
			minute = AppPreferences.getAlarmMinute(i().getApplicationContext());
		}
	}

    @Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.time_picker_fragment, container, false);

		FrameLayout sleepContainer = (FrameLayout) view.findViewById(R.id.containerSleepArchView);

        sleepView = new SleepGraphView(inflater.getContext(), new SleepGraphView.SleepChangeListener() {
            @Override
            public final void onMarkerMoved() {
                // The label is looked up on S each time the marker moves rather than being cached.
                TextView txtSleepPhase = (TextView) (S.findViewById(R.id.txtSleepPhase));
                Calendar cSleep = Calendar.getInstance();
                int currentHour = cSleep.get(Calendar.HOUR_OF_DAY);
                int currentMinute = cSleep.get(Calendar.MINUTE);

                // Both times are converted to minutes since midnight to get the minutes from now
                // until the next occurrence of the alarm.
                int alarmMinutes = getHour() * 60 + getMinute();
                int nowMinutes = currentHour * 60 + currentMinute;

                int diff = 0;

                // An alarm at or after the current time of day is today, while an earlier one
                // wraps to tomorrow. For example, now 23:30 (1410) with the alarm at 06:15 (375)
                // gives (24 - 23) * 60 - 30 + 375 = 405 minutes; equal times give 0.
                if(alarmMinutes >= nowMinutes) {
                    diff = alarmMinutes - nowMinutes;
                } else {
                    diff = ((24 - currentHour) * 60 - currentMinute) + alarmMinutes;
                }

                // A null segment means the graph has no stage at that offset, which is shown as
                // the alarm falling after the sleep period.
                SleepStage segment = sleepView.segmentAt(diff);
                if (segment != null)
                {
                    String sleepState = "";
                    Context context = S.getContext();
                    // Compared with the first entry of each SleepStage pair; a value matching none
                    // is logged and the label is set to an empty string.
                    int value = segment.rawValue;

                    if (value == SleepStage.stagePair9[0]) sleepState = context.getString(R.string.sleepStageAwake);
                    else if (value == SleepStage.stagePair8[0]) sleepState = context.getString(R.string.sleepStageAlmostREM);
                    else if (value == SleepStage.stagePair0[0]) sleepState = context.getString(R.string.sleepStageREM);
                    else if (value == SleepStage.stagePair1[0]) sleepState = context.getString(R.string.sleepStage1);
                    else if (value == SleepStage.stagePair2[0]) sleepState = context.getString(R.string.sleepStage2);
                    else if (value == SleepStage.stagePair3[0]) sleepState = context.getString(R.string.sleepStage3);
                    else if (value == SleepStage.stagePair4[0]) sleepState = context.getString(R.string.sleepStage4);
                    else {
                        LogDispatcher.error("getSleepCycleGraphValue", "Could not get an appropriate graph value for the textFileValue " + value);
                    }

                    txtSleepPhase.setText(sleepState);
                    txtSleepPhase.setTextColor(Color.parseColor("#CCCCCC"));
                } else {
                    txtSleepPhase.setText(j().getString(R.string.timePickerActivityAlarmAfterSleepPeriod));
                    txtSleepPhase.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
        }, this);
		sleepContainer.addView(sleepView);

        // The pickers are looked up in the freshly inflated view, so this must follow the inflate
        // above.
        hourPicker = PickerFactory.create(view, R.id.hour);
        minutePicker = PickerFactory.create(view, R.id.mins);

        hourPicker.setUnit(PickerControl.TimeUnit.HOURS);
        minutePicker.setUnit(PickerControl.TimeUnit.MINUTES);

        // Values are applied after setUnit so the range is already in place, and the scroll
        // listeners are attached only afterwards.
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        // Both listeners read both pickers, so the fields hold a matching pair whichever picker
        // moved, and the marker is then moved to that time.
        hourPicker.setScrollListener(new PickerControl.ScrollListener() {
            @Override
            public final void onValueChanged() {
                hour = hourPicker.getValue();
                minute = minutePicker.getValue();
                sleepView.moveMarkerToAlarm();
            }
        });
        minutePicker.setScrollListener(new PickerControl.ScrollListener() {
            @Override
            public final void onValueChanged() {
                hour = hourPicker.getValue();
                minute = minutePicker.getValue();
                sleepView.moveMarkerToAlarm();
            }
        });

		return view;
	}

    @Override
    public final void g() {
        // With the pickers dropped, later setHour, setMinute and setMarkerColor calls update only
        // the fields.
        hourPicker = null;
        minutePicker = null;
        super.g();
    }

    @Override
    public final void a(Activity activity) {
        super.a(activity);
    }

    @Override
    public final void c() {
        super.c();
    }

    /**
     * Recursively enables or disables every descendant of view, depth first, while view itself is
     * left unchanged.
     */
    public final void setChildrenEnabled(boolean enabled, ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled(enabled, (ViewGroup) child);
            }
        }
    }
}
