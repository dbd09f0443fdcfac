/*
 * Drives MainActivity and PrefsActivity under Robolectric and checks switch states and their
 * drawables, the activate button's route, the rate and ad banners, the options menu and the lite
 * preferences. Each test starts from CleanState.reset, builds screens through start, and reads
 * started screens through nextStarted, which takes them off Robolectric's queue one at a time.
 * Saved state is checked by reading it back through AppPreferences or through a fresh start.
 */
package com.draderio.alarmflexcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.alarmflexcore.e.RateAppPrefs;
import com.draderio.alarmflexcore.trackpicker.TrackPickerActivityLullaby;
import com.draderio.alarmflexcore.trackpicker.TrackPickerActivityWakeup;
import com.draderio.alarmflexcore.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Without this, the database, alarm intent and picker mode left by an earlier test would
        // leak into this one.
        CleanState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static MainActivity start() {
        // setup drives the activity through create, start, resume and visible, so its views are
        // laid out as a user would see them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        // Drawables are compared by the resource id they were created from, because two loads of
        // one image are different objects.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static Intent nextStarted(Activity activity) {
        // Each call takes one started intent off the queue and returns null once none is left, so
        // a test that clicks twice reads two calls.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsBothSwitchesOnAndTogglesAreSaved() {
        assertTrue(app instanceof AlarmFlexApplication);
        MainActivity activity = start();
        SwitchCompat lullaby = activity.findViewById(R.id.checkLullaby);
        SwitchCompat wakeup = activity.findViewById(R.id.checkWakeUp);
        Button button = activity.findViewById(R.id.btnActivate);
        assertTrue(lullaby.isChecked());
        assertTrue(wakeup.isChecked());
        // A first start leaves the alarm time at 0:00.
        assertEquals(0, AppPreferences.getAlarmHour(app));
        assertEquals(0, AppPreferences.getAlarmMinute(app));
        assertEquals(R.drawable.background_lullaby, resourceOf(activity.findViewById(R.id.containerLullaby).getBackground()));
        assertEquals(R.drawable.ic_sun_yellow, resourceOf(((ImageView) activity.findViewById(R.id.imgWakeupSun)).getDrawable()));
        // With wake-up on, the button reads Next; with both switches off, it reads Activate.
        assertEquals("Next", button.getText().toString());

        lullaby.setChecked(false);
        wakeup.setChecked(false);
        // Each toggle is saved at once, without any button press.
        assertFalse(AppPreferences.isLullabyActive(app));
        assertFalse(AppPreferences.isWakeupActive(app));
        assertEquals(R.drawable.background_lullaby_disabled, resourceOf(activity.findViewById(R.id.containerLullaby).getBackground()));
        assertEquals(R.drawable.background_wakeup_disabled, resourceOf(activity.findViewById(R.id.containerWakeupUpper).getBackground()));
        assertEquals(R.drawable.ic_sun_white, resourceOf(((ImageView) activity.findViewById(R.id.imgWakeupSun)).getDrawable()));
        assertEquals("Activate", button.getText().toString());

        // A fresh activity reads the saved switch states back.
        MainActivity again = start();
        assertFalse(((SwitchCompat) again.findViewById(R.id.checkLullaby)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.checkWakeUp)).isChecked());
    }

    @Test
    public void nextOpensTimePickerAndActivateStartsTheAlarmFlow() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnActivate).performClick();
        assertEquals(TimePickerActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // With wake-up on, the main screen hands over to the time picker and closes.
        assertTrue(activity.isFinishing());

        MainActivity lullabyOnly = start();
        ((SwitchCompat) lullabyOnly.findViewById(R.id.checkWakeUp)).setChecked(false);
        lullabyOnly.findViewById(R.id.btnActivate).performClick();
        // With only lullaby on, there is no time to choose: the alarm turns active in lullaby mode
        // and the wake-up screen opens at once.
        assertEquals(WakeupActivity.class.getName(), nextStarted(lullabyOnly).getComponent().getClassName());
        assertTrue(AppPreferences.isAlarmActive(app));
        assertEquals(AppPreferences.PickerMode.LULLABY, AppPreferences.getPickerMode());
    }

    @Test
    public void nothingSelectedShowsAToastAndStartsNothing() {
        MainActivity activity = start();
        ((SwitchCompat) activity.findViewById(R.id.checkLullaby)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.checkWakeUp)).setChecked(false);
        activity.findViewById(R.id.btnActivate).performClick();
        assertEquals(app.getString(R.string.mainActivitNoSelectionToast), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
        assertFalse(AppPreferences.isAlarmActive(app));
    }

    @Test
    public void activeAlarmForwardsToTheWakeupScreen() {
        AppPreferences.setAlarmActive(app, true);
        MainActivity activity = start();
        assertEquals(WakeupActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerRowsShowTheSavedModesAndOpenTheTrackPickers() {
        AppPreferences.setPickerModeAutoLullaby(app, false);
        MainActivity activity = start();
        // The lullaby row follows the saved false auto flag, while the wake-up row keeps the
        // default, automatic.
        assertEquals("Songs: my selection", ((TextView) activity.findViewById(R.id.lullabyPickerChoose)).getText().toString());
        assertEquals("Songs: automatic", ((TextView) activity.findViewById(R.id.wakeupPickerChoose)).getText().toString());

        activity.findViewById(R.id.lullabyPickerChooseContainer).performClick();
        assertEquals(TrackPickerActivityLullaby.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.wakeupPickerChooseContainer).performClick();
        assertEquals(TrackPickerActivityWakeup.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void rateBannerShowsFrom301AndRateOpensTheLiteLink() {
        RateAppPrefs rate = new RateAppPrefs(PreferenceManager.getDefaultSharedPreferences(app));
        // With 300 stored, the next start is the first to show the banner (301). The counter and
        // the shown flag live in the default shared preferences under these keys.
        rate.prefs.edit().putInt("rate_this_app_counter", 300).commit();
        MainActivity activity = start();
        View banner = activity.findViewById(R.id.rateThisAppInflated);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adFiller).getVisibility());

        activity.findViewById(R.id.btn_rate).performClick();
        Intent link = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.lite_app_market_link), link.getDataString());
        // INVISIBLE rather than GONE, so the banner keeps its space on this screen.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(rate.isShown());
        // Once rated, the shown flag stops later starts from inflating the banner, so its id is
        // not found.
        assertNull(start().findViewById(R.id.rateThisAppInflated));
    }

    @Test
    public void dismissHidesTheRateBannerAndItStopsAfter307() {
        RateAppPrefs rate = new RateAppPrefs(PreferenceManager.getDefaultSharedPreferences(app));
        // With 306 stored, this start falls inside the banner window.
        rate.prefs.edit().putInt("rate_this_app_counter", 306).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.btn_dismiss).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rateThisAppInflated).getVisibility());
        assertTrue(rate.isShown());

        // Clearing the shown flag tests the counter alone. With 307 stored, the start is past the
        // window: it shows no banner and sets the flag again.
        rate.prefs.edit().putBoolean("rate_this_app_shown", false).putInt("rate_this_app_counter", 307).commit();
        assertNull(start().findViewById(R.id.rateThisAppInflated));
        assertTrue(rate.isShown());
    }

    @Test
    public void adBannerShowsTheFallbackImageThatOpensTheFullApp() {
        MainActivity activity = start();
        FrameLayout ads = activity.findViewById(R.id.containerAdBanner);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The ad container's first child is a local banner image, and clicking it opens the full
        // app's market link.
        ImageView fallback = (ImageView) ads.getChildAt(0);
        assertEquals(R.drawable.banner_alarmflex_320x50_1, resourceOf(fallback.getDrawable()));
        fallback.performClick();
        assertEquals(app.getString(R.string.full_app_market_link), nextStarted(activity).getDataString());
    }

    @Test
    public void optionsMenuOpensPrivacyAndPreferences() {
        MainActivity activity = start();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu items carry ids 1 and 2, which onOptionsItemSelected keys on; a true result
        // means the selection was handled.
        assertEquals("Privacy", menu.findItem(1).getTitle().toString());
        assertEquals("Preferences", menu.findItem(2).getTitle().toString());

        assertTrue(activity.onOptionsItemSelected(menu.findItem(1)));
        assertEquals("https://developer.example/privacy/alarmflex-lite.html", nextStarted(activity).getDataString());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(2)));
        assertEquals(PrefsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void litePreferencesOpenTheFullProductAndSaveTheSnooze() {
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        Preference link = prefs.findPreference("full_product_link");
        // The listener is called directly, just as a click on the preference would call it.
        link.getOnPreferenceClickListener().onPreferenceClick(link);
        assertEquals(app.getString(R.string.full_app_market_link), nextStarted(prefs).getDataString());

        // Snooze defaults to 3 minutes before anything is saved.
        assertEquals(3, AppPreferences.getWakeupSnoozeMinutes(app));
        ((EditTextPreference) prefs.findPreference("preferences_wakeup_snooze_minutes")).setText("10");
        // setText saves the text as a string, and getWakeupSnoozeMinutes reads 10 back from it.
        assertEquals(10, AppPreferences.getWakeupSnoozeMinutes(app));
    }
}
