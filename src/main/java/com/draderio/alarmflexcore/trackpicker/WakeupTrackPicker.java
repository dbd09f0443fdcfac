/*
 * Wakeup variant of the track picker mode: it supplies the wakeup string resources, reads and
 * writes the wakeup auto-selection preference, checks for stored wakeup picks in MediaDatabase,
 * and builds a TrackRowBinder that binds the is_wakeup_pick checkbox. Its state values mirror
 * LullabyTrackPicker's, with the selected flag mapped the other way round.
 */
package com.draderio.alarmflexcore.trackpicker;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SimpleCursorAdapter;

import com.google.a.a.a.l;
import com.google.a.a.a.z;
import com.draderio.alarmflexcore.AppResources;
import com.draderio.alarmflexcore.database.MediaDatabase;
import com.draderio.alarmflexcore.util.AppPreferences;

public final class WakeupTrackPicker extends TrackPickerMode {
    @Override
    public final void resetState() {
        this.state = 1;
    }

    @Override
    public final void setSelectedFlag(boolean state) {
        // The mapping is inverted compared with LullabyTrackPicker: true gives 1 here and 0 there,
        // and false gives 0 here and 1 there.
        if (state) {
            this.state = 1;
        } else {
            this.state = 0;
        }
    }

    @Override
    public final void setPickedState() {
        this.state = 5;
    }

    @Override
    public final int getTitleRes() {
        return AppResources.StringIds.picker_wakeup_title;
    }

    @Override
    public final boolean isAutoSelect(Context context) {
        return AppPreferences.isPickerModeAutoWakeup(context);
    }

    @Override
    public final void setAutoSelect(Activity activity, boolean value) {
        // The preference is stored first; the label string passed on below is built from the flag,
        // so false yields wakeup_picker_is_auto_false.
        AppPreferences.setPickerModeAutoWakeup(activity, value);
        l.a(activity).a(z.a("TrackPickerActivity", "click", "wakeup_picker_is_auto_" + value).a());
    }

    @Override
    public final int getAutoSelectionRes() {
        return AppResources.StringIds.automatic_song_selection_wakeup;
    }

    @Override
    public final int getChooseSongsRes() {
        return AppResources.StringIds.choose_songs_wakeup;
    }

    @Override
    public final boolean hasSelectedTracks() {
        // Only whether the pick list is empty matters, not its size.
        return !MediaDatabase.INSTANCE.getWakeupPicks().isEmpty();
    }

    @Override
    public final int getNoTracksRes() {
        return AppResources.StringIds.no_tracks_selected_wakeup;
    }

    @Override
    public final int getNoPermissionRes() {
        return AppResources.StringIds.no_read_permission_wakeup;
    }

    @Override
    public final SimpleCursorAdapter.ViewBinder createRowBinder() {
        // Passing false makes the binder handle is_wakeup_pick and leave is_lullaby_pick to the
        // adapter's default binding.
        return new TrackRowBinder(false);
    }

    @Override
    public final String getPickColumn() {
        return "is_wakeup_pick";
    }

    @Override
    public final boolean isLullabyPicker() {
        return false;
    }
}
