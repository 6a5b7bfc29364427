package w4;

/** Status converters for the certificates lookup response (certificates.GoogleCertificatesLookupResponse): raw value to 1-based status. */
public final class a_2 {
    private a_2() {
    }

    /** Lookup status: 0..5 become 1..6, anything else 1. */
    public static int I(int value) {
        return value >= 0 && value <= 5 ? value + 1 : 1;
    }

    /** First-party status: 0..2 become 1..3, anything else 1. */
    public static int s0(int value) {
        return value >= 0 && value <= 2 ? value + 1 : 1;
    }
}
