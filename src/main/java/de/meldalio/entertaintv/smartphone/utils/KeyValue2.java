package de.meldalio.entertaintv.smartphone.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Just another implementation of key/value pair
 */
public class KeyValue2 {
    public String key;
    public String value;

    public KeyValue2() {

    }

    /**
     * Shortcut for a one-element array holding a single pair.
     */
    public static KeyValue2[] ofSingle(String key, String value) {
        return new KeyValue2[]{new KeyValue2(key, value)};
    }

    public KeyValue2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Keeps insertion order. It allows duplicate keys and null keys or values.
     */
    static public class Builder {
        private List<KeyValue2> items = new ArrayList<>();

        public Builder add(String key, String value) {
            items.add(new KeyValue2(key, value));
            return this;
        }

        /**
         * Returns a new array on each call, and the builder stays usable afterwards. An empty
         * builder yields a zero-length array.
         */
        public KeyValue2[] build() {
            return items.toArray(new KeyValue2[items.size()]);
        }
    }

}
