/*
 * Robolectric tests of the lullaby and wakeup track pickers and of how their picks reach the rest
 * of the app. setUp clears shared state with CleanState, grants storage reading, puts four tracks
 * in the table and turns both automatic modes off, so every test starts from the same list. The
 * tests open a picker from the main screen or directly and read its rows through the list adapter.
 * After acting on the rows, they check the table through Tracks.valueOf, the preferences, or the
 * media player service that plays the lullaby picks.
 */
package com.draderio.alarmflexcore.trackpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.alarmflexcore.CleanState;
import com.draderio.alarmflexcore.MainActivity;
import com.draderio.alarmflexcore.R;
import com.draderio.alarmflexcore.Tracks;
import com.draderio.alarmflexcore.service.MediaPlayerForegroundService;
import com.draderio.alarmflexcore.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackPickerActivityTest {
    private Application app;
    private String loud;
    private String calm;

    @Before
    public void setUp() throws Exception {
        CleanState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        loud = Tracks.file("loud.mp3");
        // The third values 900, 0, 100 and 400 set the order the pickers show. The order is
        // ascending with the 0 track last, so Calm, Middle, Loud, Unknown, as the first test
        // checks.
        Tracks.insert(loud, "Loud", 900, 0, false, true);
        Tracks.insert(Tracks.file("unknown.mp3"), "Unknown", 0, 0, false, false);
        calm = Tracks.file("calm.mp3");
        Tracks.insert(calm, "Calm", 100, 0, false, false);
        Tracks.insert(Tracks.file("middle.mp3"), "Middle", 400, 0, false, false);
        // Both automatic modes are off so each picker shows its list. With the switch on the list
        // is hidden, as theAutoSwitchSavesTheModeAndTheMainScreenReadsIt shows.
        AppPreferences.setPickerModeAutoLullaby(app, false);
        AppPreferences.setPickerModeAutoWakeup(app, false);
    }

    /**
     * Opens the picker as the main screen does, from the row with that id.
     */
    private static Activity openFromMainScreen(int rowId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(rowId).performClick();
        // The picker class is taken from the started intent, and that intent is passed on, so the
        // test opens whatever screen the row starts, with its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> picker = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(picker, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row on each call, so a row must be
        // fetched again after a click to see its new state.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.track_title)).getText().toString();
    }

    private static int swatch(View row) {
        // The deviance view's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) row.findViewById(R.id.deviance).getBackground()).getColor();
    }

    @Test
    public void eachPickerListsTheTracksByDevianceWithItsOwnPicks() throws Exception {
        for (int rowId : new int[]{R.id.lullabyPickerChooseContainer, R.id.wakeupPickerChooseContainer}) {
            Activity picker = openFromMainScreen(rowId);
            ListView list = picker.findViewById(R.id.listTracks);
            assertEquals(4, list.getAdapter().getCount());
            String[] order = {"Calm", "Middle", "Loud", "Unknown"};
            for (int i = 0; i < order.length; i++) {
                assertEquals(order[i], title(row(list, i)));
            }
            // The track whose third value is 0 gets the fixed grey, while Calm (100) and Loud
            // (900) get different colours.
            assertEquals(Color.parseColor("#FF999999"), swatch(row(list, 3)));
            assertNotEquals(swatch(row(list, 0)), swatch(row(list, 2)));
            boolean wakeup = rowId == R.id.wakeupPickerChooseContainer;
            // Loud was inserted with its last flag true, so its box is ticked in the wakeup picker
            // and not in the lullaby one.
            assertEquals(wakeup, ((CheckBox) row(list, 2).findViewById(R.id.pick)).isChecked());
            assertEquals(app.getString(wakeup ? R.string.picker_wakeup_title : R.string.picker_lullaby_title), picker.getTitle().toString());
        }
    }

    @Test
    public void tappingARowPicksItForTheServicesCustomMode() throws Exception {
        Activity picker = openFromMainScreen(R.id.lullabyPickerChooseContainer);
        ListView list = picker.findViewById(R.id.listTracks);
        View noTracks = picker.findViewById(R.id.txtNoTracks);
        // No track is a lullaby pick after setUp, so the no-tracks notice shows until a row is
        // tapped.
        assertEquals(View.VISIBLE, noTracks.getVisibility());

        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        assertEquals("1", Tracks.valueOf(calm, "is_lullaby_pick"));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.pick)).isChecked());
        assertEquals(View.GONE, noTracks.getVisibility());
        // A second tap on the same row clears the pick, and the notice comes back since no pick is
        // left.
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        assertEquals("0", Tracks.valueOf(calm, "is_lullaby_pick"));
        assertEquals(View.VISIBLE, noTracks.getVisibility());
        list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
        assertEquals("1", Tracks.valueOf(loud, "is_lullaby_pick"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports 60 seconds of length, so the shadow player can take the picked
        // file.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppPreferences.setAlarmActive(app, true);
        AppPreferences.setLullabyActive(app, true);
        AppPreferences.setPickerMode(AppPreferences.PickerMode.LULLABY);
        Robolectric.buildService(MediaPlayerForegroundService.class).create().startCommand(0, 1);
        // Runs the work the service posted to the main looper before the play counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only Loud is still a lullaby pick after Calm was tapped off, so only its play count
        // rises.
        assertEquals("1", Tracks.valueOf(loud, "num_plays_lullaby"));
        assertEquals("0", Tracks.valueOf(calm, "num_plays_lullaby"));
    }

    @Test
    public void theAutoSwitchSavesTheModeAndTheMainScreenReadsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView label = main.get().findViewById(R.id.wakeupPickerChoose);
        assertEquals(app.getString(R.string.choose_songs_custom), label.getText().toString());
        // Pausing here and resuming below, as when the user comes back from the picker, makes the
        // main screen read the mode again.
        main.pause();

        Activity picker = Robolectric.buildActivity(TrackPickerActivityWakeup.class).setup().get();
        SwitchCompat auto = picker.findViewById(R.id.switchAutoSelect);
        assertEquals(app.getString(R.string.automatic_song_selection_wakeup), auto.getText().toString());
        assertFalse(auto.isChecked());
        // Checking the switch saves the mode at once and hides the list, without closing the
        // picker.
        auto.setChecked(true);
        assertTrue(AppPreferences.isPickerModeAutoWakeup(app));
        assertEquals(View.GONE, picker.findViewById(R.id.listTracks).getVisibility());

        main.resume();
        assertEquals(app.getString(R.string.choose_songs_auto), label.getText().toString());
    }

    @Test
    public void withoutStoragePermissionThePickerSaysSo() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity picker = Robolectric.buildActivity(TrackPickerActivityLullaby.class).setup().get();
        TextView noPermission = picker.findViewById(R.id.txtNoPermission);
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        assertEquals(app.getString(R.string.no_read_permission_lullaby), noPermission.getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.listTracks).getVisibility());
    }
}
