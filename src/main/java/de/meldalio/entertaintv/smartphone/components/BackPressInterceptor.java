/*
 * Contract for components that take part in back-press handling and report a boolean result.
 */
package de.meldalio.entertaintv.smartphone.components;

public interface BackPressInterceptor {
  boolean onBackPressed();
}
