/*
 * Lullaby variant of the track picker mode: it supplies the lullaby string resources, reads and
 * writes the lullaby auto-selection preference, checks for stored lullaby picks in MediaDatabase,
 * and builds a TrackRowBinder that binds the is_lullaby_pick checkbox. It writes the shared state
 * field with its own values, which differ from WakeupTrackPicker's for the same calls.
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

public final class LullabyTrackPicker extends TrackPickerMode {
    @Override
    public final void resetState() {
        this.state = 1;
    }

    @Override
    public final void setSelectedFlag(boolean state) {
        // The mapping is inverted compared with WakeupTrackPicker: true gives 0 here and 1 there,
        // and false gives 1 here and 0 there.
        if (state) {
            this.state = 0;
        } else {
            this.state = 1;
        }
    }

    @Override
    public final void setPickedState() {
        this.state = 4;
    }

    @Override
    public final int getTitleRes() {
        return AppResources.StringIds.picker_lullaby_title;
    }

    @Override
    public final boolean isAutoSelect(Context context) {
        return AppPreferences.isPickerModeAutoLullaby(context);
    }

    @Override
    public final void setAutoSelect(Activity activity, boolean value) {
        // The preference is stored first; the label string passed on below is built from the flag,
        // so true yields lullaby_picker_is_auto_true.
        AppPreferences.setPickerModeAutoLullaby(activity, value);
        l.a(activity).a(z.a("TrackPickerActivity", "click", "lullaby_picker_is_auto_" + value).a());
    }

    @Override
    public final int getAutoSelectionRes() {
        return AppResources.StringIds.automatic_song_selection_lullaby;
    }

    @Override
    public final int getChooseSongsRes() {
        return AppResources.StringIds.choose_songs_lullaby;
    }

    @Override
    public final boolean hasSelectedTracks() {
        // Only whether the pick list is empty matters, not its size.
        return !MediaDatabase.INSTANCE.getLullabyPicks().isEmpty();
    }

    @Override
    public final int getNoTracksRes() {
        return AppResources.StringIds.no_tracks_selected_lullaby;
    }

    @Override
    public final int getNoPermissionRes() {
        return AppResources.StringIds.no_read_permission_lullaby;
    }

    @Override
    public final SimpleCursorAdapter.ViewBinder createRowBinder() {
        // Passing true makes the binder handle is_lullaby_pick and leave is_wakeup_pick to the
        // adapter's default binding.
        return new TrackRowBinder(true);
    }

    @Override
    public final String getPickColumn() {
        return "is_lullaby_pick";
    }

    @Override
    public final boolean isLullabyPicker() {
        return true;
    }
}
