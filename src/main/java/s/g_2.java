package s;

/** Values of an unboxed enum (R8 enum unboxing): the codes 1..n. */
public final class g_2 {
    private g_2() {
    }

    public static int[] e(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The ordinal of the unboxed enum value with code value (codes are ordinal + 1). */
    public static int d(int value) {
        return value - 1;
    }
}
