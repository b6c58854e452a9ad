package cache;

/**
 * The bound of the app's in-memory cache, in entries. VikiApplication sets it once at start.
 */
public final class MemoryCache {

    private static volatile int maxSize;

    private MemoryCache() {
    }

    public static void setMaxSize(int size) {
        maxSize = size;
    }
}
