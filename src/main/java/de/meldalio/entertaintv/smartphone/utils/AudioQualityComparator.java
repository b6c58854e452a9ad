/*
 * Orders audio quality strings by the ordinal of their parsed AudioChannels value, highest ordinal
 * first, because lhs and rhs are parsed swapped.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.player.AudioChannels;

import java.util.Comparator;

public class AudioQualityComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        AudioChannels leftSorting = AudioChannels.fromString(rhs);
        AudioChannels rightSorting = AudioChannels.fromString(lhs);

        return Integer.compare(leftSorting.ordinal(), rightSorting.ordinal());
    }
}
