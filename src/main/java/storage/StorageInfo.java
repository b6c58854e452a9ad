package storage;

import android.os.StatFs;

/**
 * Free space of the file system that holds a path.
 */
public final class StorageInfo {

    private StorageInfo() {
    }

    public static long availableBytes(String path) {
        return new StatFs(path).getAvailableBytes();
    }
}
