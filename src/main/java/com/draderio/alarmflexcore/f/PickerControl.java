/*
 * Defines what a time picker control offers callers: a unit chosen from TimeUnit, an integer
 * value, a divider colour, and one optional ScrollListener that subclasses call when the value
 * changes.
 */
package com.draderio.alarmflexcore.f;

public abstract class PickerControl {

    public static final class TimeUnit {
        public static final int HOURS = 1;
        public static final int MINUTES = 2;

        protected TimeUnit() {
        }
    }

    /**
     * Null until setScrollListener is called, so subclasses must check it before use.
     */
    protected ScrollListener scrollListener;

    public abstract void setUnit(int unit);

    public abstract int getValue();

    public abstract void setValue(int value);

    public abstract void setDividerColor(int color);

    public final void setScrollListener(PickerControl.ScrollListener listener) {
        scrollListener = listener;
    }

    public interface ScrollListener {
        void onValueChanged();
    }
}
