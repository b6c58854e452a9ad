package app.typing;

/**
 * Self-bound type, with a type-parametrized variant.
 */
@SuppressWarnings("unused")
public interface Chainable extends SelfBound<Chainable> {
    /**
     * Same self-bound pattern, parameterized by P.
     */
    interface ParamChainable<P> extends SelfBound<ParamChainable<P>> {}
}
