/*
 * Holds one mutable flag recording whether the my-videos list needs refreshing; nothing in this
 * class resets it on its own.
 */
package de.meldalio.entertaintv.smartphone.utils.tutorial;

public class FlagStore
{
    boolean refreshMyVideosNeeded;

    public boolean isRefreshMyVideosNeeded()
    {
        return refreshMyVideosNeeded;
    }

    public void setRefreshMyVideosNeeded(boolean refreshMyVideosNeeded)
    {
        this.refreshMyVideosNeeded = refreshMyVideosNeeded;
    }
}
