// gRPC's ProtoLiteUtils (in-tree stand-in; gRPC is not a dependency)
package grpc;

import protobuf.ExtensionRegistryLite;

public final class ProtoLiteUtils {
    /** The global extension registry. */
    public static final ExtensionRegistryLite globalRegistry = new ExtensionRegistryLite();

    private ProtoLiteUtils() {
    }

    /** Marshaller of one message type, known by its default instance. */
    public static final class MessageMarshaller<T> {
        public final T defaultInstance;
        public final int recursionLimit;

        public MessageMarshaller(T defaultInstance, int recursionLimit) {
            this.defaultInstance = defaultInstance;
            this.recursionLimit = recursionLimit;
        }
    }
}
