/*
 * Three states for an activity: absent, shown or hidden.
 */
package de.meldalio.entertaintv.smartphone.utils;

public enum ActivityStatus {
    NOT_EXIST,
    VISIBLE,
    INVISIBLE
}
