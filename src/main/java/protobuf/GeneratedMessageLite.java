// protobuf-lite's GeneratedMessageLite (in-tree stand-in; protobuf-lite is not a dependency)
package protobuf;

public abstract class GeneratedMessageLite implements Cloneable {

    /** The generated code's dynamicMethod selectors. */
    public enum MethodToInvoke {
        NEW_BUILDER
    }

    protected GeneratedMessageLite copy() {
        try {
            return (GeneratedMessageLite) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** instance is the message being built; copyOnWrite() makes it writable before each setter. */
    public static class Builder {
        public GeneratedMessageLite instance;
        private boolean built;

        public Builder(GeneratedMessageLite message) {
            this.instance = message;
            this.built = true;
        }

        /** A built message is copied before it is changed. */
        public void copyOnWrite() {
            if (built) {
                instance = instance.copy();
                built = false;
            }
        }

            public GeneratedMessageLite build() {
            built = true;
            return instance;
        }

        /** Takes other's field values into the message being built. */
        public void mergeFrom(GeneratedMessageLite other) {
            copyOnWrite();
            instance = other.copy();
        }
    }
}
