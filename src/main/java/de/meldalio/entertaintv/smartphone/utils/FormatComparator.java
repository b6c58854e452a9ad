package de.meldalio.entertaintv.smartphone.utils;

import androidx.media3.common.Format;

import app.player.AudioChannels;

import java.util.Comparator;

/**
 * A comparator to sort formats, ordering formats with the same value by their audio channels.
 */
public class FormatComparator implements Comparator<IndexedValue<Format>> {
    @Override
    public int compare(IndexedValue<Format> f1, IndexedValue<Format> f2) {
        // A null language sorts after every other language, and equal languages are ordered by
        // AudioChannels ordinal.
        if (f1.value.language != null && f2.value.language != null) {
            if (f1.value.language.equals(f2.value.language)) { // same value, compare the audio channels
                return Integer.compare(
                    AudioChannels.fromFormat(f1.value).ordinal(),
                    AudioChannels.fromFormat(f2.value).ordinal()
                );
            } else {
                return f1.value.language.compareTo(f2.value.language);
            }
        }
        if (f1.value.language != null) {
            return -1;
        }
        if (f2.value.language != null) {
            return 1;
        }
        return 0;
    }
}
