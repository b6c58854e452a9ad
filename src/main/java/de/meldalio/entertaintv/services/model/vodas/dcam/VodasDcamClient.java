package de.meldalio.entertaintv.services.model.vodas.dcam;

import P3.c_2;

/**
 * No defaulting happens here; an unset count or timeout reads as 0.
 */
public class VodasDcamClient {

    private String clientId;

    @c_2("fid")
    private String featureId;

    @c_2("NoSS")
    private int maxSimultaneousStreams;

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
