/*
 * Rebuilds an a_2 from a parcel. It reads header ints until the data position reaches the end
 * value taken from the parcel, and switches on the field id in each header. Ids 1 to 4 fill the
 * four constructor arguments, and any other id goes to the default branch. Fields that never
 * appear keep 0, or null for the Uri.
 */
package com.google.android.gms.common.a;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ws;

public final class b
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = ws.a(parcel);
    int field1 = 0;
    Uri uri = null;
    int field3 = 0;
    int field4 = 0;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      // The low 16 bits of the header hold the field id.
      switch (0xFFFF & header)
      {
      case 1:
        field1 = ws.d(parcel, header);
        break;
      case 2:
        uri = ws.a(parcel, header, Uri.CREATOR);
        break;
      case 3:
        field3 = ws.d(parcel, header);
        break;
      case 4:
        field4 = ws.d(parcel, header);
        break;
      default:
        ws.b(parcel, header);
        break;
      }
    }
    ws.q(parcel, end);
    return new a_2(field1, uri, field3, field4);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new a_2[size];
  }
}
