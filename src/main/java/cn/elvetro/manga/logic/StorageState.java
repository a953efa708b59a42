package cn.elvetro.manga.logic;

/**
 * Whether the external storage can take downloads.
 */
public class StorageState {
    /** Below this much free space (10 MiB) the storage counts as full. */
    private static final long MIN_FREE = 10L * 1024 * 1024;

    public static boolean isReady() {
        return PathConfig.isSdMounted();
    }

    public static boolean isFull() {
        return PathConfig.getFreeSpace() < MIN_FREE;
    }
}
