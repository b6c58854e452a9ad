/*
 * Bundles optional feature switches and a trace logger line count. Nothing in this class assigns
 * them, so absent flags read as false and the count as 0. Each getter returns its field unchanged;
 * hideUHDResolution is read through shouldHideUHDResolution, and npvrRetentionTimeFromChannel
 * through a method of the same name.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;

public class OptionalFeatures implements Serializable
{
    private static final long serialVersionUID = -2109766073697598988L;

    boolean audioVideoQualityDisplayOverride;

    boolean moEngageEnabled;

    boolean npvrRetentionTimeFromChannel;

    boolean hideUHDResolution;

    boolean youboraEnabled;

    int networkTraceLoggerLines;

    boolean networkTraceLoggerEnabled;

    public int getNetworkTraceLoggerLines()
    {
        return networkTraceLoggerLines;
    }

    public boolean isAudioVideoQualityDisplayOverride()
    {
        return audioVideoQualityDisplayOverride;
    }

    public boolean isMoEngageEnabled()
    {
        return moEngageEnabled;
    }

    public boolean isNetworkTraceLoggerEnabled()
    {
        return networkTraceLoggerEnabled;
    }

    public boolean isYouboraEnabled()
    {
        return youboraEnabled;
    }

    public boolean npvrRetentionTimeFromChannel()
    {
        return npvrRetentionTimeFromChannel;
    }

    public boolean shouldHideUHDResolution()
    {
        return hideUHDResolution;
    }

}
