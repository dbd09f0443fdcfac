package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size.
 */
public final class d {
    /**
     * The standard banner, 320 x 50.
     */
    public static final d a = new d(320, 50);

    final int width;
    final int height;

    private d(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
