/*
 * Rebuilds a MediaQueueData from a parcel by scanning tagged entries, ids 2 through 11, until the
 * end position read first. Nested values are delegated: id 6 goes through
 * MediaQueueContainerMetadata.CREATOR, and id 8 is a list read with MediaQueueItem.CREATOR. All
 * ten values reach the constructor in ascending id order.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class MediaQueueDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.B(parcel);
        // These are the defaults used when an id is absent (false, 0L, null and 0); an empty
        // section yields a MediaQueueData built from them alone.
        boolean field11 = false;
        long field10 = 0L;
        String field2 = null;
        String field3 = null;
        String field5 = null;
        MediaQueueContainerMetadata containerMetadata = null;
        ArrayList items = null;
        int field4 = 0;
        int field9 = 0;
        int field7 = 0;
        // The loop ends once dataPosition reaches end. Ids may arrive in any order because each
        // case assigns only its own local, and a repeated id keeps the last value.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.m(header)) {
                case 2:
                    field2 = SafeParcelReader.g(parcel, header);
                    continue;
                case 3:
                    field3 = SafeParcelReader.g(parcel, header);
                    continue;
                case 4:
                    field4 = SafeParcelReader.v(parcel, header);
                    continue;
                case 5:
                    field5 = SafeParcelReader.g(parcel, header);
                    continue;
                case 6:
                    containerMetadata = SafeParcelReader.f(parcel, header, MediaQueueContainerMetadata.CREATOR);
                    continue;
                case 7:
                    field7 = SafeParcelReader.v(parcel, header);
                    continue;
                case 8:
                    items = SafeParcelReader.k(parcel, header, MediaQueueItem.CREATOR);
                    continue;
                case 9:
                    field9 = SafeParcelReader.v(parcel, header);
                    continue;
                case 10:
                    field10 = SafeParcelReader.x(parcel, header);
                    continue;
                case 11:
                    field11 = SafeParcelReader.n(parcel, header);
                    continue;
                // Ids without a case, such as 1 or 12, go to A with their header and leave every
                // local unchanged.
                default:
                    SafeParcelReader.A(parcel, header);
                    continue;
            }
        }
        // l receives the end position once scanning stops; the constructor is reached only if it
        // returns normally.
        SafeParcelReader.l(parcel, end);
        return new MediaQueueData(field2, field3, field4, field5, containerMetadata, field7, items, field9, field10, field11);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new MediaQueueData[size];
    }
}
