/*
 * Lifecycle states tracked for the main and player screens.
 */
package de.meldalio.entertaintv.smartphone.utils;

public enum ActivityState {
    NOT_EXIST,
    VISIBLE,
    INVISIBLE
}
