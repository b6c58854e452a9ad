/*
 * Declares an empty final class with no members.
 */
package de.meldalio.entertaintv.smartphone.components.player;

public final class PlayerHelper {
}
