package app.storage;

/** Event store limits; DEFAULT matches the datatransport runtime's 10 MB cap. */
public final class StorageConfig {
    public static final StorageConfig DEFAULT = new StorageConfig(10L * 1024 * 1024);

    public final long maxBytes;

    public StorageConfig(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
