/*
 * Robolectric tests of the screen shown while the lullaby or alarm plays. setUp gives every media
 * source a one-minute length, arms the alarm, lullaby and wakeup for 7:30 and stores a snooze
 * interval of "10" minutes. open() sets the picker mode, creates the playing service by hand,
 * registers its binder so the activity's bind reaches that same instance, starts it, then builds
 * the activity and drains the main looper. The tests read the views and then check the
 * preferences, scheduled alarms and started or stopped components that snooze, wake up,
 * deactivate, the permission overlay and a time tick leave behind. assertAlarmEnded gathers the
 * checks that every way of ending the alarm must pass.
 */
package com.draderio.alarmflexcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draderio.alarmflexcore.service.MediaPlayerForegroundService;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.audio.MediaScanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WakeupActivityTest {
    private static final long MINUTE = 60 * 1000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        CleanState.reset();
        app = RuntimeEnvironment.getApplication();
        // Every DataSource reports a 60000 ms duration, so the shadow players can prepare and play
        // whatever the service loads.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppPreferences.setAlarmActive(app, true);
        AppPreferences.setLullabyActive(app, true);
        AppPreferences.setWakeupActive(app, true);
        AppPreferences.setAlarmHour(app, 7);
        AppPreferences.setAlarmMinute(app, 30);
        // Stored as a string under the settings key; the "Snooze 10 min" label and the 10-minute
        // steps in the snooze test both come from it, and commit() writes it before any activity
        // exists.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferences_wakeup_snooze_minutes", "10").commit();
    }

    /**
     * Opens the screen as the alarm flow does, with the playing service bound to it.
     */
    private WakeupActivity open(int pickerMode) {
        // Set before the service starts, so the service and then the activity both see this mode.
        AppPreferences.setPickerMode(pickerMode);
        MediaPlayerForegroundService service = Robolectric.buildService(MediaPlayerForegroundService.class).create().get();
        // Maps the service's component to the binder of this instance, so when the activity binds
        // it is connected to the service started here rather than a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerForegroundService.class), service.onBind(null));
        // An empty intent with start id 1 starts playback in the chosen mode before the screen
        // opens.
        service.onStartCommand(new Intent(), 0, 1);
        WakeupActivity activity = Robolectric.buildActivity(WakeupActivity.class).setup().get();
        // Runs posted main-looper work, such as the bind callback, so the views already show the
        // service's data when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(WakeupActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNext* calls remove the entry they return, so this reads the first stop and
     * start after the previous reads; the snooze minute must be back at 0 as well.
     */
    private void assertAlarmEnded(WakeupActivity activity) {
        assertFalse(AppPreferences.isAlarmActive(app));
        assertEquals(0, AppPreferences.getSnoozeMinute(app));
        assertEquals(MediaPlayerForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheWakeupTimeAndTheBoundServicesSong() {
        // In LULLABY mode the time is the saved 7:30 and the song fields show the service's
        // bundled artist and title strings.
        WakeupActivity activity = open(AppPreferences.PickerMode.LULLABY);
        assertEquals("07:30", text(activity, R.id.txtLullabyInfoWakeupAlarmTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerLullaby).getVisibility());
        assertEquals(app.getString(R.string.wakeupActivityLullabyPlaying), text(activity, R.id.txtLullabyInfoLullabyLabel));
        assertEquals(app.getString(R.string.foregroundServiceArtist), text(activity, R.id.txtLullabyArtist));
        assertEquals(app.getString(R.string.foregroundServiceTitle), text(activity, R.id.txtLullabyTitle));
        assertEquals("Snooze 10 min", text(activity, R.id.btnSnooze));
    }

    @Test
    public void eachSnoozeSetsTheNextAlarmOneIntervalAhead() {
        WakeupActivity activity = open(AppPreferences.PickerMode.WAKEUP);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerWakeup).getVisibility());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Clears earlier starts so each press's getNextStartedService reads only the start caused
        // by that press.
        shadowOf(app).clearStartedServices();
        for (int press = 1; press <= 2; press++) {
            // The trigger must fall between before + 10 min and now + 10 min, a window that holds
            // however long the click takes.
            long before = System.currentTimeMillis();
            activity.findViewById(R.id.btnSnooze).performClick();
            long fires = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
            assertTrue(fires >= before + 10 * MINUTE && fires <= System.currentTimeMillis() + 10 * MINUTE);
            assertEquals(fires, AppPreferences.getWakeupMillis(app));
            // Snooze minutes add up per press: 10 after the first, 20 after the second.
            assertEquals(10 * press, AppPreferences.getSnoozeMinute(app));
            assertEquals(MediaPlayerForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        assertEquals("+20min", text(activity, R.id.txtLullabyInfoWakeupSnoozeTime));
        // After a snooze the picker mode is back to AUTO while the alarm stays active.
        assertEquals(AppPreferences.PickerMode.AUTO, AppPreferences.getPickerMode());
        assertTrue(AppPreferences.isAlarmActive(app));
    }

    @Test
    public void wakeUpShowsAQuoteAndContinueEndsTheAlarm() throws Exception {
        WakeupActivity activity = open(AppPreferences.PickerMode.WAKEUP);
        activity.findViewById(R.id.btnWakeup).performClick();
        // Child 1 of the flipper is the quote view, shown when quotes are on.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.containerWakeupViewFlip)).getDisplayedChild());
        String quote = "\"" + text(activity, R.id.txtQuoteText) + "\" - " + text(activity, R.id.txtQuoteAuthor);
        boolean fromFile = false;
        // Builds the quote in the file's line form, "text" - author, and looks for an exact
        // matching line in the raw quotes resource; the assertion message carries the quote.
        try (BufferedReader quotes = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.quotes)))) {
            for (String line; (line = quotes.readLine()) != null; ) {
                fromFile |= line.equals(quote);
            }
        }
        assertTrue(quote, fromFile);

        activity.findViewById(R.id.btnQuoteContinue).performClick();
        assertAlarmEnded(activity);
        assertEquals(AppPreferences.PickerMode.AUTO, AppPreferences.getPickerMode());
    }

    @Test
    public void withoutQuotesWakeUpEndsTheAlarmAndSoDoesDeactivate() {
        // With quotes off the flipper stays on child 0 and the wakeup press ends the alarm at
        // once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_wakeup_show_quote", false).commit();
        WakeupActivity activity = open(AppPreferences.PickerMode.WAKEUP);
        activity.findViewById(R.id.btnWakeup).performClick();
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.containerWakeupViewFlip)).getDisplayedChild());
        assertAlarmEnded(activity);

        // Re-arms the alarm and a 10-minute snooze so the second assertAlarmEnded shows that
        // deactivate resets both.
        AppPreferences.setAlarmActive(app, true);
        AppPreferences.setSnoozeMinute(app, 10);
        WakeupActivity again = open(AppPreferences.PickerMode.LULLABY);
        again.findViewById(R.id.btnDeactivate).performClick();
        assertAlarmEnded(again);
    }

    @Test
    public void withoutStoragePermissionTheOverlayAsksForItAndAGrantHidesIt() {
        WakeupActivity activity = open(AppPreferences.PickerMode.LULLABY);
        View overlay = activity.findViewById(R.id.overlay_permission_grant);
        // No storage permission is granted in this setup, so the overlay shows and the album line
        // is hidden, and the activity has already asked once with request code 1.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtLullabyAlbum).getVisibility());
        ShadowActivity.PermissionsRequest firstCheck = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, firstCheck.requestCode);

        activity.findViewById(R.id.overlay_permission_grant_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // An empty grant array counts as a refusal and leaves the overlay up.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The grant is made in the shadow application first, and started services are cleared so
        // the media scan start is the next one read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).clearStartedServices();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtLullabyAlbum).getVisibility());
        assertEquals(MediaScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aTimeTickRefreshesTheTimes() {
        WakeupActivity activity = open(AppPreferences.PickerMode.LULLABY);
        Calendar later = Calendar.getInstance();
        later.set(Calendar.HOUR_OF_DAY, 6);
        later.set(Calendar.MINUTE, 45);
        // Today at 6:45 with a 5-minute snooze; the tick must redraw both fields, and the time
        // shown is the wakeup time less the snooze: 6:45 − 5 min = 06:40.
        AppPreferences.setWakeupMillis(app, later.getTimeInMillis());
        AppPreferences.setSnoozeMinute(app, 5);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("06:40", text(activity, R.id.txtLullabyInfoWakeupAlarmTime));
        assertEquals("+5min", text(activity, R.id.txtLullabyInfoWakeupSnoozeTime));
    }
}
