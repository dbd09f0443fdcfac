package com.google.android.gms.common.a;

import android.net.Uri;

/**
 * Stand-in for the play services' value that b reads from a parcel: its four fields.
 */
public final class a_2 {
    public final int a;
    public final Uri b;
    public final int c;
    public final int d;

    public a_2(int a, Uri b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
