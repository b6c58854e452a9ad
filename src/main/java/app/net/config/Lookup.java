package app.net.config;

/**
 * Read-only mapping from a string identifier to an item of type I.
 */
public interface Lookup<I> {

    /**
     * Obtain an item based on an identifier ID.
     *
     * @param identifier the identifier; may be {@code null}
     * @return the item, or {@code null} if the identifier is unknown
     */
    I lookup(String identifier);
}
