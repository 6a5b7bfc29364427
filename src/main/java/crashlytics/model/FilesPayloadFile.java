// Crashlytics' FilesPayload.File model (in-tree stand-in; firebase-crashlytics is not a dependency)
package crashlytics.model;

public final class FilesPayloadFile {
    public final String filename;
    public final byte[] contents;

    public FilesPayloadFile(String filename, byte[] contents, Object unused) {
        this.filename = filename;
        this.contents = contents;
    }
}
