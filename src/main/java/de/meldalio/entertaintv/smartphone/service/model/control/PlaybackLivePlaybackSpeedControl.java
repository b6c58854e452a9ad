/*
 * Supplies fixed parameters for adjusting playback speed during live play. These are a fallback
 * speed range from 0.97 to 1.03, a 20 ms offset error allowed at unit speed, a 0.999 smoothing
 * factor, and a 500 ms target offset step on rebuffer.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import java.io.Serializable;

public class PlaybackLivePlaybackSpeedControl implements Serializable
{
    private static final long serialVersionUID = -6648415962475820997L;

    private final float fallbackMaxPlaybackSpeed;

    private final float fallbackMinPlaybackSpeed;

    private final long maxLiveOffsetErrorMsForUnitSpeed;

    private final float minPossibleLiveOffsetSmoothingFactor;

    private final long targetLiveOffsetIncrementOnRebufferMs;

    /**
     * Only the fields are set here. Every getter returns its own literal, so a value changed here
     * must also be changed in its getter and in toString before callers see it.
     */
    public PlaybackLivePlaybackSpeedControl()
    {
        this.fallbackMinPlaybackSpeed = 0.97f;
        this.fallbackMaxPlaybackSpeed = 1.03f;

        this.maxLiveOffsetErrorMsForUnitSpeed = 20; // in [ms]
        this.minPossibleLiveOffsetSmoothingFactor = 0.999f;
        this.targetLiveOffsetIncrementOnRebufferMs = 500;
    }

    public float getFallbackMaxPlaybackSpeed()
    {
        return 1.03f;
    }

    public float getFallbackMinPlaybackSpeed()
    {
        return 0.97f;
    }

    public long getMaxLiveOffsetErrorMsForUnitSpeed()
    {
        return 20;
    }

    public float getMinPossibleLiveOffsetSmoothingFactor()
    {
        return 0.999f;
    }

    public long getTargetLiveOffsetIncrementOnRebufferMs()
    {
        return 500;
    }

    @Override
    public String toString()
    {
        return "PlaybackLivePlaybackSpeedControl{fallbackMaxPlaybackSpeed=1.03, fallbackMinPlaybackSpeed=0.97, maxLiveOffsetErrorMsForUnitSpeed=20, minPossibleLiveOffsetSmoothingFactor=0.999, targetLiveOffsetIncrementOnRebufferMs=500}";
    }
}
