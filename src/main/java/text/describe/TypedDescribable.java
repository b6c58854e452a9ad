package text.describe;

/**
 * Marker extension of {@link Describable} carrying a type parameter.
 */
public interface TypedDescribable<T> extends Describable {

}
