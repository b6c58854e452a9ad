/*
 * Builds a new Android Bundle that holds a single int or String value under the given key.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.os.Bundle;

public class BundleFactory {

    public static Bundle bundleWithInt(String name, int value) {
        Bundle returnBundle = new Bundle();
        returnBundle.putInt(name, value);
        return returnBundle;
    }

    public static Bundle bundleWithString(String name, String value) {
        Bundle returnBundle = new Bundle();
        returnBundle.putString(name, value);
        return returnBundle;
    }
}
