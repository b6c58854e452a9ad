/*
 * A String and Integer pair; getSecondAsInt unboxes, so a null second throws.
 */
package app.player;

import android.util.Pair;

public class StringIntPair extends Pair<String, Integer> {
    public StringIntPair(String first, Integer second) {
        super(first, second);
    }

    public int getSecondAsInt() {
        return second;
    }
}
