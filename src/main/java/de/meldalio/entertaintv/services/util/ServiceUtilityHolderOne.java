/*
 * Empty final class with no fields, constructors or methods.
 */
package de.meldalio.entertaintv.services.util;

public final class ServiceUtilityHolderOne {
}
