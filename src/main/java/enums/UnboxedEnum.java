package enums;

/** The values of an enum kept as ints: the codes 1..count. */
public final class UnboxedEnum {
    private UnboxedEnum() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The ordinal of the unboxed enum value with code value (codes are ordinal + 1). */
    public static int ordinal(int value) {
        return value - 1;
    }
}
