package gms.common;

/** Status converters for the certificates lookup response (GoogleCertificatesLookupResponse): raw value to 1-based status. */
public final class CertificateLookupStatus {
    private CertificateLookupStatus() {
    }

    /** Lookup status: 0..5 become 1..6, anything else 1. */
    public static int toLookupStatus(int value) {
        return value >= 0 && value <= 5 ? value + 1 : 1;
    }

    /** First-party status: 0..2 become 1..3, anything else 1. */
    public static int toFirstPartyStatus(int value) {
        return value >= 0 && value <= 2 ? value + 1 : 1;
    }
}
