// Firebase In-App Messaging's ProtoStorageClient (R8-renamed internal)
package inappmessaging;

import rxjava.Completable;

public abstract class ProtoStorageClient {
    /** Writes message to its file; completes when written. */
    public abstract Completable write(Object message);
}
