/*
 * Visibility and animation states of a layout.
 */
package de.meldalio.entertaintv.smartphone.components;

public enum LayoutStatus {
    VISIBLE,
    GONE,
    ANIMATING_OUT,
    ANIMATING_IN;
}
