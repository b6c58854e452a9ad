package app.builder;

/**
 * Base type for interfaces that refer to their own type.
 */
public interface SelfBounded<X extends SelfBounded<X>> {
}
