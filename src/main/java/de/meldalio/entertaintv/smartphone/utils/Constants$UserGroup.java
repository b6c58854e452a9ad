package de.meldalio.entertaintv.smartphone.utils;

/**
 * Available user groups.
 */
public enum Constants$UserGroup {
    /**
     * Names are kept as given; valueOf() needs the exact case.
     */
    A1, B, C1, C2, D1, D2, F
}
