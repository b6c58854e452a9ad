package app.net.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.util.Args;

/**
 * Builder for {@link RegistryLookup} instances.
 *
 */
public final class RegistryBuilder<I> {

    private final Map<String, I> registry;

    /**
     * Use the static {@link #create()} factory method to
     * create new instances of this class.
     */
    RegistryBuilder() {
        super();
        this.registry = new HashMap<>();
    }

    /**
     * Creates a new instance of this builder.
     */
    public static <I> RegistryBuilder<I> create() {
        return new RegistryBuilder<>();
    }

    /**
     * Builds an instance of {@link RegistryLookup} based on the configuration
     * of this builder.
     * @return the {@link RegistryLookup} instance
     */
    public RegistryLookup<I> build() {
        return new RegistryLookup<>(this.registry);
    }

    /**
     * Adds an item to this builder.
     * The item will be available from a {@link RegistryLookup} instance by using the identifier specified.
     *
     * @param id Identifier
     * @param item Item
     */
    public RegistryBuilder<I> register(final String id, final I item) {
        Args.notEmpty(id, "ID");
        // Null items are refused, since the ConcurrentHashMap copy in RegistryLookup cannot hold
        // null values.
        Args.notNull(item, "Item");
        // Locale.ROOT gives the same lowercasing under every default locale, matching
        // RegistryLookup.lookup. An id that differs only in case replaces the earlier item.
        this.registry.put(id.toLowerCase(Locale.ROOT), item);
        return this;
    }

    @Override
    public String toString() {
        return this.registry.toString();
    }

}
