package app.typing;

/**
 * Abstract "self-type" type.
 * @param <B> specific type, which is also expected to be the subclass.
 */
@SuppressWarnings("unused")
public interface SelfBound<B extends SelfBound<B>> {}
