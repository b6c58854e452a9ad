/*
 * Marker interface with type parameter P and no members.
 */
package app.generic;

public interface Parameterized<P> {
}
