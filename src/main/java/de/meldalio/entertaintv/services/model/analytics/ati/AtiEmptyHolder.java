/*
 * Declares a final class with no members, so nothing can extend it.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public final class AtiEmptyHolder {
}
