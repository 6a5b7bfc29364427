// Crashlytics' BinaryImage model (in-tree stand-in; firebase-crashlytics is not a dependency)
package crashlytics.model;

public final class BinaryImage {
    public final long baseAddress;
    public final long size;
    public final String name;
    public final String uuid;

    public BinaryImage(long baseAddress, long size, String name, String uuid, Object unused) {
        this.baseAddress = baseAddress;
        this.size = size;
        this.name = name;
        this.uuid = uuid;
    }
}
