package app.types;

/**
 * Bounding to itself makes SelfBoundedNode a valid argument for SelfBounded's recursive bound.
 */
public interface SelfBoundedNode extends SelfBounded<SelfBoundedNode> {
    // Self-bound to SelfBoundedNode

    // Nested interface also self-bounds, but to itself
    interface SelfBoundedChild<P> extends SelfBounded<SelfBoundedChild<P>> {
    }

    // Another nested interface self-bounds, but to itself
    interface SelfBoundedOther<P> extends SelfBounded<SelfBoundedOther<P>> {
    }
}
