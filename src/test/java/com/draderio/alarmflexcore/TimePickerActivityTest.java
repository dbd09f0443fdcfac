/*
 * Robolectric tests of the alarm time screen. setUp saves a 7:30 alarm with lullaby and wakeup on,
 * builds the activity, takes its TimePickerFragment and the SleepGraphView held as the graph
 * container's first child, then draws the graph once onto an offscreen bitmap. touchAtMinutes
 * turns a minute offset into a touch on that graph and returns the clock time it expects. The
 * tests compare that time with the fragment's hour and minute, the number pickers and the
 * sleep-phase text, and also check that OK saves the time and that back leaves the screen.
 */
package com.draderio.alarmflexcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draderio.alarmflexcore.fragment.TimePickerFragment;
import com.draderio.alarmflexcore.model.SleepStage;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.alarmflexcore.views.SleepGraphView;
import com.draderio.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimePickerActivityTest {
    /**
     * Span of the graph in minutes (510 = 8.5 hours): the first test expects the last segment's
     * duration to equal it, and touchAtMinutes spreads 0 to 510 minutes across the drawable width.
     */
    private static final int GRAPH_MINUTES = 510;
    private Application app;
    private TimePickerActivity activity;
    private TimePickerFragment fragment;
    private SleepGraphView graph;

    @Before
    public void setUp() throws Exception {
        CleanState.reset();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.setLullabyActive(app, true);
        AppPreferences.setWakeupActive(app, true);
        AppPreferences.setAlarmHour(app, 7);
        AppPreferences.setAlarmMinute(app, 30);
        // setup() takes the activity through create, start and resume, so the pickers already hold
        // the saved 7:30 when the tests read them.
        activity = Robolectric.buildActivity(TimePickerActivity.class).setup().get();
        fragment = (TimePickerFragment) activity.f().a(R.id.timePickerFragment);
        // Relies on the graph being the container's first child; another child order makes this
        // cast fail.
        graph = (SleepGraphView) ((FrameLayout) activity.findViewById(R.id.containerSleepArchView)).getChildAt(0);
        // The host's frame: the graph builds its marker when it is first drawn.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private NumberPicker picker(int id) {
        return activity.findViewById(id);
    }

    private String phase() {
        return ((TextView) activity.findViewById(R.id.txtSleepPhase)).getText().toString();
    }

    /**
     * Touches the graph where it stands for that many minutes from now, and returns now plus those
     * minutes as hour * 60 + minute, read before the touch.
     */
    private int touchAtMinutes(double minutes) {
        Resources res = app.getResources();
        // The touchable area starts at the graph's left margin plus 2 dp rounded to whole pixels:
        // at density 1.0, 2 * 1.0 + 0.5 = 2.5 truncates to 2 px.
        int left = res.getDimensionPixelSize(R.dimen.time_picker_sleep_graph_left) + (int) (2 * res.getDisplayMetrics().density + 0.5f);
        // Linear map onto the pixels right of left: with width 1000 and left 50, 122.5 minutes
        // gives 50 + 122.5 * 950 / 510 ≈ 278.2.
        float x = (float) (left + minutes * (graph.getWidth() - left) / GRAPH_MINUTES);
        // The expected time is read before the touch, and the cast truncates 122.5 to 122, so the
        // activity may land one minute later; callers allow for that.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MINUTE, (int) minutes);
        long time = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at y = 10 is sent, with no ACTION_UP; the tests expect the down
        // event alone to move the time and the marker.
        graph.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        return expected.get(Calendar.HOUR_OF_DAY) * 60 + expected.get(Calendar.MINUTE);
    }

    @Test
    public void opensWithTheSavedTimeAndDrawsTheSleepGraph() {
        assertEquals(app.getString(R.string.timePickerWindowTitle), activity.getTitle().toString());
        assertEquals(7, picker(R.id.hour).getValue());
        assertEquals(30, picker(R.id.mins).getValue());
        assertEquals(35, graph.segments.size());
        assertEquals(GRAPH_MINUTES, graph.segments.get(34).duration);
        assertTrue(graph.getWidth() > 0);
        assertTrue(phase().length() > 0);
        // The stages run from light (awake, 9) to dark (deep sleep, 4).
        int[] lightToDark = {9, 8, 0, 1, 2, 3, 4};
        for (int i = 1; i < lightToDark.length; i++) {
            assertTrue(Color.luminance(SleepStage.graphColor(lightToDark[i])) <= Color.luminance(SleepStage.graphColor(lightToDark[i - 1])));
        }
    }

    @Test
    public void aPickerChangeUpdatesTheFragmentAndTheMarker() {
        touchAtMinutes(122.5);
        assertEquals(app.getString(R.string.sleepStage2), phase());

        NumberPicker hours = picker(R.id.hour);
        // An hour about twelve hours from now, past the graph's 8.5 hours; the picker is first set
        // one below it, with (x + 23) % 24 wrapping 0 to 23.
        int laterHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        hours.setValue((laterHour + 23) % 24);
        // Scrolling up by a third of the picker's height advances it one step, and that change
        // must reach the fragment.
        hours.scrollBy(0, -hours.getHeight() / 3);
        assertEquals(laterHour, hours.getValue());
        assertEquals(laterHour, fragment.hour);
        assertEquals(picker(R.id.mins).getValue(), fragment.minute);
        // With the alarm about twelve hours away, outside the graph, the phase shows the
        // after-sleep-period text instead of a stage name.
        assertEquals(app.getString(R.string.timePickerActivityAlarmAfterSleepPeriod), phase());
    }

    @Test
    public void touchingTheGraphSetsTheTimeAndNamesTheStage() {
        int expected = touchAtMinutes(122.5);
        int chosen = fragment.hour * 60 + fragment.minute;
        // Accepts the expected minute or the next one, mod 1440 so that 23:59 (1439) may become
        // 00:00 (0).
        assertTrue(chosen == expected || chosen == (expected + 1) % 1440);
        assertEquals(fragment.hour, picker(R.id.hour).getValue());
        assertEquals(fragment.minute, picker(R.id.mins).getValue());
        assertEquals(app.getString(R.string.sleepStage2), phase());

        // Past the right edge the time stops at the graph's end, where the marker is drawn.
        int ahead = (touchAtMinutes(GRAPH_MINUTES + 30) - fragment.hour * 60 - fragment.minute + 1440) % 1440;
        // Touching 540 minutes ahead yields a time held at 510, so the gap is about 30; + 1440 and
        // % 1440 keep it positive across midnight, e.g. expected 00:10 (10) and chosen 23:40
        // (1420) give 30. The 29 to 31 band covers truncation and a clock minute passing.
        assertTrue(ahead >= 29 && ahead <= 31);
        assertEquals(app.getString(R.string.sleepStageAwake), phase());
    }

    @Test
    public void okSavesTheTimeAndStartsTheAlarmFlow() {
        fragment.setHour(6);
        fragment.setMinute(15);
        activity.findViewById(R.id.btnOk).performClick();
        assertEquals(6, AppPreferences.getAlarmHour(app));
        assertEquals(15, AppPreferences.getAlarmMinute(app));
        assertTrue(AppPreferences.isAlarmActive(app));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(WakeupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsToTheMainScreen() {
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
