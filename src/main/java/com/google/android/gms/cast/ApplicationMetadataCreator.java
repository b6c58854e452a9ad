/*
 * Turns a parcel back into an ApplicationMetadata. A loop takes one header from the parcel per
 * pass, and a switch on a value derived from it stores the read value in the local for that id.
 * After the loop, all ten locals go to the constructor. Strings, lists and the Uri keep null when
 * their id never appears, and the parcel may hold the fields in any order.
 */
package com.google.android.gms.cast;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * Rebuilds ApplicationMetadata from ids 2 to 11.
 */
public final class ApplicationMetadataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // end bounds the loop, which runs only while dataPosition is below it.
        int end = SafeParcelReader.B(parcel);
        ArrayList images = null;
        String field2 = null;
        ArrayList stringList = null;
        String field3 = null;
        String field6 = null;
        Uri uri = null;
        String field8 = null;
        String field9 = null;
        // Ids 10 and 11 are boxed Booleans, so a missing field stays null and can be told apart
        // from false.
        Boolean field10 = null;
        Boolean field11 = null;
        // If an id appears twice, the later read overwrites the local, so the last value wins.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.t(parcel);
            switch (SafeParcelReader.m(header)) {
                case 5:
                    stringList = SafeParcelReader.i(parcel, header);
                    continue;
                case 4:
                    images = SafeParcelReader.k(parcel, header, WebImage.CREATOR);
                    continue;
                case 3:
                    field3 = SafeParcelReader.g(parcel, header);
                    continue;
                case 2:
                    field2 = SafeParcelReader.g(parcel, header);
                    continue;
                case 7:
                    // Id 7 is read as a Uri through Uri.CREATOR and is null when absent.
                    uri = SafeParcelReader.f(parcel, header, Uri.CREATOR);
                    continue;
                case 6:
                    field6 = SafeParcelReader.g(parcel, header);
                    continue;
                case 9:
                    field9 = SafeParcelReader.g(parcel, header);
                    continue;
                case 8:
                    field8 = SafeParcelReader.g(parcel, header);
                    continue;
                case 11:
                    field11 = SafeParcelReader.o(parcel, header);
                    continue;
                case 10:
                    field10 = SafeParcelReader.o(parcel, header);
                    continue;
                // Ids with no case, such as 1 or 12, go to SafeParcelReader.A and change no local.
                default:
                    SafeParcelReader.A(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.l(parcel, end);
        // Arguments are in id order 2 to 11, even though the cases list neighbouring ids in
        // swapped pairs.
        return new ApplicationMetadata(field2, field3, images, stringList, field6, uri, field8, field9, field10, field11);
    }

    /**
     * Returns an ApplicationMetadata array of the given size with every slot null, and size 0
     * gives an empty array.
     */
    @Override
    public final Object[] newArray(final int size) {
        return new ApplicationMetadata[size];
    }
}
