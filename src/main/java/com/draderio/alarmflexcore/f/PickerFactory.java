/*
 * Finds the NumberPicker with the given id inside parent and wraps it in a NumberPickerControl;
 * the cast fails if that view is another type.
 */
package com.draderio.alarmflexcore.f;

import android.view.View;

import com.draderio.numberpicker.NumberPicker;

public final class PickerFactory {
    public static PickerControl create(View parent, int pickerId) {
        NumberPicker picker =
                (NumberPicker) parent.findViewById(pickerId);
        return new NumberPickerControl(picker);
    }
}
