/*
 * Holds three nullable strings for serialization. Nothing in this class assigns them, so each
 * getter returns null unless a deserializer or reflection filled the field.
 */
package de.meldalio.entertaintv.services.model.network;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class CountryNetwork implements Serializable {

    private static final long serialVersionUID = 3256332385040454658L;

    @Nullable
    private String mcc;
    @Nullable
    private String mnc;
    @Nullable
    private String network;

    @Nullable
    public String getMcc() {
        return mcc;
    }

    @Nullable
    public String getMnc() {
        return mnc;
    }

    @Nullable
    public String getNetwork() {
        return network;
    }
}
