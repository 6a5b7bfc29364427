// Firebase In-App Messaging's ProtoStorageClient (in-tree stand-in for an internal class)
package inappmessaging;

import rxjava.Completable;

public abstract class ProtoStorageClient {
    /** Writes message to its file; completes when written. */
    public abstract Completable write(Object message);
}
