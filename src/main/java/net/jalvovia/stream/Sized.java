/*
 * Exposes a length as an int, without fixing its unit.
 */
package net.jalvovia.stream;

public interface Sized {

    int length();
}
