/*
 * Rebuilds a MediaMetadata from a parcel by reading tagged entries until the end position obtained
 * at the start, then passes what it found to the constructor. Ids 2, 3 and 4 fill images, bundle
 * and field4; a missing id leaves null or 0.
 */
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class MediaMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.B(parcel);
        ArrayList images = null;
        Bundle bundle = null;
        int field4 = 0;
        // The value SafeParcelReader.m gives for each header picks the case. Ids with no case are
        // handed to A with their header, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.m(header)) {
                case 4:
                    field4 = SafeParcelReader.v(parcel, header);
                    continue;
                case 3:
                    bundle = SafeParcelReader.a(parcel, header);
                    continue;
                case 2:
                    images = SafeParcelReader.k(parcel, header, WebImage.CREATOR);
                    continue;
                default:
                    SafeParcelReader.A(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.l(parcel, end);
        return new MediaMetadata(images, bundle, field4);
    }

    @Override
    public final Object[] newArray(final int size) {
        // The elements start as null; only the component type and the length matter here.
        return new MediaMetadata[size];
    }
}
