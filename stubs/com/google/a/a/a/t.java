package com.google.a.a.a;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the analytics service's record of which of its calls the app used.
 */
public final class t {
    private static final t usage = new t();
    private final Set<a_2> used = EnumSet.noneOf(a_2.class);

    public enum a_2 {
        EASY_TRACKER_ACTIVITY_STOP
    }

    public static t a() {
        return usage;
    }

    public synchronized void a(a_2 call) {
        used.add(call);
    }
}
