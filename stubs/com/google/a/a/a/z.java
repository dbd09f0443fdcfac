package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builder: an event or a screen view as a map of fields.
 */
public final class z {
    private final Map<String, String> fields = new HashMap<>();

    public static z a(String category, String action, String label) {
        return new z().a("&t", "event").a("&ec", category).a("&ea", action).a("&el", label);
    }

    public static z b() {
        return new z().a("&t", "screenview");
    }

    public z a(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(fields);
    }
}
