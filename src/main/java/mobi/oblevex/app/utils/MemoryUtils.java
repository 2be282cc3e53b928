package mobi.oblevex.app.utils;

/**
 * The memory left for decoding images.
 */
public final class MemoryUtils {

    private MemoryUtils() {
    }

    /**
     * Bytes of Java heap that can still be allocated.
     */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
