// Firebase In-App Messaging's ProtoStorageClient (R8-renamed internal)
package c9;

public abstract class v_2 {
    /** Writes message to its file; completes when written. */
    public abstract rxjava.Completable b(Object message);
}
