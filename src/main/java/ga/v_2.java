// protobuf-lite's GeneratedMessageLite (R8-renamed; protobuf-lite is not a dependency)
package ga;

public abstract class v_2 implements Cloneable {

    /** The generated code's dynamicMethod selectors. */
    public enum f_2 {
        NEW_BUILDER
    }

    protected v_2 copy() {
        try {
            return (v_2) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Builder: m is the message being built; o() makes it writable before each setter. */
    public static class a_2 {
        public v_2 m;
        private boolean built;

        public a_2(v_2 message) {
            this.m = message;
            this.built = true;
        }

        /** copyOnWrite: a built message is copied before it is changed. */
        public void o() {
            if (built) {
                m = m.copy();
                built = false;
            }
        }

        /** build. */
        public v_2 m() {
            built = true;
            return m;
        }

        /** mergeFrom: takes other's field values into the message being built. */
        public void p(v_2 other) {
            o();
            m = other.copy();
        }
    }
}
