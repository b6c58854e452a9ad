/*
 * Holds the period, group and track indices of a media3 StreamKey as plain ints in a Serializable
 * value, and converts single keys and lists between the two forms. Instances are immutable and
 * define a total order plus matching equals and hashCode, so they can be sorted and used as set or
 * map keys.
 */
package de.meldalio.entertaintv.smartphone.model;

import androidx.media3.common.StreamKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerializableStreamKey implements Serializable, Comparable<SerializableStreamKey> {

    private static final long serialVersionUID = 6055132134074469254L;
    public final int periodIndex;
    public final int groupIndex;
    public final int trackIndex;

    /**
     * Two-index form for single-period content; the period index is fixed at 0, so (3, 1) becomes
     * key 0.3.1.
     */
    public SerializableStreamKey(int groupIndex, int trackIndex) {
        this(0, groupIndex, trackIndex);
    }

    /**
     * Builds a new ArrayList in the input's order, one wrapper per StreamKey; a null list throws
     * NullPointerException when iterated.
     */
    public static List<SerializableStreamKey> fromList(List<StreamKey> list) {
        List<SerializableStreamKey> keys = new ArrayList<>();
        for (StreamKey key : list) {
            keys.add(new SerializableStreamKey(key));
        }
        return keys;
    }

    public StreamKey toStreamKey() {
        return new StreamKey(this.periodIndex, this.groupIndex, this.trackIndex);
    }

    public SerializableStreamKey(int periodIndex, int groupIndex, int trackIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }

    /**
     * The media3 key's streamIndex is stored as trackIndex, and toStreamKey passes it back in the
     * same position.
     */
    public SerializableStreamKey(StreamKey key) {
        this(key.periodIndex, key.groupIndex, key.streamIndex);
    }

    @Override
    public String toString() {
        // Dotted period.group.track text, e.g. period 0, group 2, track 5 gives "0.2.5".
        return "" + periodIndex + "." + groupIndex + "." + trackIndex;
    }

    @Override
    public int compareTo(SerializableStreamKey key) {
        // Orders by period, then group, then track: comparing 0.1.5 with 0.2.0 gives 1 - 2 = -1 at
        // the group step, so the track never decides.
        int compareTo = this.periodIndex - key.periodIndex;

        if (compareTo == 0) {
            compareTo = this.groupIndex - key.groupIndex;

            if (compareTo == 0) {
                compareTo = this.trackIndex - key.trackIndex;
            }
        }

        return compareTo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SerializableStreamKey that = (SerializableStreamKey) o;

        return periodIndex == that.periodIndex
                && groupIndex == that.groupIndex
                && trackIndex == that.trackIndex;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields equals checks, with the usual multiplier 31, so equal
        // keys hash alike.
        int result = periodIndex;
        result = 31 * result + groupIndex;
        result = 31 * result + trackIndex;
        return result;
    }

}
