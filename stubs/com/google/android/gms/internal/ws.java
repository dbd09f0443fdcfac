package com.google.android.gms.internal;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the play services' parcel reader. Each field starts with an int header: the low 16
 * bits are the field id, the high 16 bits the byte size of the field's value.
 */
public final class ws {
    /**
     * Reads the object's header and returns the position where the object ends.
     */
    public static int a(Parcel parcel) {
        int header = parcel.readInt();
        return parcel.dataPosition() + size(header);
    }

    public static int d(Parcel parcel, int header) {
        return parcel.readInt();
    }

    /**
     * A field of size 0 is null.
     */
    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int start = parcel.dataPosition();
        if (size(header) == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size(header));
        return value;
    }

    /**
     * Skips the field.
     */
    public static void b(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + size(header));
    }

    /**
     * Checks that reading stopped exactly at the object's end.
     */
    public static void q(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Read to " + parcel.dataPosition() + ", object ends at " + end);
        }
    }

    private static int size(int header) {
        return header >>> 16;
    }
}
