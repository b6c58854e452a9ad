/*
 * Orders video-quality names by the declaration order of the VideoQuality enum, upper-casing them
 * first so the case of the input names does not matter.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.player.VideoQuality;

import java.util.Comparator;

public class VideoQualityComparator implements Comparator<String>
{
    @Override
    public int compare(String o1, String o2)
    {
        return Integer.compare(VideoQuality.fromString(o1.toUpperCase()).ordinal(), VideoQuality.fromString(o2.toUpperCase()).ordinal());
    }
}
