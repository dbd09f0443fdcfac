/*
 * Common base for the lullaby and wakeup picker modes: each subclass fills in resource ids,
 * preference access, the pick check, the row binder and the pick column name, while the int state
 * lives here and is read through getState.
 */
package com.draderio.alarmflexcore.trackpicker;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;

public abstract class TrackPickerMode {
    /**
     * Written by the subclasses and by setStateFlag; the values are plain ints with no named
     * constants.
     */
    protected int state;

    public final int getState() {
        return this.state;
    }

    /**
     * Unlike the subclass state setters, this mapping is the same for both modes: true gives 2,
     * false gives 3.
     */
    public final void setStateFlag(boolean state) {
        if (state) {
            this.state = 2;
        } else {
            this.state = 3;
        }
    }

    public abstract void resetState();

    public abstract void setSelectedFlag(boolean selected);

    public abstract void setPickedState();

    public abstract int getTitleRes();

    public abstract boolean isAutoSelect(Context context);

    public abstract void setAutoSelect(Activity activity, boolean value);

    public abstract int getAutoSelectionRes();

    public abstract int getChooseSongsRes();

    public abstract boolean hasSelectedTracks();

    public abstract int getNoTracksRes();

    public abstract int getNoPermissionRes();

    public abstract SimpleCursorAdapter.ViewBinder createRowBinder();

    public abstract String getPickColumn();

    public abstract boolean isLullabyPicker();
}
