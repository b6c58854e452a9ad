package de.meldalio.entertaintv.services.model.sam3;

import com.google.gson.annotations.SerializedName;

/**
 * The error body of a refused SAM3 token request (e.g. a wrong PIN), with the seconds the account
 * stays locked.
 */
public class Sam3Error {
    @SerializedName("error_description")
    private String errorDescription;

    private String error;

    @SerializedName("tarpit_seconds")
    private int tarpitSeconds;

    public Sam3Error(String errorDescription, String error) {
        this.errorDescription = errorDescription;
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public int getTarpitSeconds() {
        return tarpitSeconds;
    }
}
