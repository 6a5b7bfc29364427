// Crashlytics' FilesPayload.File model (R8-renamed; firebase-crashlytics is not a dependency)
package a8;

public final class g_2 {
    public final String filename;
    public final byte[] contents;

    public g_2(String filename, byte[] contents, Object unused) {
        this.filename = filename;
        this.contents = contents;
    }
}
