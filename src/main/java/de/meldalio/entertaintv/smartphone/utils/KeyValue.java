/*
 * Mutable pair of strings with public fields, plus helpers that build arrays of pairs, either one
 * pair or many through Builder.
 */
package de.meldalio.entertaintv.smartphone.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Just another implementation of key/value pair
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue() {

    }

    /**
     * Wraps one pair in a one-element array for APIs that take KeyValue arrays.
     */
    public static KeyValue[] ofSingle(String key, String value) {
        return new KeyValue[]{new KeyValue(key, value)};
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    static public class Builder {
        private List<KeyValue> items = new ArrayList<>();

        public Builder add(String key, String value) {
            items.add(new KeyValue(key, value));
            return this;
        }

        /**
         * Returns the pairs in insertion order, keeping duplicates; an empty builder gives an
         * empty array, and later adds do not change an array already returned.
         */
        public KeyValue[] build() {
            return items.toArray(new KeyValue[items.size()]);
        }
    }

}
