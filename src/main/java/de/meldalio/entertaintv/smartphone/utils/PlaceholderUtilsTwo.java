/*
 * Declares an empty final class with no members.
 */
package de.meldalio.entertaintv.smartphone.utils;

public final class PlaceholderUtilsTwo
{
}
