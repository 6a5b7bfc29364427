package app.proto;

/** A message made through a Builder; writes after build go to a copy, so a built message keeps its values. */
public abstract class ProtoMessage {
    /** A copy of this message for a builder to go on writing to. */
    protected abstract ProtoMessage copy();

    /** Builds one message: writes go to instance, and copyOnWrite must come before each write. */
    public static class Builder {
        public ProtoMessage instance;
        private boolean built;

        public Builder(ProtoMessage instance) {
            this.instance = instance;
        }

        /** Once the message has been built, replaces instance with a copy to write to. */
        public void copyOnWrite() {
            if (built) {
                instance = instance.copy();
                built = false;
            }
        }

        public ProtoMessage build() {
            built = true;
            return instance;
        }
    }
}
