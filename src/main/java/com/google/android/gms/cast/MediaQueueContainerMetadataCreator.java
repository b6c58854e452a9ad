/*
 * Rebuilds a MediaQueueContainerMetadata from a parcel, reading tagged entries until the end
 * position captured first. Ids 2 to 6 map, in order, to an int, a string, a list read with
 * MediaMetadata.CREATOR, a list read with WebImage.CREATOR and a double. The constructor receives
 * them in id order, not in the order the cases are written.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class MediaQueueContainerMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.B(parcel);
        double field6 = 0.0;
        String field3 = null;
        ArrayList metadataList = null;
        ArrayList images = null;
        int field2 = 0;
        // Locals keep their defaults (0, null, 0.0) unless a matching id appears. A parcel
        // carrying only id 3 yields a container with field2 0, both lists null and field6 0.0. Ids
        // with no case are handed to A.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.m(header)) {
                case 6:
                    field6 = SafeParcelReader.p(parcel, header);
                    continue;
                case 5:
                    images = SafeParcelReader.k(parcel, header, WebImage.CREATOR);
                    continue;
                case 4:
                    metadataList = SafeParcelReader.k(parcel, header, MediaMetadata.CREATOR);
                    continue;
                case 3:
                    field3 = SafeParcelReader.g(parcel, header);
                    continue;
                case 2:
                    field2 = SafeParcelReader.v(parcel, header);
                    continue;
                default:
                    SafeParcelReader.A(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.l(parcel, end);
        return new MediaQueueContainerMetadata(field2, field3, metadataList, images, field6);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new MediaQueueContainerMetadata[size];
    }
}
