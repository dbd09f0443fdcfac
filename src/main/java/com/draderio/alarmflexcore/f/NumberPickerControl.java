/*
 * Adapts a NumberPicker to the PickerControl API. The constructor registers a callback with the
 * picker through setOnScrollListener, and each time the picker invokes it, the callback notifies
 * this control's ScrollListener if one is set. setUnit fixes the range to 0–23 for hours or 0–59
 * for minutes; value and divider colour calls pass straight to the picker.
 */
package com.draderio.alarmflexcore.f;

import android.graphics.Color;

import com.draderio.numberpicker.NumberPicker;

public final class NumberPickerControl extends PickerControl {

    final NumberPicker picker;

    public NumberPickerControl(NumberPicker picker) {
        this.picker = picker;

        // Field initializers run before this body, so pickerScrollListener is already set here.
        this.picker.setOnScrollListener(pickerScrollListener);
    }

    private final NumberPicker.f pickerScrollListener =
            new NumberPicker.f() {

                @Override
                public final void a() {
                    // Copied to a local after the null check so the call below uses the same
                    // listener that was checked.
                    if (scrollListener != null) {
                        ScrollListener listener = scrollListener;
                        picker.getValue();
                        listener.onValueChanged();
                    }
                }
            };

    @Override
    public final void setUnit(int unit) {
        // Any other unit value keeps the picker's existing range, but this divider colour is set
        // for every unit.
        picker.setDividerColor(Color.parseColor("#c58d1d"));

        if (unit == PickerControl.TimeUnit.HOURS) {
            picker.setMinValue(0);
            picker.setMaxValue(23);
        } else if (unit == PickerControl.TimeUnit.MINUTES) {
            picker.setMinValue(0);
            picker.setMaxValue(59);
        }
    }

    @Override
    public final int getValue() {
        return picker.getValue();
    }

    @Override
    public final void setValue(int value) {
        picker.setValue(value);
    }

    @Override
    public final void setDividerColor(int color) {
        picker.setDividerColor(color);
        // Invalidating redraws the view so the new divider colour shows at once.
        picker.invalidate();
    }
}
