/*
 * Tests that b reads a parcel into a_2 whatever the order of its fields. field() writes each field
 * as an int header, with the size in the upper 16 bits and the id in the lower 16, followed by the
 * value. An outer field holds the four inner ones.
 */
package com.google.android.gms.common.a;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelReadTest {
    /**
     * Writes a field header, then the value, then puts the value's size in the header.
     */
    private interface Value {
        void write(Parcel parcel);
    }

    private static void field(Parcel parcel, int id, Value value) {
        int headerAt = parcel.dataPosition();
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        value.write(parcel);
        int end = parcel.dataPosition();
        parcel.setDataPosition(headerAt);
        // Example: writeInt(44) adds 4 bytes, so the header becomes (4 << 16) | 4.
        parcel.writeInt(((end - start) << 16) | id);
        parcel.setDataPosition(end);
    }

    @Test
    public void readsTheFieldsInAnyOrderAndSkipsUnknownOnes() {
        Uri uri = Uri.parse("https://developer.example/image.png");
        Parcel parcel = Parcel.obtain();
        field(parcel, 0x4f45, p -> {
            field(p, 4, q -> q.writeInt(44));
            field(p, 2, q -> Uri.writeToParcel(q, uri));
            field(p, 9, q -> q.writeString("unknown"));
            field(p, 1, q -> q.writeInt(11));
        });
        parcel.setDataPosition(0);

        a_2 value = (a_2) new b().createFromParcel(parcel);
        assertEquals(11, value.a);
        assertEquals(uri, value.b);
        // No field 3 was written, so c keeps 0.
        assertEquals(0, value.c);
        assertEquals(44, value.d);
        // Ending at the parcel's size shows that field 9 was skipped by its size.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
