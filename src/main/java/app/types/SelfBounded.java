/*
 * Marker interface whose type parameter must be a subtype of the interface itself.
 */
package app.types;

public interface SelfBounded<B extends SelfBounded<B>> {}
