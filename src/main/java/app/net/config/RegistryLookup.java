/*
 * Looks items up case-insensitively in its own ConcurrentHashMap copy of the map it is given. Keys
 * are lowercased with Locale.ROOT, the same way RegistryBuilder.register stores them.
 */
package app.net.config;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RegistryLookup<I> implements Lookup<I> {

    private final Map<String, I> registry;

    /**
     * Use {@link RegistryBuilder} to create instances of this class.
     */
    RegistryLookup(final Map<String, I> map) {
        super();
        this.registry = new ConcurrentHashMap<>(map);
    }

    @Override
    public I lookup(final String key) {
        // The early return is needed because ConcurrentHashMap.get throws on a null key.
        if (key == null) {
            return null;
        }
        return this.registry.get(key.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return this.registry.toString();
    }
}
