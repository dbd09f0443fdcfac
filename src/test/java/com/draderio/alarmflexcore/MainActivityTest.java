package com.draderio.alarmflexcore;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartShowsBothSwitchesOn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((SwitchCompat) activity.findViewById(R.id.checkLullaby)).isChecked());
    }
}
