/*
 * Copies the generated R ids into nested holders grouped by resource type, so callers can write
 * AppResources.ViewIds.btnActivate instead of reaching into R. Each constant is a static final
 * copy taken from R when its holder class is initialised, so it holds the same int as the R field.
 * Nothing here is computed. Adding or renaming a resource means adding or renaming the matching
 * line, and a line whose R field no longer exists stops the build.
 */
package com.draderio.alarmflexcore;

/**
 * The app's alias of R: each constant equals the R field of the same name.
 */
public final class AppResources {
    /**
     * Layout resources; each line compiles only while a layout file of that name exists.
     */
    public static final class LayoutIds {
        public static final int main_plain_activity = R.layout.main_plain_activity;
        public static final int time_picker_activity = R.layout.time_picker_activity;
    }

    /**
     * Ids of views in the main screen's layout. MainActivityTest finds the switches, tinted
     * containers, sun image, rate banner, ad container and picker rows by these same ids through
     * R.
     */
    public static final class ViewIds {
        public static final int adFiller = R.id.adFiller;
        public static final int btnActivate = R.id.btnActivate;
        public static final int btnOk = R.id.btnOk;
        public static final int btn_dismiss = R.id.btn_dismiss;
        public static final int btn_rate = R.id.btn_rate;
        public static final int checkLullaby = R.id.checkLullaby;
        public static final int checkWakeUp = R.id.checkWakeUp;
        public static final int container = R.id.container;
        public static final int containerAdBanner = R.id.containerAdBanner;
        public static final int containerLullaby = R.id.containerLullaby;
        public static final int containerWakeupUpper = R.id.containerWakeupUpper;
        public static final int imgWakeupSun = R.id.imgWakeupSun;
        public static final int lullabyPickerChoose = R.id.lullabyPickerChoose;
        public static final int lullabyPickerChooseContainer = R.id.lullabyPickerChooseContainer;
        /**
         * rateThisAppInflated is found only on starts where the rate banner is shown; on other
         * starts MainActivityTest finds no view with this id.
         */
        public static final int rateThisAppInflated = R.id.rateThisAppInflated;
        public static final int rateThisAppStub = R.id.rateThisAppStub;
        public static final int timePickerFragment = R.id.timePickerFragment;
        public static final int wakeupPickerChoose = R.id.wakeupPickerChoose;
        public static final int wakeupPickerChooseContainer = R.id.wakeupPickerChooseContainer;
    }

    /**
     * The two market links lead to the lite and the full app. MainActivityTest reaches the lite
     * one from the rate button, and the full one from the ad image and the preferences link.
     */
    public static final class StringIds {
        public static final int automatic_song_selection_lullaby = R.string.automatic_song_selection_lullaby;
        public static final int automatic_song_selection_wakeup = R.string.automatic_song_selection_wakeup;
        public static final int choose_songs_auto = R.string.choose_songs_auto;
        public static final int choose_songs_custom = R.string.choose_songs_custom;
        public static final int choose_songs_lullaby = R.string.choose_songs_lullaby;
        public static final int choose_songs_wakeup = R.string.choose_songs_wakeup;
        public static final int full_app_market_link = R.string.full_app_market_link;
        public static final int lite_app_market_link = R.string.lite_app_market_link;
        public static final int mainActivitNoSelectionToast = R.string.mainActivitNoSelectionToast;
        public static final int mainActivityActivate = R.string.mainActivityActivate;
        public static final int mainActivityHelpLink = R.string.mainActivityHelpLink;
        public static final int mainActivityNext = R.string.mainActivityNext;
        public static final int no_read_permission_lullaby = R.string.no_read_permission_lullaby;
        public static final int no_read_permission_wakeup = R.string.no_read_permission_wakeup;
        public static final int no_tracks_selected_lullaby = R.string.no_tracks_selected_lullaby;
        public static final int no_tracks_selected_wakeup = R.string.no_tracks_selected_wakeup;
        public static final int picker_lullaby_title = R.string.picker_lullaby_title;
        public static final int picker_wakeup_title = R.string.picker_wakeup_title;
        public static final int timePickerActivityHelpLink = R.string.timePickerActivityHelpLink;
        public static final int timePickerWindowTitle = R.string.timePickerWindowTitle;
    }

    /**
     * These come in pairs. MainActivityTest sees the lullaby and wake-up containers change to
     * their _disabled backgrounds when their switches are turned off, and sees the sun change from
     * yellow to white.
     */
    public static final class DrawableIds {
        public static final int abc_ic_go = R.drawable.abc_ic_go;
        public static final int background_lullaby = R.drawable.background_lullaby;
        public static final int background_lullaby_disabled = R.drawable.background_lullaby_disabled;
        public static final int background_wakeup = R.drawable.background_wakeup;
        public static final int background_wakeup_disabled = R.drawable.background_wakeup_disabled;
        public static final int ic_sun_white = R.drawable.ic_sun_white;
        public static final int ic_sun_yellow = R.drawable.ic_sun_yellow;
    }

    public static final class AnimIds {
        public static final int center_left = R.anim.center_left;
        public static final int center_right = R.anim.center_right;
        public static final int left_center = R.anim.left_center;
        public static final int right_center = R.anim.right_center;
    }

    public static final class XmlIds {
        public static final int preferences = R.xml.preferences;
        public static final int preferences_lite = R.xml.preferences_lite;
    }

    /**
     * The lower-case name follows R.raw and, unlike the other holders, has no Ids suffix.
     */
    public static final class raw {
        public static final int quotes = R.raw.quotes;
    }
}
