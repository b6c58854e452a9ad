/*
 * Holds player buffer durations in milliseconds, a live presentation delay and two nested live
 * settings objects. Each buffer getter returns its stored value only when it lies between
 * MIN_BUFFER and MAX_BUFFER inclusive, and otherwise returns its own fallback, so an absent field
 * read as 0 never reaches the caller.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;

public class PlaybackLoadControl implements Serializable
{
    private final static int MIN_BUFFER = 1000;
    private final static int MAX_BUFFER = 60000;

    /**
     * Each value is checked on its own; nothing keeps minBufferMs at or below maxBufferMs.
     */
    private boolean inRange(int v)
    {
        return (MIN_BUFFER <= v && v <= MAX_BUFFER);
    }

    private static final long serialVersionUID = -7500709938430824718L;

    int bufferForPlaybackMs;

    /**
     * For example, 0 or 70000 gives 2500, while 1000 and 60000 pass through unchanged.
     */
    public int getBufferForPlaybackMs()
    {
        final int FALLBACK = 2500;
        return inRange(bufferForPlaybackMs) ? bufferForPlaybackMs : FALLBACK;
    }

    int bufferForPlaybackAfterRebufferMs;

    public int getBufferForPlaybackAfterRebufferMs()
    {
        final int FALLBACK = 5000;
        return inRange(bufferForPlaybackAfterRebufferMs) ? bufferForPlaybackAfterRebufferMs : FALLBACK;
    }

    int minBufferMs;

    public int getMinBufferMs()
    {
        final int FALLBACK = 50000;
        return inRange(minBufferMs) ? minBufferMs : FALLBACK;
    }

    int maxBufferMs;

    public int getMaxBufferMs()
    {
        final int FALLBACK = 50000;
        return inRange(maxBufferMs) ? maxBufferMs : FALLBACK;
    }

    /**
     * Unlike the buffer values, this is not range-checked and is returned as stored.
     */
    long livePresentationDelayMs = -9223372036854775807L;

    public long getLivePresentationDelayMs()
    {
        return livePresentationDelayMs;
    }

    /**
     * This and livePlaybackSpeedControl are returned as stored, so they are null unless assigned.
     */
    PlaybackLiveConfiguration liveConfiguration;

    public PlaybackLiveConfiguration getLiveConfiguration()
    {
        return liveConfiguration;
    }

    PlaybackLivePlaybackSpeedControl livePlaybackSpeedControl;

    public PlaybackLivePlaybackSpeedControl getLivePlaybackSpeedControl()
    {
        return livePlaybackSpeedControl;
    }
}
