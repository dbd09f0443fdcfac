/*
 * Binds one picker row from the track cursor: the deviance column becomes a background colour
 * graded between two fixed colours, and the mode's pick column becomes a checkbox with no text.
 * Returning false for every other column leaves that view to SimpleCursorAdapter's default
 * binding.
 */
package com.draderio.alarmflexcore.trackpicker;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckBox;

public final class TrackRowBinder implements SimpleCursorAdapter.ViewBinder {
    /**
     * Chooses which pick column this binder handles: is_lullaby_pick when true, is_wakeup_pick
     * when false.
     */
    private final boolean lullaby;
    int endColor = Color.parseColor("#FFB43826");
    int startColor = Color.parseColor("#FF384861");
    int unknownColor = Color.parseColor("#FF999999");

    TrackRowBinder(boolean isLullabyPicker) {
        this.lullaby = isLullabyPicker;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Deviances above 1000 keep this value, so they all get the end colour.
        int clamped = 1000;
        if (columnIndex == cursor.getColumnIndex("deviance")) {
            int deviance = cursor.getInt(columnIndex);
            // 33333333 is the placeholder for tracks whose deviance is not known yet
            if (deviance <= 0 || deviance == 33333333) {
                view.setBackgroundColor(this.unknownColor);
            } else {
                if (deviance <= 1000) {
                    clamped = deviance;
                }
                // Example: deviance 250 gives ratio 0.25, a quarter of the way from the start
                // colour to the end colour; 1000 or more gives exactly endColor.
                float ratio = clamped / 1000.0f;
                float[] hsv = new float[3];
                float[] endHsv = new float[3];
                Color.colorToHSV(startColor, hsv);
                Color.colorToHSV(endColor, endHsv);
                // Interpolate between the two colours in HSV space
                for (int channel = 0; channel < 3; channel++) {
                    // endHsv is overwritten in place with the blend, with hue, saturation and
                    // value each moved by the same ratio.
                    endHsv[channel] = hsv[channel] + ((endHsv[channel] - hsv[channel]) * ratio);
                }
                view.setBackgroundColor(Color.HSVToColor(endHsv));
            }
            return true;
        } else if (this.lullaby && columnIndex == cursor.getColumnIndex("is_lullaby_pick")) {
            CheckBox cb = (CheckBox) view;
            setCheckedFromCursor(cb, cursor, columnIndex);
            cb.setText(null);
            return true;
        } else if (this.lullaby || columnIndex != cursor.getColumnIndex("is_wakeup_pick")) {
            return false;
        } else {
            CheckBox cb = (CheckBox) view;
            setCheckedFromCursor(cb, cursor, columnIndex);
            cb.setText(null);
            return true;
        }
    }

    private static void setCheckedFromCursor(CheckBox checkBox, Cursor cursor, int columnIndex) {
        // Only the value 1 checks the box; 0 or any other value clears it.
        if (cursor.getInt(columnIndex) == 1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }
}
