package de.meldalio.entertaintv.smartphone.utils;

/**
 * Holds no members. Being final, it cannot be extended.
 */
public final class Constants {
}
