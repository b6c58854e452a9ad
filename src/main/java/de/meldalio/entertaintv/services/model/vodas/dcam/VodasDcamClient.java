/*
 * Carries a client id, a feature id, a maximum number of simultaneous streams and a timeout. Gson
 * fills featureId from the key "fid" and maxSimultaneousStreams from "NoSS"; the other fields use
 * their own names.
 */
package de.meldalio.entertaintv.services.model.vodas.dcam;

import com.google.gson.annotations.SerializedName;

public class VodasDcamClient {

    private String clientId;

    @SerializedName("fid")
    private String featureId;

    @SerializedName("NoSS")
    private int maxSimultaneousStreams;

    /**
     * Primitive long, so it reads 0 when the key is absent.
     */
    private long timeout;


    public String getClientId() {
        return clientId;
    }

    public String getFeatureId() {
        return featureId;
    }

    public int getMaxSimultaneousStreams() {
        return maxSimultaneousStreams;
    }

    public long getTimeout() {
        return timeout;
    }

}
