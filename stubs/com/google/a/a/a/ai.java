package com.google.a.a.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics tracker (a service): it keeps the fields set on it and logs every hit
 * it is given, with those fields, instead of sending it.
 */
public class ai {
    private final Map<String, String> fields = new HashMap<>();

    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("Analytics", "hit " + sent);
    }
}
