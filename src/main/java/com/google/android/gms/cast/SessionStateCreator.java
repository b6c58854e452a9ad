/*
 * Rebuilds a SessionState from a parcel with up to two known entries: id 2, a MediaLoadRequestData
 * read with its CREATOR, and id 3, a string. The string is converted with Converters.fromString
 * before both values reach the constructor.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import util.Converters;

public final class SessionStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.B(parcel);
        String field3 = null;
        MediaLoadRequestData mediaLoadRequestData = null;
        // Any other id goes to A. A parcel with neither known id still builds a SessionState, from
        // a null MediaLoadRequestData and Converters.fromString(null).
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.m(header)) {
                case 3:
                    field3 = SafeParcelReader.g(parcel, header);
                    continue;
                case 2:
                    mediaLoadRequestData = SafeParcelReader.f(parcel, header, MediaLoadRequestData.CREATOR);
                    continue;
                default:
                    SafeParcelReader.A(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.l(parcel, end);
        return new SessionState(mediaLoadRequestData, Converters.fromString(field3));
    }

    @Override
    public final Object[] newArray(final int size) {
        return new SessionState[size];
    }
}
