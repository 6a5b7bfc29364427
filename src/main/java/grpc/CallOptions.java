// gRPC's CallOptions (in-tree stand-in; gRPC is not a dependency)
package grpc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Call options built from a Builder. withOption copies the custom-option map before adding to it,
 * so the instance it is called on keeps its own map unchanged.
 */
public final class CallOptions {
    public final Deadline deadline;
    public final Executor executor;
    public final Map<Object, Object> customOptions;

    public CallOptions(Builder builder, Object unused) {
        this.deadline = builder.deadline;
        this.executor = builder.executor;
        // The builder's map is stored as is, so later changes made through that builder show up
        // here.
        this.customOptions = builder.customOptions;
    }

    /** A builder holding other's options. */
    public static Builder toBuilder(CallOptions other) {
        Builder builder = new Builder();
        builder.deadline = other.deadline;
        builder.executor = other.executor;
        // The new builder shares other's map rather than a copy. withOption replaces it before
        // writing.
        builder.customOptions = other.customOptions;
        return builder;
    }

    /** The same options plus key = value. */
    public CallOptions withOption(Object key, Object value) {
        Builder builder = toBuilder(this);
        // An existing key is overwritten. For example, withOption(k, 2) on {k=1} returns {k=2},
        // while this instance stays {k=1}.
        builder.customOptions = new HashMap<>(this.customOptions);
        builder.customOptions.put(key, value);
        return new CallOptions(builder, null);
    }

    public static final class Builder {
        public Deadline deadline;
        public Executor executor;
        /**
         * The map starts empty, so a fresh Builder yields no custom options.
         */
        public Map<Object, Object> customOptions = new HashMap<>();
    }
}
