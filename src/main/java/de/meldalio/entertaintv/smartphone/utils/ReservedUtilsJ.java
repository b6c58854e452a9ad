package de.meldalio.entertaintv.smartphone.utils;

/**
 * Reserved utility class without members.
 */
public final class ReservedUtilsJ {
}
