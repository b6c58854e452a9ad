/*
 * Rebuilds a MediaTrack from a parcel by reading tagged entries, ids 2 to 10, until the end
 * position read at the start. Id 2 is a long, ids 3 and 8 are ints, id 9 is a string list, and the
 * rest are strings. Only id 10 is transformed, through Converters.fromString, before the
 * constructor receives all values in id order.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

import util.Converters;

public final class MediaTrackCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.B(parcel);
        String field7 = null;
        int field8 = 0;
        String field10 = null;
        String field5 = null;
        String field4 = null;
        ArrayList stringList = null;
        String field6 = null;
        int field3 = 0;
        long field2 = 0L;
        // Each case assigns one local and continues. An unknown id is handed to A, a repeated id
        // overwrites the earlier value, and a missing id keeps its default of 0L, 0 or null.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.m(header)) {
                case 2:
                    field2 = SafeParcelReader.x(parcel, header);
                    continue;
                case 3:
                    field3 = SafeParcelReader.v(parcel, header);
                    continue;
                case 4:
                    field4 = SafeParcelReader.g(parcel, header);
                    continue;
                case 5:
                    field5 = SafeParcelReader.g(parcel, header);
                    continue;
                case 6:
                    field6 = SafeParcelReader.g(parcel, header);
                    continue;
                case 7:
                    field7 = SafeParcelReader.g(parcel, header);
                    continue;
                case 8:
                    field8 = SafeParcelReader.v(parcel, header);
                    continue;
                case 9:
                    stringList = SafeParcelReader.i(parcel, header);
                    continue;
                case 10:
                    field10 = SafeParcelReader.g(parcel, header);
                    continue;
                default:
                    SafeParcelReader.A(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.l(parcel, end);
        // field10 is passed to Converters.fromString even when id 10 never appeared, in which case
        // that call receives null.
        return new MediaTrack(field2, field3, field4, field5, field6, field7, field8, stringList, Converters.fromString(field10));
    }

    @Override
    public final Object[] newArray(final int size) {
        return new MediaTrack[size];
    }
}
