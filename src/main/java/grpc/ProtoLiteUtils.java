// gRPC's ProtoLiteUtils (R8-renamed; gRPC is not a dependency)
package grpc;

public final class ProtoLiteUtils {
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
