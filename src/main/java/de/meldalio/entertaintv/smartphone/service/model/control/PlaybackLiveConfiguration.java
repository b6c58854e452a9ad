/*
 * Supplies live playback offset and speed settings as fixed values: three offsets of
 * -9223372036854775807 and a speed range from 0.97 to 1.03.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;

public class PlaybackLiveConfiguration implements Serializable
{
    private static final long serialVersionUID = 2775392518828633473L;

    private final long targetOffsetMs;
    private final long minOffsetMs;
    private final long maxOffsetMs;

    private final float minPlaybackSpeed;

    private final float maxPlaybackSpeed;

    /**
     * Only the fields are set here. Every getter returns the same value as a literal, so changing
     * a value here does not change what callers read.
     */
    public PlaybackLiveConfiguration()
    {
        this.targetOffsetMs = -9223372036854775807L;
        this.minOffsetMs = -9223372036854775807L;
        this.maxOffsetMs = -9223372036854775807L;
        this.minPlaybackSpeed = 0.97f;
        this.maxPlaybackSpeed = 1.03f;
    }

    public long getMaxOffsetMs()
    {
        return -9223372036854775807L;
    }

    public float getMaxPlaybackSpeed()
    {
        return 1.03f;
    }

    public long getMinOffsetMs()
    {
        return -9223372036854775807L;
    }

    public float getMinPlaybackSpeed()
    {
        return 0.97f;
    }

    public long getTargetOffsetMs()
    {
        return -9223372036854775807L;
    }

    /**
     * The text is fixed and repeats the getter literals instead of reading the fields.
     */
    @Override
    public String toString()
    {
        return "PlaybackLiveConfiguration{targetOffsetMs=-9223372036854775807, minOffsetMs=-9223372036854775807, maxOffsetMs=-9223372036854775807, minPlaybackSpeed=0.97, maxPlaybackSpeed=1.03}";
    }
}
