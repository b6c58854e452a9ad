/*
 * Rebuilds a MediaQueueItem from a parcel, reading tagged entries until the end position found
 * first. Id 2 is a nested MediaInfo read with its CREATOR, 3 an int, 4 a boolean, 5 to 7 doubles,
 * 8 a long array and 9 a string.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MediaQueueItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        int end = SafeParcelReader.B(parcel);
        MediaInfo mediaInfo = null;
        long[] field8 = null;
        String field9 = null;
        double field5 = 0.0;
        double field6 = 0.0;
        double field7 = 0.0;
        int field3 = 0;
        boolean field4 = false;
        // The switch lists ids out of numeric order, which changes nothing because each case only
        // sets its own local and continues. Unknown ids are handed to A. Any id absent from the
        // parcel leaves its default, for example field8 null and field5 0.0.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.m(header)) {
                case 5:
                    field5 = SafeParcelReader.p(parcel, header);
                    continue;
                case 4:
                    field4 = SafeParcelReader.n(parcel, header);
                    continue;
                case 3:
                    field3 = SafeParcelReader.v(parcel, header);
                    continue;
                case 2:
                    mediaInfo = SafeParcelReader.f(parcel, header, MediaInfo.CREATOR);
                    continue;
                case 7:
                    field7 = SafeParcelReader.p(parcel, header);
                    continue;
                case 6:
                    field6 = SafeParcelReader.p(parcel, header);
                    continue;
                case 9:
                    field9 = SafeParcelReader.g(parcel, header);
                    continue;
                case 8:
                    field8 = SafeParcelReader.e(parcel, header);
                    continue;
                default:
                    SafeParcelReader.A(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.l(parcel, end);
        // The constructor order differs from the case order above: mediaInfo comes first, then
        // field3 through field9 in id order.
        return new MediaQueueItem(mediaInfo, field3, field4, field5, field6, field7, field8, field9);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new MediaQueueItem[size];
    }
}
