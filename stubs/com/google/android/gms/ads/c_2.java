package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's request: the test devices it names.
 */
public final class c_2 {
    /**
     * Only test devices are kept here, while the Mobile Ads request also carries targeting such as
     * keywords and location.
     */
    final List<String> testDevices;

    private c_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        public a_2 a(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
