package enums;

/** Values of an unboxed enum (R8 enum unboxing): the codes 1..n. */
public final class UnboxedEnum {
    private UnboxedEnum() {
    }

    public static int[] values(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The ordinal of the unboxed enum value with code value (codes are ordinal + 1). */
    public static int ordinal(int value) {
        return value - 1;
    }
}
